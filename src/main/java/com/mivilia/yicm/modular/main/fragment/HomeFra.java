/*
 * Shows the shop's home page: a grid of goods categories, a row of catalog tabs over a horizontal
 * list of hot goods, a top-ten list and a message badge, and an add-to-cart action on goods cards.
 * Each piece of data has a numbered request code. doInBackground makes the server call for a code,
 * onSuccess fills the matching list and refreshes its adapter, and onFailure keeps page loads for
 * a retry on the next show. Login, logout and message events from EventBus trigger reloads. Adding
 * to the cart runs in two steps, 602 then 700, which share the goods id, the goods details and the
 * chosen options through fields.
 */
package com.mivilia.yicm.modular.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvilix.baseadapter_recyclerview.CommonAdapter;
import com.renvilix.baseadapter_recyclerview.MultiRvItemTypeAdapter;
import com.renvilix.baseadapter_recyclerview.base.ViewHolder;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseFragment;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.modular.home.AllClassifyAct;
import com.mivilia.yicm.modular.home.GoodsDetails2Act;
import com.mivilia.yicm.modular.home.MessageTypeAct;
import com.mivilia.yicm.modular.home.SearchAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.server.event.LoginEvent;
import com.mivilia.yicm.server.event.LogoutEvent;
import com.mivilia.yicm.server.event.MsgEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.shopcard.AddShopCardReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.goods.GoodsDetailsResp;
import com.mivilia.yicm.server.response.home.GoodsClassifyResp;
import com.mivilia.yicm.server.response.home.HotGoodsResp;
import com.mivilia.yicm.server.response.home.Top10Resp;
import com.mivilia.yicm.server.response.message.MsgTypeListResp;
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.DensityUtil;
import com.mivilia.yicm.utils.LoginCheckUtil;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.utils.view.ListViewUtil;
import com.mivilia.yicm.widget.SelectGoodsInfo2View;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: The class of home.
 */

public class HomeFra extends BaseFragment implements View.OnClickListener {

    private ImageView mPromptImg;
    private GridView mGoodsClassifyGv;
    private RecyclerView mHotGoodsRv;
    private ListView mTop10Lv;
    private LinearLayout mTypeLl;
    private LinearLayout mLl;

    /**
     * Backing list of the category grid adapter; the 200 success handler clears and refills this
     * same instance, so the adapter sees the new items.
     */
    private List<GoodsClassifyResp.Data> mGoodsClassifies = new ArrayList<>();


    private QuickAdapter mGoodsClassifyAda;
    /**
     * Sent as the catalog id of every 201 request; it starts empty and changes only when a catalog
     * tab is tapped.
     */
    private String mCurrCataid = "";  //全部分类所对应的cataid
    private QuickAdapter mTop10Ada; //排行榜
    private CommonAdapter mHotGoodsAda;
    /**
     * The catalog tabs are built from this list once, on the first 201 success that finds the tab
     * row empty.
     */
    private List<HotGoodsResp.Catalog> mCatalogs = new ArrayList<>();
    /**
     * Shared with the hot goods adapter by reference, which is why a plain notifyDataSetChanged is
     * enough after a refill.
     */
    private List<HotGoodsResp.Goodsinfo> mGoodsInfos = new ArrayList<>();
    /**
     * Backing list of the top-ten adapter, refilled in place by the 202 success handler.
     */
    private List<Top10Resp.Data> mTop10s = new ArrayList<>();

    /**
     * Goods id of the last add-to-cart tap, read by both the 602 details request and the later 700
     * add request, so both steps use whichever tap came last.
     */
    private String mGid;
    /**
     * Options chosen in the popup, stored by its confirm listener just before 700 is requested.
     */
    private String mSpecifications;
    private int mNum;
    private int mPrice;
    /**
     * A new popup is made on each 602 success; the 700 success handler dismisses the latest one.
     */
    private SelectGoodsInfo2View mAddShopCartView;
    /**
     * Goods details from the 602 response, from which the options popup is built.
     */
    private GoodsDetailsResp.Data mData;

    /**
     * Message types from the last 500 success, handed to MessageTypeAct; empty until then.
     */
    private List<MsgTypeListResp.Data> mList = new ArrayList<>();
    /**
     * Recomputed on each 500 success and drives the visibility of mPromptImg.
     */
    private boolean mPrompt = false;
    /** Page loads that failed, sent again when the page is shown again. */
    private Set<Integer> mFailedCodes = new HashSet<>();

