/*
 * Shows the shopping cart as a pull-to-refresh list and keeps it in step with the server through
 * three request codes: 701 loads a page of cart items, 702 deletes the items ticked for removal,
 * and 704 sends one item's new quantity. Two Boolean lists run beside mList at the same indexes,
 * one holding checkout ticks in normal mode and one holding delete ticks in edit mode, and both
 * are rebuilt to all false after every load. MainActivity switches the mode and asks for
 * select-all through a callback, and a ShopCardEvent on the event bus reloads the list from page
 * 1. Quantity changes are applied to the local item first and set back to the saved count if the
 * update is rejected or fails.
 */
package com.mivilia.yicm.modular.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseFragment;
import com.mivilia.yicm.dialog.InputNumDialog;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.function.BooleanFun;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.shopcar.ConfirmOrderAct;
import com.mivilia.yicm.server.event.ShopCardEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.LoadMWithIdReq;
import com.mivilia.yicm.server.request.shopcard.DelShopCarReq;
import com.mivilia.yicm.server.request.shopcard.UpdateCartReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.shopcard.ShopCardListResp;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.utils.SharePreUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShoppingCarFra extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>
        , AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Names that MainActivity's callback passes back: EDIT carries the new normal-mode flag, and
     * ALL_SELECT ticks every item for deletion.
     */
    public static final String EDIT = ShoppingCarFra.class.getSimpleName() + "edit";
    public static final String ALL_SELECT = ShoppingCarFra.class.getSimpleName() + "all_select";
    private QuickAdapter mAdapter;
    private TextView mTotalTv;
    private TextView mDeleteTv;//删除
    private RelativeLayout mTotalRl;
    /**
     * Sum of price times count over the checkout-ticked items, recomputed by setTotal only in
     * normal mode.
     */
    private int mTotal = 0;
    private int mPageSize = 20;
    private int mPageNum = 1;
    private PullToRefreshListView mPtrListView;
    /**
     * Every list request reads this list, and the two tick lists below are indexed by its
     * positions.
     */
    private List<ShopCardListResp.Data> mList = new ArrayList<>();
    /**
     * Checkout-ticked items gathered by settlement and handed to the order screen.
     */
    private List<ShopCardListResp.Data> mSelectList = new ArrayList<>();
    /**
     * mSelects holds checkout ticks and mDelSelects holds delete ticks, one entry per item of
     * mList; setData rebuilds both after each load so row positions stay valid.
     */
    private List<Boolean> mSelects = new ArrayList<>();
    private List<Boolean> mDelSelects = new ArrayList<>();
    /**
     * State of the select-all icon; it is true when every checkout tick is set.
     */
    private boolean isSelect = false;
    private ImageView mSelectImg;
    /**
     * True in normal (checkout) mode and false in edit (delete) mode; it decides which tick list
     * the rows show and which list a row tap changes.
     */
    private boolean isShoppCardNormal = true;
    private String mSessionId;
    /**
     * Comma-joined ids of the items to delete, read by request 702.
     */
    private String mDelId;
    private LoadMWithIdReq mReq = new LoadMWithIdReq();
    /**
     * Row, direction and previous count of the pending quantity update: request 704 uses the row,
     * and a rejection or failure restores mStartNum.
     */
    private int mPosition = -1;
    private boolean isAdd = true;
    private int mStartNum = 0;


    @Override
    protected void onFirstUserVisible() {
        // Cached so the refresh, delete and update requests reuse the same session id; each later
        // show reads it again, as the user may have logged out and in since.
        mSessionId = SharePreUtils.getInstance().getString("sessionid");
        mReq.setSessionid(SharePreUtils.getInstance().getString("sessionid"));
        mReq.setLimit(mPageSize);
        mReq.setPage(mPageNum);
        LoadDialog.show(mContext);
        request(701);
    }

    /**
     * Resets both tick lists to one false per item. This is needed whenever mList changes size,
     * because rows and totals index the tick lists by position.
     */
    private void setData() {//同步数据
        mSelects.clear();
        mDelSelects.clear();
        for (int i = 0; i < mList.size(); i++) {
            mSelects.add(false);
            mDelSelects.add(false);
        }
    }

    /**
     * Copies the select-all state into every checkout tick.
     */
    private void setSelects() {
        mSelects.clear();
        for (int i = 0; i < mList.size(); i++) {
            mSelects.add(isSelect);
        }
    }

    /**
     * Ticks every item for deletion; a delete tick is cleared only by a row tap or by setData
     * after a load.
     */
    private void setAllDelSelect() {
        mDelSelects.clear();
        for (int i = 0; i < mList.size(); i++) {
            mDelSelects.add(true);
        }
    }

    @Override
    protected void onUserVisible() {
        // Reloads each time the fragment is shown again, so the cart reflects server changes made
        // while it was hidden.
        mSessionId = SharePreUtils.getInstance().getString("sessionid");
        mReq.setSessionid(mSessionId);
        mReq.setLimit(mPageSize);
        // from page 1 again, so a later page already shown is not added twice
        mPageNum = 1;
        mReq.setPage(mPageNum);
        request(701);
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_main_shopping_car;
    }

    @Override
    protected void initViewsAndEvents() {
        mTotalTv = (TextView) findViewById(R.id.total_tv);
        mDeleteTv = (TextView) findViewById(R.id.delete_tv);
        mTotalRl = (RelativeLayout) findViewById(R.id.total_rl);
        mSelectImg = (ImageView) findViewById(R.id.select_img);
        mPtrListView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
        mDeleteTv.setOnClickListener(this);
        findViewById(R.id.settlement_tv).setOnClickListener(this);
        findViewById(R.id.all_select_ll).setOnClickListener(this);
        // The mode switch and select-all controls belong to MainActivity, which reaches this
        // fragment only through this callback; in edit mode the delete button takes the place of
        // the total bar.
        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).setBooleanFun(new BooleanFun() {
                @Override
                public void invokeFun(String name, boolean b) {
                    if (name.equals(EDIT)) {
                        isShoppCardNormal = b;
                        setListView();
                        setCurrStatu();
                    } else if (name.equals(ALL_SELECT)) {
                        setAllDelSelect();
                        setListView();
                    }
                }
            });
        }
        // 注册订阅者
        EventBus.getDefault().register(this);
    }

    // 在主线程执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ShopCardEvent message) {
        // When another screen posts ShopCardEvent, the cart reloads from page 1.
        refreshData();
    }

    @Override
    protected void destroyViewAndThing() {
        // 注销
        EventBus.getDefault().unregister(this);
    }

    /**
     * Restarts paging at page 1; onSuccess then clears mList before it adds the result.
     */
    private void refreshData() {
        mPageNum = 1;
        request(701);
    }

    /**
     * 设置ListView
     */
    public void setListView() {
        // The adapter is built on the first load, and later calls only hand it the current mList.
        if (mAdapter == null) {
            mAdapter = new QuickAdapter<ShopCardListResp.Data>(mContext, R.layout.item_main_shopping_car, mList) {
                @Override
                protected void convert(BaseAdapterHelper helper, ShopCardListResp.Data item) {
                    // Row index into mList and both tick lists. The click handlers capture it, so
                    // they act on whichever item held this row when the view was bound.
                    final int position = helper.getPosition();
                    helper.setText(R.id.title_tv, item.getGname())
                            .setText(R.id.price_tv, PriceUtil.except100(item.getGprice()))
                            .setText(R.id.specifications_tv, item.getGmodel() == null ? "默认规格" : item.getGmodel())
                            .setText(R.id.num_tv, String.valueOf(item.getGnums()));
                    ImageView img = helper.getView(R.id.img);
                    Glide.with(mContext).load(item.getGimg()).error(R.mipmap.ic_default_list).into(img);
                    ImageView selectImg = helper.getView(R.id.select_img);
                    if (isShoppCardNormal) {
                        if (mSelects.get(position)) {
                            selectImg.setImageResource(R.mipmap.ic_pay_select);
                        } else {
                            selectImg.setImageResource(R.drawable.bg_circel_gray);
                        }
                    } else {
                        if (mDelSelects.get(position)) {
                            selectImg.setImageResource(R.mipmap.ic_pay_select);
                        } else {
                            selectImg.setImageResource(R.drawable.bg_circel_gray);
                        }
                    }
                    helper.setOnClickListener(R.id.reduce_rv, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Steps down by 10 only when the count is at least 20, so the count
                            // cannot fall below 10. For example, 25 becomes 15, while 19 stays
                            // unchanged.
                            if (mList.get(position).getGnums() > 19) {
                                // Row, direction and old count are recorded before the local
                                // change, so a rejected request 704 can put the old count back.
                                mPosition = position;
                                isAdd = false;
                                mStartNum = mList.get(position).getGnums();
                                mList.get(position).setGnums(mList.get(position).getGnums() - 10);
                                // Request 704 reads the count from mList at mPosition, so the new
                                // count must already be set on the item.
                                request(704);
                                setListView();
                                setTotal();
                            }
                        }
                    }).setOnClickListener(R.id.add_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPosition = position;
                            isAdd = true;
                            mStartNum = mList.get(position).getGnums();
                            // Adds 10, with no upper limit here.
                            mList.get(position).setGnums(mList.get(position).getGnums() + 10);
                            request(704);
                            setListView();
                            setTotal();
                        }
                    }).setOnClickListener(R.id.num_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPosition = position;
                            // The number confirmed in the dialog replaces the count as it is, with
                            // no step of 10 and no lower limit here.
                            InputNumDialog dialog = new InputNumDialog(mContext);
                            dialog.setInputNumListener(new InputNumDialog.InputNumListener() {
                                @Override
                                public void onConfirm(int inputNum) {
                                    isAdd = true;
                                    mStartNum = mList.get(position).getGnums();
                                    mList.get(position).setGnums(inputNum);
                                    request(704);
                                    setListView();
                                    setTotal();
                                }
                            });
                            dialog.show();
                        }
                    });
                    selectImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap toggles the tick in the list for the current mode; only
                            // checkout ticks change the total.
                            if (isShoppCardNormal) {
                                mSelects.set(position, !mSelects.get(position));
                                setTotal();
                            } else {
                                mDelSelects.set(position, !mDelSelects.get(position));
                            }
                            setListView();
                            // Brings the select-all icon in line with the ticks; in edit mode
                            // setAllSelectStatu does nothing.
                            setAllSelectStatu();
                        }
                    });
                }
            };
            mPtrListView.setAdapter(mAdapter);
            // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next
            // page.
            mPtrListView.setMode(PullToRefreshBase.Mode.BOTH);
            mPtrListView.setOnRefreshListener(this);
            mPtrListView.setOnItemClickListener(this);
        } else {
            mAdapter.replaceAll(mList);
        }
    }

    private void setCurrStatu() {
        if (isShoppCardNormal) {
            mDeleteTv.setVisibility(View.GONE);
            mTotalRl.setVisibility(View.VISIBLE);
        } else {
            mDeleteTv.setVisibility(View.VISIBLE);
            mTotalRl.setVisibility(View.GONE);
        }
    }

    /**
     * Select-all shows as on only if every checkout tick is set, so an empty cart also counts as
     * all selected.
     */
    private void setAllSelectStatu() {
        if (isShoppCardNormal) {
            boolean allSelected = true;
            for (int i = 0; i < mSelects.size(); i++) {
                if (!mSelects.get(i)) {
                    allSelected = false;
                }
            }
            isSelect = allSelected;
            setSelectImg();
        }
    }

    private void setTotal() {
        if (isShoppCardNormal) {
            mTotal = 0;
            for (int i = 0; i < mSelects.size(); i++) {
                if (mSelects.get(i)) {
                    // For example, a ticked item with price 250 and count 10 adds 2500; the raw
                    // sum is passed to PriceUtil.except100 for display.
                    mTotal += mList.get(i).getGprice() * mList.get(i).getGnums();
                }
            }
            mTotalTv.setText(PriceUtil.except100(mTotal));
        }
    }

    private void setSelectImg() {
        if (isSelect) {
            mSelectImg.setBackgroundResource(R.mipmap.ic_pay_select);
        } else {
            mSelectImg.setBackgroundResource(R.drawable.bg_circel_gray);
        }
    }

    /**
     * Flips select-all and copies it to every checkout tick; the click handler then recomputes the
     * total.
     */
    private void clickAllSelect() {
        isSelect = !isSelect;
        setSelectImg();
        setSelects();
        setListView();

    }

    /**
     * 删除
     */
    private void deleteCard() {
        // For example, ticks on items with ids 3 and 7 build "3,7,", and the trailing comma is cut
        // below to give "3,7".
        if (!isShoppCardNormal) {
            mDelId = "";
            for (int i = 0; i < mDelSelects.size(); i++) {
                if (mDelSelects.get(i)) {
                    mDelId += mList.get(i).getId() + ",";
                }
            }
        }
        // If nothing is ticked, the id string stays empty and no request is sent.
        if (!TextUtils.isEmpty(mDelId)) {
            mDelId = mDelId.substring(0, mDelId.length() - 1);
            LoadDialog.show(mContext);
            request(702);
        }
    }

    /**
     * 购买
     */
    private void settlement() {
        // Gathers the ticked items in list order; ArrayList is Serializable, so the cast holds for
        // the "goods" extra.
        if (isShoppCardNormal) {
            mSelectList.clear();
            for (int i = 0; i < mSelects.size(); i++) {
                if (mSelects.get(i)) {
                    mSelectList.add(mList.get(i));
                }
            }
        }
        // Nothing opens when no item is ticked.
        if (mSelectList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("goods", (Serializable) mSelectList);
            startAct(ConfirmOrderAct.class, bundle);
        }

    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 701:
                // The page is read here, so pull-up, pull-down and refreshData only need to change
                // mPageNum.
                mReq.setPage(mPageNum);
                return action.shoppingCardList(mReq);
            case 702:
                return action.delShoppingCard(new DelShopCarReq(mSessionId, mDelId));
            case 704:
                // Sends the count that was already changed on the item at mPosition.
                UpdateCartReq req = new UpdateCartReq(mSessionId, mList.get(mPosition).getId(), mList.get(mPosition).getGnums());
                return action.updateCart(req);
            default:
                return super.doInBackground(requestCode, id);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        // Stops the pull indicator whichever request finished.
        mPtrListView.onRefreshComplete();
        switch (requestCode) {
            case 701:
                ShopCardListResp resp = (ShopCardListResp) result;
                // Page 1 replaces the list and later pages append to it; a code other than 1000
                // adds nothing.
                if (mPageNum == 1) {
                    mList.clear();
                }
                if (resp.getCode() == 1000) {
                    mList.addAll(resp.getData());
                }
                // Every load clears all ticks and select-all, so the total drops to 0 and no tick
                // is left pointing at a shifted row.
                isSelect = false;
                setSelectImg();
                setData();
                setTotal();
                setListView();
                break;
            case 702:
                Response response = (Response) result;
                if (response.getCode() == 1000) {
                    // After a delete, the whole list is reloaded from page 1 instead of rows being
                    // removed locally.
                    mPageNum = 1;
                    request(701);
                }
                break;
            case 704:
                Response updataCart = (Response) result;
                // A rejected update puts back the count saved before the change, whichever
                // direction it went.
                if (updataCart.getCode() != 1000) {
                    if (isAdd) {
                        mList.get(mPosition).setGnums(mStartNum);
                    } else {
                        mList.get(mPosition).setGnums(mStartNum);
                    }
                    setListView();
                    setTotal();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        mPtrListView.onRefreshComplete();
        // a failed pull-up is asked for again by the next one
        if (requestCode == 701 && mPageNum > 1) {
            mPageNum--;
        }
        // only a failed quantity update has a count to roll back
        if (requestCode == 704) {
            if (isAdd) {
                mList.get(mPosition).setGnums(mStartNum);
            } else {
                mList.get(mPosition).setGnums(mStartNum);
            }
            // Redraws the rows and the total with the restored count.
            setListView();
            setTotal();
        }
        super.onFailure(requestCode, state, result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances the page before loading; onSuccess appends the result because the page is no
        // longer 1.
        mPageNum++;
        request(701);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // all_select_ll toggles every checkout tick, delete_tv removes the delete-ticked items,
        // and settlement_tv opens the order screen with the checkout-ticked items.
        switch (v.getId()) {
            case R.id.all_select_ll:
                clickAllSelect();
                setTotal();
                break;
            case R.id.delete_tv:
                deleteCard();
                break;
            case R.id.settlement_tv:
                settlement();
                break;
            default:
                break;
        }
    }
}
