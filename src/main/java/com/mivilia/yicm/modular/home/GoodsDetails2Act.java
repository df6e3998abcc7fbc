/*
 * Shows one product's detail screen and lets the user share it, add it to the cart or buy it now.
 * The screen starts from a "gid" and an optional "pic" passed in the intent. Request code 602
 * loads the product through doInBackground and onSuccess, and the result is kept in mData.
 * setGoods then fills an image pager with a dot indicator, three web views (content, instructions,
 * parameters) and the price and text fields. A PullUpToLoadMore container with pages 0 to 3
 * switches between the goods section and three detail sections, while two mirrored rows of detail
 * tabs and a goods/details header stay in step with it. The cart and buy buttons open a
 * SelectGoodsInfo2View popup only after mData is loaded and the area, login and authentication
 * checks pass; cart additions go out as request code 700.
 */
package com.mivilia.yicm.modular.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.droidlover.xrichtext.XRichText;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.ShareDialog;
import com.mivilia.yicm.modular.common.ViewPicAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.main.TabFragmentPagerAdapter;
import com.mivilia.yicm.modular.shopcar.BuyOrderAct;
import com.mivilia.yicm.server.event.ShopcartEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.shopcard.AddShopCardReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.goods.GoodsDetailsResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.LoginCheckUtil;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.utils.WebViewUtil;
import com.mivilia.yicm.view.MyScrollView;
import com.mivilia.yicm.view.PullUpToLoadMore;
import com.mivilia.yicm.widget.SelectGoodsInfo2View;
import com.mivilia.yicm.widget.TitleLl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品详情界面
 */