    @Override
    protected void onFirstUserVisible() {
        // Requests read the session id from preferences each time they run, so a login or logout
        // after this first show reaches them.
        request(400);
        // These three page loads may also be sent by the 400 success handler when the stored
        // status differs, so on a first show they can run twice.
        request(200);
        request(201);
        request(202);
        request(500);
        Log.e("HomeFra", "onFirstUserVisible");
    }

    @Override
    protected void onUserVisible() {
        // On later visits the user info is refreshed, and the page loads that failed are sent
        // again. The other lists reload from its success handler, and only if the status changed.
        request(400);
        for (int code : mFailedCodes) {
            request(code);
        }
        // Cleared after sending; a code that fails again is added back by onFailure.
        mFailedCodes.clear();
        Log.e("HomeFra", "onUserVisible");
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_main_home;
    }

    @Override
    protected void initViewsAndEvents() {
        mLl = (LinearLayout) findViewById(R.id.ll);
        mPromptImg = (ImageView) findViewById(R.id.prompt_img);
        mGoodsClassifyGv = (GridView) findViewById(R.id.goods_classify_gv);
        mHotGoodsRv = (RecyclerView) findViewById(R.id.hot_goods_rv);
        mTop10Lv = (ListView) findViewById(R.id.top_10_lv);
        mTypeLl = (LinearLayout) findViewById(R.id.type_ll);
        // Scan, message, search and all-categories clicks are handled by this fragment's onClick
        // switch.
        findViewById(R.id.scan_img).setOnClickListener(this);
        findViewById(R.id.msg_img).setOnClickListener(this);
        findViewById(R.id.search_ll).setOnClickListener(this);
        findViewById(R.id.view_all_classify_ll).setOnClickListener(this);

        // Paired with the unregister in destroyViewAndThing; ThreadMode.MAIN delivers the events
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(LogoutEvent e) {
        // Both login and logout reload the three page lists and the message list; user info (400)
        // is not sent from these handlers.
        request(200);
        request(201);
        request(202);
        request(500);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(LoginEvent e) {
        request(200);
        request(201);
        request(202);
        request(500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MsgEvent msgEvent) {
        // A message event only refreshes the message types and the badge.
        request(500);
    }

    @Override
    protected void destroyViewAndThing() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the catalog tab row with one 30 dp high TextView per catalog, with 15 dp side
     * padding, then highlights the first tab. It is called only from the 201 success handler when
     * the row is empty, so the tabs are built once per view.
     */
    private void setTypeLl() {
        mTypeLl.removeAllViews();
        for (int i = 0; i < mCatalogs.size(); i++) {
            final int position = i;
            TextView tv = new TextView(mContext);
            tv.setTextColor(getResources().getColor(R.color.app_text_light));
            tv.setTextSize(14);
            tv.setText(mCatalogs.get(i).getName());
            tv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(30));
            tv.setPadding(DensityUtil.dip2px(15), 0, DensityUtil.dip2px(15), 0);
            tv.setLayoutParams(params);
            mTypeLl.addView(tv);
            // The click listener below uses the captured position, not this tag.
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is highlighted first, then its catalog id is stored so that the 201
                    // request built in doInBackground reads it.
                    setCurrType(position);
                    mCurrCataid = mCatalogs.get(position).getCataid();
                    request(201);
                }
            });
        }
        // Only the look changes here; mCurrCataid keeps its value until a tab is tapped.
        setCurrType(0);
    }


    /**
     * Gives the child at index the white-on-yellow look and resets every other child, so each
     * child must be a TextView, as setTypeLl makes them. An index past the last child leaves all
     * tabs plain, for example index 5 with 3 tabs.
     */
    private void setCurrType(int index) {
        for (int i = 0; i < mTypeLl.getChildCount(); i++) {
            TextView tv = (TextView) mTypeLl.getChildAt(i);
            if (i == index) {
                tv.setTextColor(getResources().getColor(R.color.app_white));
                tv.setBackgroundResource(R.drawable.bg_10dp_yellow);
            } else {
                tv.setTextColor(getResources().getColor(R.color.app_text_light));
                tv.setBackgroundResource(R.color.app_transparent);
            }
        }
    }

    /**
     * 全部分类
     */
    private void setGoodsClassifyGv() {
        // The adapter and the item click listener are made once; later calls only swap in the
        // refilled list.
        if (mGoodsClassifyAda == null) {
            mGoodsClassifyAda = new QuickAdapter<GoodsClassifyResp.Data>(mContext, R.layout.item_home_goods_classify, mGoodsClassifies) {
                @Override
                protected void convert(BaseAdapterHelper helper, GoodsClassifyResp.Data item) {
                    ImageView img = helper.getView(R.id.img);
                    // Glide shows the default category icon if the image fails to load.
                    Glide.with(mContext).load(item.getImg()).error(R.mipmap.ic_default_classify).into(img);
                    helper.setText(R.id.name_tv, item.getName())
                            .setText(R.id.desc_tv, item.getDescription());

                }
            };
            mGoodsClassifyGv.setAdapter(mGoodsClassifyAda);
            mGoodsClassifyGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The position indexes mGoodsClassifies directly, which holds the same items
                    // as the adapter.
                    bundle.putString("cataid", mGoodsClassifies.get(position).getCataid());
                    startAct(AllClassifyAct.class, bundle);
                }
            });

        } else {
            mGoodsClassifyAda.replaceAll(mGoodsClassifies);
        }
        // The grid height is set again on every call, after the adapter holds the new items.
        ListViewUtil.setGridListViewHeight(mGoodsClassifyGv, 3);
    }

    /**
     * 热销商品
     */
    private void setHotGoodsRv() {
        // First call only: a horizontal LinearLayoutManager, the card adapter over mGoodsInfos and
        // the card click listener are set up.
        if (mHotGoodsAda == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHotGoodsRv.setLayoutManager(linearLayoutManager);
            mHotGoodsAda = new CommonAdapter<HotGoodsResp.Goodsinfo>(mContext, R.layout.item_home_hot_goods, mGoodsInfos) {
                @Override
                protected void convert(ViewHolder holder, HotGoodsResp.Goodsinfo item, int position) {
                    LinearLayout ll = (LinearLayout) holder.getView(R.id.ll);
                    ImageView img = (ImageView) holder.getView(R.id.img);
                    Glide.with(mContext).load(item.getImg()).into(img);
                    TextView mpriceTv = (TextView) holder.getView(R.id.mprice_tv);
                    TextView tpriceTv = (TextView) holder.getView(R.id.tprice_tv);
                    TextView rpriceTv = (TextView) holder.getView(R.id.rprice_tv);
                    // Member and trade prices pass through PriceUtil.except100 before
                    // PriceUtil.showPrice, as does the retail price set below.
                    PriceUtil.showPrice(mpriceTv, tpriceTv, PriceUtil.except100(item.getMprice()), PriceUtil.except100(item.getTprice()));
                    int dp10 = DensityUtil.dip2px(10);
                    // Only the last card gets fixed 170 x 230 dp params with a 10 dp margin on
                    // both sides. The other cards get the layout's own left margin back, as their
                    // holder may have shown the last card before.
                    if (position == mGoodsInfos.size() - 1) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(170), DensityUtil.dip2px(230));
                        params.setMargins(dp10, 0, dp10, 0);
                        ll.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(170), DensityUtil.dip2px(230));
                        params.setMargins(dp10, 0, 0, 0);
                        ll.setLayoutParams(params);
                    }
                    holder.setText(R.id.title_tv, item.getName())
                            .setText(R.id.rprice_tv, PriceUtil.except100(item.getRprice()))
                            .setOnClickListener(R.id.add_cart_tv, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Not logged in: LoginCheckUtil runs its check. Logged in
                                    // without auth: a toast. Otherwise the goods id is kept and
                                    // 602 fetches details before the options popup opens.
                                    if (LoginCheckUtil.getInstance().isLogin()) {
                                        if (LoginCheckUtil.getInstance().isAuth()) {
                                            mGid = item.getGid();
                                            request(602);
                                        } else {
                                            NToast.shortToast(mContext, "请前往资质管理进行认证");
                                        }
                                    } else {
                                        LoginCheckUtil.getInstance().executeCheck(mContext);
                                    }
                                }
                            });
                }
            };
            mHotGoodsRv.setAdapter(mHotGoodsAda);
            mHotGoodsAda.setOnItemClickListener(new MultiRvItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Bundle bundle = new Bundle();
                    // The goods id and image go to the details screen under the keys gid and pic.
                    bundle.putString("gid", mGoodsInfos.get(position).getGid());
                    bundle.putString("pic", mGoodsInfos.get(position).getImg());
                    startAct(GoodsDetails2Act.class, bundle);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        } else {
            // The adapter already holds mGoodsInfos, which onSuccess refilled in place.
            mHotGoodsAda.notifyDataSetChanged();
        }
    }


    /**
     *  排行榜
     */
    private void setTop10Lv() {
        // Same pattern as the hot goods list: the adapter and listener are made once, later calls
        // use replaceAll.
        if (mTop10Ada == null) {
            mTop10Ada = new QuickAdapter<Top10Resp.Data>(mContext, R.layout.item_home_top_10, mTop10s) {
                @Override
                protected void convert(BaseAdapterHelper helper, Top10Resp.Data item) {
                    ImageView img = helper.getView(R.id.img);
                    Glide.with(mContext).load(item.getImg()).error(R.mipmap.ic_default_list).into(img);
                    TextView mpriceTv = helper.getView(R.id.member_price_tv);
                    TextView tpriceTv = helper.getView(R.id.trade_price_tv);
                    TextView rpriceTv = helper.getView(R.id.retail_price_tv);
                    PriceUtil.showPrice(mpriceTv, tpriceTv, PriceUtil.except100(item.getMprice()), PriceUtil.except100(item.getTprice()));
                    helper.setText(R.id.title_tv, item.getName())
                            .setText(R.id.retail_price_tv, PriceUtil.except100(item.getRprice()))
                            .setOnClickListener(R.id.add_cart_tv, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (LoginCheckUtil.getInstance().isLogin()) {
                                        // Same add-to-cart gate as on the hot goods cards, leading
                                        // to 602 and then the popup.
                                        if (LoginCheckUtil.getInstance().isAuth()) {
                                            mGid = item.getGid();
                                            request(602);
                                        } else {
                                            NToast.shortToast(mContext, "请前往资质管理进行认证");
                                        }
                                    } else {
                                        LoginCheckUtil.getInstance().executeCheck(mContext);
                                    }
                                }
                            });
                }
            };
            mTop10Lv.setAdapter(mTop10Ada);
            mTop10Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", mTop10s.get(position).getGid());
                    bundle.putString("pic", mTop10s.get(position).getImg());
                    startAct(GoodsDetails2Act.class, bundle);
                }
            });
        } else {
            mTop10Ada.replaceAll(mTop10s);
        }
        // The list height is recalculated on every refresh through ListViewUtil.
        ListViewUtil.setListViewHeight(mTop10Lv);
    }

    /**
     * Opens a new options popup built from mData at the bottom of mLl. When the user confirms, the
     * chosen specification, price and count are kept in fields, a load dialog shows and 700 sends
     * them with mGid.
     */
    private void showAddShopCart() {
        mAddShopCartView = new SelectGoodsInfo2View(mContext, mData);
        mAddShopCartView.showAtLocation(mLl, Gravity.BOTTOM, 0, 0);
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
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_img:
                ((MainActivity) mActivity).showRequestPermission();
                break;
            case R.id.view_all_classify_ll:  //进入全部分类
                startAct(AllClassifyAct.class);
                break;
            case R.id.search_ll:  //商品搜索
                startAct(SearchAct.class);
                break;
            case R.id.msg_img:   //消息
                Bundle bundle = new Bundle();
                // mList is an ArrayList, so the cast to Serializable holds; it carries the last
                // 500 result, and is empty before the first success.
                bundle.putSerializable("msg", (Serializable) mList);
                startAct(MessageTypeAct.class, bundle);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Values read here (mCurrCataid, mGid, mSpecifications, mNum) must be set before request
        // is called, as the click handlers do. Codes not listed go to the base class.
        switch (requestCode) {
            case 200:  //全部分类
                return action.getGoodsClassify();
            case 201:  //全部商品
                return action.getHotGoods(mCurrCataid);
            case 202:  //排行榜
                return action.getTop10();
            case 400:
                return action.getUserInfo(new Sessionid(SharePreUtils.getInstance().getString("sessionid")));    //获取用户信息
            case 500:
                return action.msgTypeList(new Sessionid(SharePreUtils.getInstance().getString("sessionid")));
            case 602:  //商品加入购物车
                // Unlike 400 and 500, the session id is passed here as a plain string.
                return action.getGoodsDetails(SharePreUtils.getInstance().getString("sessionid"), mGid);
            case 700:   //添加购物车
                AddShopCardReq addShopCardReq = new AddShopCardReq(SharePreUtils.getInstance().getString("sessionid"), mGid, mSpecifications, mNum);
                return action.addShoppingCard(addShopCardReq);
            default:
                return super.doInBackground(requestCode, id);
        }
    }

    /**
     * A failed page load is sent again the next time the page is shown (onUserVisible, which
     * sends 400 anyway), not at once, which would repeat without end while offline. The
     * add-to-cart steps 602 and 700 are left to the user's next tap, as a repeated 700 could add
     * the goods twice.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        switch (requestCode) {
            case 200:
            case 201:
            case 202:
            case 500:
                // A Set, so a code that fails several times before the next show is retried once.
                mFailedCodes.add(requestCode);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        // Each case casts result to the response type of the call that doInBackground made for the
        // same code.
        switch (requestCode) {
            case 200:  //全部分类
                // Cases 200 and 202 use the data without checking the response code.
                mGoodsClassifies.clear();
                GoodsClassifyResp goodsClassifyResp = (GoodsClassifyResp) result;
                mGoodsClassifies.addAll(goodsClassifyResp.getData());
                setGoodsClassifyGv();
                break;
            case 201:  //全部商品
                // Cleared before the code check, so a response other than 1000 leaves the hot
                // goods list empty.
                mGoodsInfos.clear();
                HotGoodsResp goodsResp = (HotGoodsResp) result;
                if (goodsResp.getCode() == 1000) {
                    mGoodsInfos.addAll(goodsResp.getData().getGoodsinfo());
                    // Tabs are built only while the row is empty, so later 201 results for a
                    // chosen catalog keep the existing tabs and highlight.
                    if (mTypeLl.getChildCount() == 0) {
                        mCatalogs.clear();
                        mCatalogs.addAll(goodsResp.getData().getCatalog());
                        setTypeLl();
                    }
                }
                setHotGoodsRv();
                break;
            case 202:  //排行榜
                mTop10s.clear();
                Top10Resp top10Resp = (Top10Resp) result;
                mTop10s.addAll(top10Resp.getData());
                setTop10Lv();
                break;
            case 400:
                UserInfoResp userInfoResp = (UserInfoResp) result;
                if (userInfoResp.getCode() == 1000) {
                    int status = userInfoResp.getData().getStatus();
                    // The stored status string is parsed and compared with the server's value. On
                    // a change, the new value is saved and the three page lists reload; an equal
                    // status sends nothing more.
                    if (status != Integer.valueOf(SharePreUtils.getInstance().getString("status"))) {
                        SharePreUtils.getInstance().putString("status", String.valueOf(status));
                        request(200);
                        request(201);
                        request(202);
                    }
                }
                break;
            case 500:
                MsgTypeListResp msgTypeListResp = (MsgTypeListResp) result;
                if (msgTypeListResp.getCode()==1000){
                    mList.clear();
                    mList.addAll(msgTypeListResp.getData());
                    // The badge shows if any message type has a push value other than "0", and the
                    // loop stops at the first such entry. An empty list hides it.
                    mPrompt = false;
                    for (int i = 0; i < mList.size(); i++) {
                        if (!(mList.get(i).getPush().equals("0"))) {
                            mPrompt = true;
                            break;
                        } else {
                            mPrompt = false;
                        }
                    }
                    if (mPrompt) {
                        mPromptImg.setVisibility(View.VISIBLE);
                    } else {
                        mPromptImg.setVisibility(View.GONE);
                    }
                }
                break;
            case 602:
                GoodsDetailsResp resp = (GoodsDetailsResp) result;
                if (resp.getCode() == 1000) {
                    // Kept for the popup that showAddShopCart builds from it; a code other than
                    // 1000 opens no popup.
                    mData = resp.getData();
                    showAddShopCart();
                }
                break;
            case 700:
                Response response = (Response) result;
                if (response.getCode() == 1000) {
                    NToast.shortToast(mContext, "成功加入购物车");
                    // The popup is closed only on code 1000; otherwise it stays open for another
                    // try.
                    mAddShopCartView.dismiss();
                }
                break;
        }
    }

}
