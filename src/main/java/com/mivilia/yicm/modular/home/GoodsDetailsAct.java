/*
 * Shows one product in a two-page pager, with one page built by GoodFra and one by DetailsFra, and
 * lets the user share it, add it to the cart or buy it at once. initData reads the goods id from
 * the intent and starts request 602. onSuccess stores the result in mData and only then fills
 * mFragments and the pager. Until mData has loaded, the share, add-to-cart and buy buttons do
 * nothing, or only show a login or authentication prompt. The spec, price and quantity picked in a
 * SelectGoodsInfo2View popup are kept in fields, so request 700 or the order screen can read them
 * later.
 */
package com.mivilia.yicm.modular.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.ShareDialog;
import com.mivilia.yicm.modular.main.TabFragmentPagerAdapter;
import com.mivilia.yicm.modular.shopcar.BuyOrderAct;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.shopcard.AddShopCardReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.goods.GoodsDetailsResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.LoginCheckUtil;
import com.mivilia.yicm.widget.SelectGoodsInfo2View;
import com.mivilia.yicm.widget.TitleLl;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page-change and click listener, so swipes and button taps all route through
 * onPageSelected and onClick.
 */
public class GoodsDetailsAct extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager mViewPager;
    private TextView mGoodsTv, mDetailsTv;
    private RelativeLayout mRl;

    /**
     * mGid and mPic come from the launching intent. mSpecifications is set by the cart popup
     * before request 700 reads it.
     */
    private String mGid, mPic, mSpecifications;
    /**
     * Stays null until request 602 returns code 1000; every button branch checks it before use.
     */
    private GoodsDetailsResp.Data mData;
    /**
     * Quantity and price from the last popup selection. mNum goes into the add-to-cart request,
     * and both go into the order bundle.
     */
    private int mNum, mPrice;

    /**
     * A new popup is created on each button press. onSuccess dismisses mAddShopCartView after a
     * successful add.
     */
    private SelectGoodsInfo2View mAddShopCartView, mBuyNowView;

    private ShareDialog mShareDialog;


    /**
     * Filled once in onSuccess. Position 0 is the goods page and 1 the details page, matching
     * setCurrPager and the tab clicks.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    public void setTitleLl(TitleLl titleLl) {
        // Hides the shared title bar, since this layout has its own back and share images.
        titleLl.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_home_goods_details;
    }

    @Override
    public void initView() {
        mRl = (RelativeLayout) findViewById(R.id.rl);
        mViewPager = (ViewPager) findViewById(R.id.details_vp);
        mGoodsTv = (TextView) findViewById(R.id.goods_tv);
        mDetailsTv = (TextView) findViewById(R.id.details_tv);

        mGoodsTv.setOnClickListener(this);
        mDetailsTv.setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.share_img).setOnClickListener(this);
        findViewById(R.id.add_shop_cart_tv).setOnClickListener(this);
        findViewById(R.id.now_buy_tv).setOnClickListener(this);

        // Created once here, and only given content in onClick once the product data is known.
        mShareDialog = new ShareDialog(this);
    }

    @Override
    public void initData() {
        mGid = getIntent().getStringExtra("gid");
        mPic = getIntent().getStringExtra("pic");
        // A missing or empty gid shows a toast and closes the screen without sending any request.
        if (TextUtils.isEmpty(mGid)) {
            NToast.shortToast(mContext, "商品id错误");
            finish();
        } else {
            LoadDialog.show(mContext);
            // Starts the details load; the pager stays empty until onSuccess handles code 602.
            request(602);
        }

    }


    private void setViewpager() {
        // Called only after both fragments are added, so the adapter sees a two-page list.
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // The code passed to request() picks the call here: 602 loads the product, and 700 posts a
        // cart item built from the fields the popup set. Any other code goes to the base class.
        switch (requestCode) {
            case 602:
                return action.getGoodsDetails(SessionId, mGid);
            case 700:
                return action.addShoppingCard(new AddShopCardReq(SessionId, mGid, mSpecifications, mNum));
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 602:
                GoodsDetailsResp resp = (GoodsDetailsResp) result;
                // Only code 1000 builds the pages. Any other code leaves mData null, so the
                // buttons stay inactive.
                if (resp.getCode() == 1000) {
                    mData = resp.getData();
                    // The picture passed in through the intent goes to the goods page along with
                    // the data.
                    mFragments.add(GoodFra.newInstance(resp.getData(), mPic));
                    mFragments.add(DetailsFra.newInstance(resp.getData()));
                    setViewpager();
                }
                break;
            case 700:
                Response response = (Response) result;
                // On code 1000 the user sees a toast and the cart popup closes; otherwise the
                // popup stays open.
                if (response.getCode() == 1000) {
                    NToast.shortToast(mContext, "成功加入购物车");
                    mAddShopCartView.dismiss();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the two tab labels in step with swipes as well as taps.
        setCurrPager(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Resets both labels to transparent with white text, then highlights the label for the given
     * position. Any position other than 0 or 1 leaves both labels plain.
     */
    private void setCurrPager(int postion) {
        mGoodsTv.setBackgroundResource(R.color.app_transparent);
        mGoodsTv.setTextColor(getResources().getColor(R.color.app_white));
        mDetailsTv.setBackgroundResource(R.color.app_transparent);
        mDetailsTv.setTextColor(getResources().getColor(R.color.app_white));
        switch (postion) {
            case 0:
                mGoodsTv.setBackgroundResource(R.drawable.bg_r15_white);
                mGoodsTv.setTextColor(getResources().getColor(R.color.app_yellow));
                break;
            case 1:
                mDetailsTv.setBackgroundResource(R.drawable.bg_r15_white);
                mDetailsTv.setTextColor(getResources().getColor(R.color.app_yellow));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.goods_tv:
                // Tapping a tab only moves the pager; the highlight then changes through
                // onPageSelected.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.details_tv:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.share_img:
                if (mData == null) {
                    break;
                }
                // Uses the first goods image as the share picture; an empty image list shares an
                // empty string.
                String pic = "";
                if (mData.getGoods_img().size() > 0) {
                    pic = mData.getGoods_img().get(0).getImg();
                }
                // The share link ends with the goods id.
                mShareDialog.setData(mData.getName(), mData.getSellingtxt(), "http://www.shop.example/app/goods/" + mData.getGid(), pic);
                mShareDialog.show();
                break;
            case R.id.add_shop_cart_tv:
                // Checks login first, then whether the data has loaded, then authentication. A
                // logged-out user is sent to the login check, and nothing happens while the data
                // is still missing.
                if (LoginCheckUtil.getInstance().isLogin()) {
                    if (mData != null) {
                        if (LoginCheckUtil.getInstance().isAuth()) {
                            mAddShopCartView = new SelectGoodsInfo2View(mContext, mData);
                            mAddShopCartView.showAtLocation(mRl, Gravity.BOTTOM, 0, 0);
                            // Stores the chosen spec, price and quantity before sending request
                            // 700, because doInBackground reads them from these fields.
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
                        } else {
                            NToast.shortToast(mContext, "请前往资质管理进行认证");
                        }
                    }
                } else {
                    LoginCheckUtil.getInstance().executeCheck(mContext);
                }
                break;
            case R.id.now_buy_tv:
                // Checks authentication before the data, the reverse of add-to-cart, so an
                // unauthenticated user sees the prompt even before the details load.
                if (LoginCheckUtil.getInstance().isLogin()) {
                    if (LoginCheckUtil.getInstance().isAuth()) {
                        if (mData != null) {
                            mBuyNowView = new SelectGoodsInfo2View(this, mData);
                            mBuyNowView.showAtLocation(mRl, Gravity.BOTTOM, 0, 0);
                            mBuyNowView.setOnAddShopListener(new SelectGoodsInfo2View.OnAddShopListener() {
                                @Override
                                public void addShop(String specifications, int price, int num) {
                                    mSpecifications = specifications;
                                    mNum = num;
                                    mPrice = price;
                                    // Opens the order screen only for a product with a non-empty
                                    // gid; otherwise the popup stays open.
                                    if (!TextUtils.isEmpty(mData.getGid())) {
                                        // The order screen gets the spec, quantity, price and the
                                        // whole product object, so the product data class must
                                        // stay serializable.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("specifications", mSpecifications);
                                        bundle.putInt("num", mNum);
                                        bundle.putInt("price", mPrice);
                                        bundle.putSerializable("goods", mData);
                                        startAct(BuyOrderAct.class, bundle);
                                        mBuyNowView.dismiss();
                                    }
                                }
                            });
                        }
                    } else {
                        NToast.shortToast(mContext, "请前往资质管理进行认证");
                    }
                } else {
                    LoginCheckUtil.getInstance().executeCheck(mContext);
                }
                break;
        }
    }
}