public class GoodsDetails2Act extends BaseActivity implements View.OnClickListener {
    /**
     * Hides the shared title bar, since this layout supplies its own back, share and goods/details
     * header views.
     */
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_home_goods_details_2;
    }

    private TextView mGoodsTv,mDetailsTv,mAddShopCartTv,mNowBuyTv;
    private TextView mNameTv,mMpriceTv,mRpriceTv,mTpriceTv,mNonsupportTv,mDrugTv,mLicensorTv,mFexpTv,mManufacturerTv;
    private ViewPager mViewPager;
    private LinearLayout mDocLl;
    /**
     * mGid comes from the intent and is the key for both requests. mSpecifications is written by a
     * popup callback and read by request 700 when it runs.
     */
    private String mGid,mSpecifications;
    private XRichText mDescTv;
    private ShareDialog mShareDialog;
    /**
     * Fallback image URL from the intent, loaded only when the detail response has no images.
     */
    private String mPic;
    /**
     * Filled by the popup callbacks. mNum is sent with the cart request, and both values are
     * forwarded to BuyOrderAct.
     */
    private int mPrice,mNum;
    private RelativeLayout mRl;
    private MyScrollView mBottomSv;

    @Override
    public void initView() {
        // Binds the views and attaches click, pager and scroll listeners; the web views are
        // configured here before setView loads HTML into them.
        mRl = findViewById(R.id.rl);
        mGoodsTv = findViewById(R.id.goods_tv);
        mDetailsTv = findViewById(R.id.details_tv);
        mGoodsTv.setOnClickListener(this);
        mDetailsTv.setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.share_img).setOnClickListener(this);
        findViewById(R.id.shopcar_ll).setOnClickListener(this);
        mAddShopCartTv = findViewById(R.id.add_shop_cart_tv);
        mNowBuyTv = findViewById(R.id.now_buy_tv);
        mAddShopCartTv.setOnClickListener(this);
        mNowBuyTv.setOnClickListener(this);
        mShareDialog = new ShareDialog(this);
        mPutlm = findViewById(R.id.putlm);
        // Maps container pages to the header state: page 0 is the goods section, and pages 1 to 3
        // are detail sections. For example, pager 3 highlights the details header tab and detail
        // tab index 2.
        mPutlm.setPullUpListener(new PullUpToLoadMore.PullUpListener() {
            @Override
            public void currPager(int pager) {
                switch (pager){
                    case 0:
                        setCurrPager(0);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        setCurrPager(1);
                        setDetailsCurrPager(pager-1);
                        break;
                }
            }
        });
        mNameTv = findViewById(R.id.name_tv);
        mMpriceTv = findViewById(R.id.mprice_tv);
        mRpriceTv = findViewById(R.id.rprice_tv);
        mTpriceTv = findViewById(R.id.tprice_tv);
        mNonsupportTv = findViewById(R.id.nonsupport_tv);
        mDrugTv = findViewById(R.id.drug_tv);
        mLicensorTv = findViewById(R.id.licensor_tv);
        mDescTv = findViewById(R.id.desc_tv);
        mFexpTv = findViewById(R.id.fexp_tv);
        mManufacturerTv = findViewById(R.id.manufacturer_tv);
        mViewPager = findViewById(R.id.viewpager);
        mDocLl = findViewById(R.id.doc_ll);
        mTitle1Tv = findViewById(R.id.title_1_tv);
        mTitle2Tv = findViewById(R.id.title_2_tv);
        mTitle3Tv = findViewById(R.id.title_3_tv);
        mTitle11Tv = findViewById(R.id.title_11_tv);
        mTitle12Tv = findViewById(R.id.title_12_tv);
        mTitle13Tv = findViewById(R.id.title_13_tv);
        mTitle1Tv.setOnClickListener(this);
        mTitle2Tv.setOnClickListener(this);
        mTitle3Tv.setOnClickListener(this);
        mTitle11Tv.setOnClickListener(this);
        mTitle12Tv.setOnClickListener(this);
        mTitle13Tv.setOnClickListener(this);
        mLine1V = findViewById(R.id.line_1_v);
        mLine2V = findViewById(R.id.line_2_v);
        mLine3V = findViewById(R.id.line_3_v);
        mLine11V = findViewById(R.id.line_11_v);
        mLine12V = findViewById(R.id.line_12_v);
        mLine13V = findViewById(R.id.line_13_v);
        mDetailsTitleLl = findViewById(R.id.details_title_ll);
        mBottomSv = findViewById(R.id.bottom_sv);
        // The floating details title row is hidden only when the bottom scroll view reports it is
        // at the top; scrolling, reaching the bottom and leaving the bottom all show it.
        mBottomSv.setListener(new MyScrollView.ScrollListener() {
            @Override
            public void onScrollToBottom() {
                mDetailsTitleLl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollToTop() {
                mDetailsTitleLl.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(int scrollY) {
                mDetailsTitleLl.setVisibility(View.VISIBLE);
            }

            @Override
            public void notBottom() {
                mDetailsTitleLl.setVisibility(View.VISIBLE);
            }
        });
        mGoodsVp = findViewById(R.id.goods_vp);
        mWv1 = findViewById(R.id.wv_1);
        mWv2 = findViewById(R.id.wv_2);
        mWv3 = findViewById(R.id.wv_3);
        // Each web view gets the shared WebViewUtil settings before setView loads HTML into it.
        WebViewUtil.setWebView(mWv1);
        WebViewUtil.setWebView(mWv2);
        WebViewUtil.setWebView(mWv3);
    }

    @Override
    public void initData() {
        // A gid is required, so an empty one shows a toast and closes the screen without a
        // request; pic may be absent.
        mGid = getIntent().getStringExtra("gid");
        mPic = getIntent().getStringExtra("pic");
        if (TextUtils.isEmpty(mGid)){
            NToast.shortToast(mContext,"商品id错误");
            finish();
        }else {
            // Shows the loading dialog, then starts request 602, which doInBackground turns into
            // the goods details call.
            LoadDialog.show(mContext);
            request(602);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Builds the server call for each request code, and unknown codes go to the base class.
        // Case 700 reads mGid, mSpecifications and mNum at call time, so the popup callback has to
        // set them before request(700).
        Object object;
        switch (requestCode){
            case 602:
                object = action.getGoodsDetails(SessionId,mGid);//商品详情
                break;
            case 700:
                object = action.addShoppingCard(new AddShopCardReq(SessionId,mGid,mSpecifications,mNum));//添加到购物车
                break;
            default:
                object = super.doInBackground(requestCode, id);
                break;
        }
        return object;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The base handling runs first. Only a response code of 1000 counts as success here, and
        // other codes cause no change on this screen.
        super.onSuccess(requestCode, result);
        switch (requestCode){
            case 602:
                GoodsDetailsResp goodsDetailsResp = (GoodsDetailsResp) result;
                if (goodsDetailsResp.getCode() == 1000){
                    // Stores the product before setGoods, which builds the rest of the screen from
                    // it.
                    mData = goodsDetailsResp.getData();
                    setGoods();
                }
                break;
            case 700:
                Response response = (Response) result;
                if (response.getCode() == 1000){
                    NToast.shortToast(mContext,"成功加入购物车");
                    // The cart popup exists by this point, because request 700 is started only
                    // from its own callback.
                    mAddShopCartView.dismiss();
                }
                break;
        }
    }

    /**
     * Image URLs handed to ViewPicAct; every image's click passes this whole list.
     */
    private ArrayList<String> mPics = new ArrayList<>();
    /**
     * Resets both header tabs to transparent with white text, then gives the selected one the
     * white rounded background and yellow text. Any position other than 0 or 1 leaves both
     * unselected.
     */
    private void setCurrPager(int postion) {
        mGoodsTv.setBackgroundResource(R.color.app_transparent);
        mGoodsTv.setTextColor(getResources().getColor(R.color.app_white));
        mDetailsTv.setBackgroundResource(R.color.app_transparent);
        mDetailsTv.setTextColor(getResources().getColor(R.color.app_white));
        switch (postion){
            case 0:
                //商品
                mGoodsTv.setBackgroundResource(R.drawable.bg_r15_white);
                mGoodsTv.setTextColor(getResources().getColor(R.color.app_yellow));
                break;
            case 1:
                //详情
                mDetailsTv.setBackgroundResource(R.drawable.bg_r15_white);
                mDetailsTv.setTextColor(getResources().getColor(R.color.app_yellow));
                break;
        }
    }

    /**
     * One ImageView per pager page. Its size also sets how many indicator dots setDocView creates
     * and how many setCurrPic updates.
     */
    private List<ImageView> mImgs = new ArrayList<ImageView>();
    /**
     * Builds one pager image per server image, showing a placeholder until Glide finishes and
     * again if loading fails. The three setup calls at the end run in order; setDocView depends on
     * mImgs already being full.
     */
    private void setGoods() {
        if (mData != null){
            mPics.clear();
            for (int i = 0;i < mData.getGoods_img().size();i++){
                mPics.add(mData.getGoods_img().get(i).getImg());
                ImageView img = new ImageView(mContext);
                img.setImageResource(R.mipmap.ic_default_pic);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Tapping any image opens the viewer with every URL in mPics.
                Glide.with(mContext).load(mData.getGoods_img().get(i).getImg()).error(R.mipmap.ic_default_pic).into(img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("pics",mPics);
                        startAct(ViewPicAct.class,bundle);
                    }
                });
                mImgs.add(img);
            }
            // With no server images, one page is built from the intent's pic so the pager and dots
            // still have an entry. That page has no click handler.
            if (mImgs.size() == 0){
                ImageView img = new ImageView(mContext);
                Glide.with(mContext).load(mPic).into(img);
                mImgs.add(img);
            }
            // Area 2 gets colored buy buttons, and every other area gets grey ones. Only area 1 is
            // actually blocked in onClick; other grey areas can still buy.
            if (mData.getArea() == 2){
                mAddShopCartTv.setBackgroundResource(R.color.app_yellow);
                mNowBuyTv.setBackgroundResource(R.color.app_orange);
            }else {
                mAddShopCartTv.setBackgroundResource(R.color.app_light_grey);
                mNowBuyTv.setBackgroundResource(R.color.app_dark_grey);
            }
            setView();
            setImgVp();
            setDocView();
        }
    }

    private void setView(){
        if (mData != null){
            // Each HTML field goes through WebViewUtil.getNewContent and is loaded as UTF-8
            // text/html with an empty base URL.
            mWv1.loadDataWithBaseURL("", WebViewUtil.getNewContent(mData.getContent()), "text/html", "UTF-8", null);
            mWv2.loadDataWithBaseURL("", WebViewUtil.getNewContent(mData.getInstructions()), "text/html", "UTF-8", null);
            mWv3.loadDataWithBaseURL("", WebViewUtil.getNewContent(mData.getParameter()), "text/html", "UTF-8", null);
            mNameTv.setText(mData.getName());
            // Prices are passed through PriceUtil.except100 before display. The market and t-price
            // pair is formatted together by PriceUtil.showPrice.
            mRpriceTv.setText(PriceUtil.except100(mData.getRprice()));
            PriceUtil.showPrice(mMpriceTv,mTpriceTv,PriceUtil.except100(mData.getMprice()),PriceUtil.except100(mData.getTprice()));
            // Area 1 shows the not-supported notice, which matches the area check that blocks both
            // buy buttons.
            if (mData.getArea() == 1){
                mNonsupportTv.setVisibility(View.VISIBLE);
            }else {
                mNonsupportTv.setVisibility(View.GONE);
            }
            mLicensorTv.setText(mData.getLicensor());
            // The label prefix is always shown, and an empty drug field leaves only the label.
            if (TextUtils.isEmpty(mData.getDrug())){
                mDrugTv.setText("功能主治：");
            }else {
                mDrugTv.setText("功能主治："+mData.getDrug());
            }
            mDescTv.text(mData.getSellingtxt());
            mFexpTv.setText(mData.getFexp());
            mManufacturerTv.setText(mData.getFactory());
            // After loading, the first detail tab is highlighted in both title rows.
            setDetailsCurrPager(0);
        }
    }

    private void setImgVp(){
        // The adapter pages over mImgs, and the listener moves the dot highlight as pages change.
        PicAdapter adapter = new PicAdapter(mImgs);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new GoodsPageListener());
    }

    /**
     * Adds one 20 by 20 px dot, with 10 px side margins, to mDocLl per image, then highlights the
     * first one. setCurrPic relies on child i of mDocLl matching image i.
     */
    private void setDocView(){
        for (int i = 0;i < mImgs.size();i++){
            View v = new View(mContext);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(20,20);
            ll.setMargins(10,0,10,0);
            v.setLayoutParams(ll);
            v.setBackgroundResource(R.drawable.bg_circel_yellow);
            mDocLl.addView(v);
        }
        setCurrPic(0);
    }

    /**
     * Forwards the selected image index to the dot indicator.
     */
    private class GoodsPageListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setCurrPic(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Forwards the selected page of the details pager to the tab highlighting.
     */
    private class DetailsPageListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setDetailsCurrPager(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Colours the dot at position yellow and the rest gray. For example, with 3 images and
     * position 1, dot 1 turns yellow and dots 0 and 2 turn gray.
     */
    private void setCurrPic(int position){
        for (int i = 0;i < mImgs.size();i++){
            if (position == i){
                mDocLl.getChildAt(i).setBackgroundResource(R.drawable.bg_circel_yellow);
            }else {
                mDocLl.getChildAt(i).setBackgroundResource(R.drawable.bg_circel_gray);
            }
        }
    }

    private void setViewpager() {
        mFragments.add(GoodsDetailsItemFra.newInstance(mData.getContent()));
        mFragments.add(GoodsDetailsItemFra.newInstance(mData.getInstructions()));
        mFragments.add(GoodsDetailsItemFra.newInstance(mData.getParameter()));
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mGoodsVp.setAdapter(adapter);
        mGoodsVp.addOnPageChangeListener(new DetailsPageListener());
        mGoodsVp.setOffscreenPageLimit(2);
        setDetailsCurrPager(0);
    }

    private WebView mWv1,mWv2,mWv3;
    private PullUpToLoadMore mPutlm;
    private ViewPager mGoodsVp;
    private List<Fragment> mFragments = new ArrayList<>();
    private TextView mTitle1Tv,mTitle2Tv,mTitle3Tv,mTitle11Tv,mTitle12Tv,mTitle13Tv;
    private View mLine1V,mLine2V,mLine3V,mLine11V,mLine12V,mLine13V;
    private LinearLayout mDetailsTitleLl;
    /**
     * Keeps the two title rows (title_1..3 and title_11..13) mirrored. It first dims all six
     * titles and hides every underline, then highlights one matching pair. For example, position 1
     * selects titles 2 and 12 and their lines. A position outside 0 to 2 leaves everything
     * unselected.
     */
    private void setDetailsCurrPager(int position) {
        mTitle1Tv.setTextColor(getResources().getColor(R.color.app_text_light));
        mTitle2Tv.setTextColor(getResources().getColor(R.color.app_text_light));
        mTitle3Tv.setTextColor(getResources().getColor(R.color.app_text_light));
        mTitle11Tv.setTextColor(getResources().getColor(R.color.app_text_light));
        mTitle12Tv.setTextColor(getResources().getColor(R.color.app_text_light));
        mTitle13Tv.setTextColor(getResources().getColor(R.color.app_text_light));
        mLine1V.setVisibility(View.INVISIBLE);
        mLine2V.setVisibility(View.INVISIBLE);
        mLine3V.setVisibility(View.INVISIBLE);
        mLine11V.setVisibility(View.INVISIBLE);
        mLine12V.setVisibility(View.INVISIBLE);
        mLine13V.setVisibility(View.INVISIBLE);
        switch (position){
            case 0:
                mTitle1Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mTitle11Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mLine1V.setVisibility(View.VISIBLE);
                mLine11V.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTitle12Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mTitle2Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mLine2V.setVisibility(View.VISIBLE);
                mLine12V.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTitle3Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mTitle13Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mLine3V.setVisibility(View.VISIBLE);
                mLine13V.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Null until a successful 602 response arrives; the click handlers check for this before using
     * product fields.
     */
    private GoodsDetailsResp.Data mData;

    private int mDetailsIndex = 0;

    private int mOldIndex = 0;

    private void setCurrWeb(int position) {
        mOldIndex = mDetailsIndex;
        mDetailsIndex = position;
        mWv1.setVisibility(View.INVISIBLE);
        mWv2.setVisibility(View.INVISIBLE);
        mWv3.setVisibility(View.INVISIBLE);
        switch (position){
            case 0:
                mWv1.setVisibility(View.VISIBLE);
                break;
            case 1:
                mWv2.setVisibility(View.VISIBLE);
                break;
            case 2:
                mWv3.setVisibility(View.VISIBLE);
                break;
        }
        if (mOldIndex < mDetailsIndex){
            mBottomSv.fullScroll(View.FOCUS_UP);
        }else {
            mBottomSv.scrollTo(0,10);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes every click registered in initView to its action.
        switch (v.getId()){
            case R.id.add_shop_cart_tv:
                // Adding to the cart needs loaded data, an area other than 1, a login (otherwise
                // the login check flow starts) and authentication (otherwise a toast). A new popup
                // is created on each click.
                if (mData != null){
                    if (mData.getArea() == 1){
                        NToast.shortToast(mContext,"此商品不支持在当前地区销售");
                        return;
                    }
                    if (LoginCheckUtil.getInstance().isLogin()){
                        if (mData != null){
                            if (LoginCheckUtil.getInstance().isAuth()){
                                mAddShopCartView = new SelectGoodsInfo2View(mContext, this.mData);
                                mAddShopCartView.showAtLocation(mRl, Gravity.BOTTOM,0,0);
                                mAddShopCartView.setOnAddShopListener(new SelectGoodsInfo2View.OnAddShopListener() {
                                    @Override
                                    public void addShop(String specifications, int price, int num) {
                                        mSpecifications = specifications;
                                        mNum = num;
                                        mPrice = price;
                                        LoadDialog.show(mContext);
                                        request(700);
                                    }
                                });
                            }else {
                                NToast.shortToast(mContext,"请前往资质管理进行认证");
                            }
                        }
                    }else {
                        LoginCheckUtil.getInstance().executeCheck(mContext);
                    }
                }
                break;
            case R.id.back_img:
                finish();
                break;
            case R.id.details_tv:
                // Moves the container to the first detail section and sets the header, tab
                // highlight and title row directly in the same step.
                mPutlm.setPager(1);
                setCurrPager(1);
                setDetailsCurrPager(0);
                mDetailsTitleLl.setVisibility(View.VISIBLE);
                break;
            case R.id.goods_tv:
                // Returns the container to the goods section and hides the floating detail title
                // row.
                mPutlm.setPager(0);
                setCurrPager(0);
                mDetailsTitleLl.setVisibility(View.GONE);
                break;
            case R.id.now_buy_tv:
                // Uses the same area, login and authentication checks as adding to the cart, but
                // makes no server call here. The callback passes the selection and the
                // serializable product to BuyOrderAct. The popup is closed only when the product
                // has a non-empty gid; otherwise it stays open and nothing starts.
                if (mData != null){
                    if (mData.getArea() == 1){
                        NToast.shortToast(mContext,"此商品不支持在当前地区销售");
                        return;
                    }
                    if (LoginCheckUtil.getInstance().isLogin()){
                        if (LoginCheckUtil.getInstance().isAuth()){
                            if (mData != null){
                                mBuyNowView = new SelectGoodsInfo2View(this, this.mData);
                                mBuyNowView.showAtLocation(mRl, Gravity.BOTTOM,0,0);
                                mBuyNowView.setOnAddShopListener(new SelectGoodsInfo2View.OnAddShopListener() {
                                    @Override
                                    public void addShop(String specifications, int price, int num) {
                                        mSpecifications = specifications;
                                        mNum = num;
                                        mPrice = price;
                                        if (!TextUtils.isEmpty(mData.getGid())){
                                            Bundle bundle = new Bundle();
                                            bundle.putString("specifications",mSpecifications);
                                            bundle.putInt("num",mNum);
                                            bundle.putInt("price",mPrice);
                                            bundle.putSerializable("goods",mData);
                                            startAct(BuyOrderAct.class,bundle);
                                            mBuyNowView.dismiss();
                                        }
                                    }
                                });
                            }
                        }else {
                            NToast.shortToast(mContext,"请前往资质管理进行认证");
                        }
                    }else {
                        LoginCheckUtil.getInstance().executeCheck(mContext);
                    }
                }
                break;
            case R.id.share_img:
                // details not loaded yet
                if (mData == null){
                    break;
                }
                // The share thumbnail is the first product image, and it stays empty when there
                // are none. The share link is built from the product's gid.
                String url = "";
                if (mData.getGoods_img().size() > 0){
                    url = mData.getGoods_img().get(0).getImg();
                }
                mShareDialog.setData(mData.getName(),mData.getDrug(),"http://www.shop.example/app/goods/"+mData.getGid(),url);
                mShareDialog.show();
                break;
            case R.id.shopcar_ll:
                // Opening the cart needs a login, loaded data and authentication. It then starts
                // MainActivity, posts a ShopcartEvent on the default EventBus and closes this
                // screen.
                if (LoginCheckUtil.getInstance().isLogin()){
                    if (mData != null){
                        if (LoginCheckUtil.getInstance().isAuth()){
                            startAct(MainActivity.class);
                            EventBus.getDefault().post(new ShopcartEvent());
                            finish();
                        }else {
                            NToast.shortToast(mContext,"请前往资质管理进行认证");
                        }
                    }
                }else {
                    LoginCheckUtil.getInstance().executeCheck(mContext);
                }
                break;
            // Each title pair sends the container to page N and selects tab N-1, the reverse of
            // the pull-up listener's mapping. For example, title_3_tv selects page 3 and tab 2.
            case R.id.title_1_tv:
            case R.id.title_11_tv:
                mPutlm.setPager(1);
                setDetailsCurrPager(0);
                break;
            case R.id.title_2_tv:
            case R.id.title_12_tv:
                mPutlm.setPager(2);
                setDetailsCurrPager(1);
                mDetailsTitleLl.setVisibility(View.VISIBLE);
                break;
            case R.id.title_3_tv:
            case R.id.title_13_tv:
                mPutlm.setPager(3);
                setDetailsCurrPager(2);
                mDetailsTitleLl.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Popups for the two buttons, replaced on every click. The cart popup is dismissed in
     * onSuccess, and the buy popup in its own callback.
     */
    private SelectGoodsInfo2View mAddShopCartView,mBuyNowView;
}
