/*
 * One page of the coupon list, showing coupons of a single status and handling that page's part of
 * edit mode. The status comes from the fragment arguments set by newInstance and becomes the
 * status field of the list request (code 405). The host CouponAct switches edit mode through
 * onCouponState and asks for deletion through onDelete, while ticks live in mSelect with one
 * Boolean per list row. Deleting joins the ticked coupon ids, sends request 406 and, on success,
 * clears the ticks and reloads the list.
 */
package com.mivilia.yicm.modular.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseListViewFra;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.mine.CouponListReq;
import com.mivilia.yicm.server.request.mine.DelCouponReq;
import com.mivilia.yicm.server.response.mine.CouponListResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.utils.SharePreUtils;
import com.joanzapata.android.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/** 优惠卷子项*/
public class CouponFra extends BaseListViewFra<CouponListResp.Data, CouponListReq>
        implements CouponAct.OnCouponStateListener {
    private static final String TYPE = "type";
    /**
     * Used when the fragment has no arguments; otherwise replaced in onCreate.
     */
    private String mType = TYPE_1;//默认是未使用
    public static final String TYPE_1 = "type_1";//未使用
    public static final String TYPE_2 = "type_2";//已使用
    public static final String TYPE_3 = "type_3";//已过期

    public static Fragment newInstance(String type) {
        Fragment fragment = new CouponFra();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the status chosen in newInstance, then registers with the host; the cast means
        // this fragment only works inside CouponAct.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString(TYPE);
        }
        ((CouponAct)getActivity()).setOnCouponStateListener(this);
    }

    @Override
    public void setList( final List<CouponListResp.Data> list) {
    }

    @Override
    public int getListReqCode() {
        return 405;
    }

    @Override
    public CouponListReq getListReqParam() {
        final CouponListReq req = new CouponListReq();
        // Maps TYPE_1, TYPE_2 and TYPE_3 to request status "1", "2" and "3"; any other type leaves
        // the status unset.
        if (mType.equals(TYPE_1)) {//未使用
            req.setStatus("1");
        } else if (mType.equals(TYPE_2)) {//已使用
            req.setStatus("2");
        } else if (mType.equals(TYPE_3)){//已过期
            req.setStatus("3");
        }
        req.setSessionid(SharePreUtils.getInstance().getString("sessionid"));
        return req;
    }
    @Override
    public int getItemLayoutId() {
        return R.layout.item_mine_coupon;
    }

    @Override
    public void adapterConvert(BaseAdapterHelper helper, final CouponListResp.Data item) {
        final int position = helper.getPosition();
        // The tick image only shows in edit mode.
        helper.setVisible(R.id.select_img, !isNormalState);
        final ImageView selectImg = helper.getView(R.id.select_img);
        final ImageView statusImg = helper.getView(R.id.status_img);
        // price_tv and fee_tv both show yfee through PriceUtil.except100, and req_tv shows req the
        // same way.
        helper.setText(R.id.price_tv, PriceUtil.except100(item.getYfee()))
                .setText(R.id.start_time_tv, item.getStarttime())
                .setText(R.id.end_time_tv, item.getEndtime())
                .setText(R.id.fee_tv, PriceUtil.except100(item.getYfee()))
                .setText(R.id.req_tv, PriceUtil.except100(item.getReq()));
        // mSelect is rebuilt by onCouponState with one entry per list item whenever the mode
        // changes, and kept to one entry per item as rows load (onSuccess).
        if (!isNormalState) {
            if (mSelect.get(position)){
                selectImg.setImageResource(R.drawable.bg_circel_yellow);
            } else {
                selectImg.setImageResource(R.drawable.bg_circel_gray);
            }
        }
        // The click flips this row's tick and redraws the whole list so its image changes;
        // position is captured for each row as it is bound.
        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelect.set(position, !mSelect.get(position));
                setListView();
            }
        });
        // The status icon follows the page type, and only the not-used page shows the use label.
        if(mType.equals(TYPE_1)) {//未使用
            statusImg.setImageResource(R.mipmap.ic_coupon_available);
            helper.setVisible(R.id.use_tv, true);
        } else if (mType.equals(TYPE_2)) {//已使用
            statusImg.setImageResource(R.mipmap.ic_coupon_used);
            helper.setVisible(R.id.use_tv, false);
        } else if (mType.equals(TYPE_3)) {//已过期
            statusImg.setImageResource(R.mipmap.ic_coupon_unavailable);
            helper.setVisible(R.id.use_tv, false);
        }
    }

    @Override
    public void onClickItem(int position) {

    }

    // 处理优惠卷编辑
    private List<Boolean> mSelect = new ArrayList<>();
    /**
     * This page's copy of the host's edit state, changed only through onCouponState; when true the
     * tick images are hidden.
     */
    private boolean isNormalState = true;
    /**
     * Comma-joined ids built by onDelete and read by doInBackground when request 406 runs.
     */
    private String mCid = "";
    @Override
    public void onCouponState(boolean isNormalState) {
        this.isNormalState = isNormalState;
        // Every mode change, either way, starts with no ticks: one false per row currently in the
        // list.
        mSelect.clear();
        for (int i = 0; i < getList().size(); i++) {
            mSelect.add(false);
        }
        setListView();
    }

    @Override
    public void onDelete() {
        mCid = "";
        // Collects ids of ticked rows in list order with a comma between each; for example ticks
        // on rows 0 and 2 with ids 7 and 9 give "7,9".
        for ( int i = 0; i < mSelect.size(); i++) {
            if (mSelect.get(i)) {//选中
                if (!TextUtils.isEmpty(mCid)) {
                    mCid +=",";
                }
                mCid += getList().get(i).getCid();
            }
        }
        // Nothing ticked means no request, only a prompt to pick coupons.
        if (!TextUtils.isEmpty(mCid)) {
            LoadDialog.show(mContext);
            request(406);
        } else {
            NToast.shortToast(mContext, "请选择需要删除的优惠券");
        }

    }

    @Override
    public Object doInBackground(final int requestCode, final String id) throws HttpException {
        switch (requestCode){
            case 406:// 删除
                // Sends the session id together with the joined id string built by onDelete.
                return action.delCoupons(new DelCouponReq(SharePreUtils.getInstance()
                        .getString("sessionid"), mCid));
            default:
                return super.doInBackground(requestCode, id);
        }
    }
    @Override
    public void onSuccess(final int requestCode, final Object result) {
        switch (requestCode) {
            case 406:
                onCouponState(isNormalState); // drops the ticks, which would fall on the rows moving up
                // Reloads the list so deleted coupons disappear.
                refreshData();
                break;
            default:
                // Lets the base class handle list results such as request 405 before the ticks are
                // resized to match.
                super.onSuccess(requestCode, result);
                // Rows loaded or paged in after the mode changed come in unticked, and rows gone
                // take their ticks with them.
                while (mSelect.size() < getList().size()) {
                    mSelect.add(false);
                }
                while (mSelect.size() > getList().size()) {
                    mSelect.remove(mSelect.size() - 1);
                }
                break;
        }
    }
}
