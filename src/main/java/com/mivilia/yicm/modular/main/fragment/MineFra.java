/*
 * Shows the signed-in user's profile page (avatar, nickname, gender, coupon count, referral code
 * and three order-count badges) and sends taps to the matching screens or dialogs. Every refresh
 * is request(400). doInBackground turns it into a user-info call using the saved session id, and
 * onSuccess takes the reply. The reply goes through keepData, which saves profile fields to
 * SharePreUtils, and then setView, which reads them back and draws the badges from mData.
 * Refreshes start on first and later visibility and on EditInfoEvent or RefreshOrderEvent.
 * EventBus registration happens in initViewsAndEvents and is undone in destroyViewAndThing.
 */
package com.mivilia.yicm.modular.main.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseFragment;
import com.mivilia.yicm.dialog.CustomServiceDialog;
import com.mivilia.yicm.dialog.RecoGiftDialog;
import com.mivilia.yicm.modular.mine.CouponAct;
import com.mivilia.yicm.modular.mine.InvoiceManageAct;
import com.mivilia.yicm.modular.mine.MessageAreaAct;
import com.mivilia.yicm.modular.mine.ModifyDataAct;
import com.mivilia.yicm.modular.mine.MyOrderAct;
import com.mivilia.yicm.modular.mine.QualManageAct;
import com.mivilia.yicm.modular.mine.ReceAddress2Act;
import com.mivilia.yicm.modular.mine.SettingAct;
import com.mivilia.yicm.server.event.EditInfoEvent;
import com.mivilia.yicm.server.event.RefreshOrderEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFra extends BaseFragment implements View.OnClickListener {

    private CircleImageView mHeadCimg;
    private ImageView mGenderImg;
    private TextView mNicknameTv;
    private TextView mCouponNumTv;
    private TextView mRecoCodeTv;
    private TextView mCopyTv;
    private TextView mPendingPaymentNumTv;
    private TextView mPendingDeliveryNumTv;
    private TextView mGoodsReceivedNumTv;

    /**
     * Payload of the last successful user-info reply. It is null before the first one, or when a
     * successful reply carried no data. The copy and address taps check it for null; the
     * edit-profile tap passes it on as it is.
     */
    private UserInfoResp.Data mData;

    @Override
    protected void onFirstUserVisible() {
        // Request code 400 is the user-info call; doInBackground and onSuccess key on it.
        request(400);
    }

    @Override
    protected void onUserVisible() {
        // Reloads on every return to the fragment, so counts and profile stay current; a load that
        // failed or was refused is asked for again here, not at once.
        request(400);

    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_main_mine;
    }

    /**
     * The view lookups here must run before any reply arrives, because keepData and setView write
     * into these fields.
     */
    @Override
    protected void initViewsAndEvents() {
        mHeadCimg = (CircleImageView) findViewById(R.id.head_cimg);
        mNicknameTv = (TextView) findViewById(R.id.nickname_tv);
        mCouponNumTv = (TextView) findViewById(R.id.coupon_num_tv);
        mRecoCodeTv = (TextView) findViewById(R.id.reco_code_tv);
        mCopyTv = (TextView) findViewById(R.id.copy_tv);
        mPendingPaymentNumTv = (TextView) findViewById(R.id.pending_payment_num_tv);
        mPendingDeliveryNumTv = (TextView) findViewById(R.id.pending_delivery_num_tv);
        mGoodsReceivedNumTv = (TextView) findViewById(R.id.goods_received_num_tv);
        mGenderImg = (ImageView) findViewById(R.id.gender_img);

        mCopyTv.setOnClickListener(this);
        findViewById(R.id.modify_data_ll).setOnClickListener(this);
        findViewById(R.id.setting_img).setOnClickListener(this);
        findViewById(R.id.coupon_ll).setOnClickListener(this);
        findViewById(R.id.reco_courtesy_ll).setOnClickListener(this);
        findViewById(R.id.all_order_ll).setOnClickListener(this);
        findViewById(R.id.pending_payment_rl).setOnClickListener(this);
        findViewById(R.id.pending_delivery_rl).setOnClickListener(this);
        findViewById(R.id.goods_received_rl).setOnClickListener(this);
        findViewById(R.id.customer_service_ll).setOnClickListener(this);
        findViewById(R.id.rece_address_ll).setOnClickListener(this);
        findViewById(R.id.qual_manage_ll).setOnClickListener(this);
        findViewById(R.id.invoice_manage_ll).setOnClickListener(this);
        findViewById(R.id.message_area_ll).setOnClickListener(this);

        // Registering here pairs with the unregister in destroyViewAndThing, so the event handlers
        // only fire while the views exist.
        initEvent();
    }

    private void initEvent() {
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread whichever thread posted it, so the
     * reload and later view updates start from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EditInfoEvent event) {
        //更新订单数量
        request(400);
    }

    /**
     * Same reload path as the profile-edit event, which keeps the three order badges in step after
     * an order changes elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RefreshOrderEvent event) {
        //更新订单数量
        request(400);
    }

    /**
     * Avatar, nickname, coupon count and gender come from preferences, not from mData, so they
     * show whatever keepData last saved. Only the order badges read mData; when it is null they
     * keep their current state.
     */
    private void setView() {
        Glide.with(mContext).load(SharePreUtils.getInstance().getString("avatar")).into(mHeadCimg);
        mNicknameTv.setText(SharePreUtils.getInstance().getString("nickname"));
        mCouponNumTv.setText(String.valueOf(SharePreUtils.getInstance().getInt("coupon")));
        // A stored value of 1 shows the male icon; any other stored value shows the female one.
        if (SharePreUtils.getInstance().getInt("sex")== 1) {
            Glide.with(mContext).load(R.mipmap.ic_male).into(mGenderImg);
        } else {
            Glide.with(mContext).load(R.mipmap.ic_female).into(mGenderImg);
        }

        if (mData != null) {
            int order0 = mData.getOrder0();
            int order1 = mData.getOrder1();
            int order2 = mData.getOrder2();

            // Each badge hides at zero and otherwise shows the count. For example, order0 = 3
            // shows "3" on pending payment, and order0 = 0 removes the badge.
            if (order0 == 0) {
                mPendingPaymentNumTv.setVisibility(View.GONE);
            } else {
                mPendingPaymentNumTv.setVisibility(View.VISIBLE);
                mPendingPaymentNumTv.setText(String.valueOf(order0));
            }
            if (order1 == 0) {
                mPendingDeliveryNumTv.setVisibility(View.GONE);
            } else {
                mPendingDeliveryNumTv.setVisibility(View.VISIBLE);
                mPendingDeliveryNumTv.setText(String.valueOf(order1));
            }
            if (order2 == 0) {
                mGoodsReceivedNumTv.setVisibility(View.GONE);
            } else {
                mGoodsReceivedNumTv.setVisibility(View.VISIBLE);
                mGoodsReceivedNumTv.setText(String.valueOf(order2));
            }
        }
    }

    @Override
    protected void destroyViewAndThing() {
        // Pairs with the register in initEvent; without it the bus would keep calling this
        // fragment after its views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Code 400 is the only case handled here. It builds the request from the saved session id,
        // and any other code goes to the base class.
        switch (requestCode) {
            case 400:
                return action.getUserInfo(new Sessionid(SharePreUtils.getInstance().getString("sessionid")));

        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 400:
                UserInfoResp resp = (UserInfoResp) result;
                // Only codes 1000 and 1200 count as success. Any other code, such as an expired
                // session, shows the server's message.
                if (resp.getCode() == 1000 || resp.getCode() == 1200) {
                    // This is assigned before the null check, so a success reply with no data
                    // clears mData. Copy and address taps then do nothing until a later load
                    // brings data.
                    mData = resp.getData();
                    if (mData != null) {
                        // keepData must run first because setView reads back the preference values
                        // it writes.
                        keepData();
                        setView();
                    }
                } else {
                    NToast.shortToast(mContext, resp.getMsg());
                }
                break;
        }
    }

    /**
     * Saves the profile fields for setView and other readers. The phone is stored but not shown on
     * this page. It also sets the referral code text and the copy button directly, since those
     * don't go through preferences.
     */
    private void keepData() {
        SharePreUtils.getInstance().putString("avatar", mData.getAvatar());
        SharePreUtils.getInstance().putString("nickname", mData.getName());
        SharePreUtils.getInstance().putString("phone", mData.getPhone());
        SharePreUtils.getInstance().putInt("coupon", mData.getCoupons());
        SharePreUtils.getInstance().putInt("sex", mData.getSex());
        mRecoCodeTv.setText(mData.getTj_code());
        // Status 1 shows the copy button; any other status hides it, so the referral code can be
        // seen but not copied.
        if (mData.getStatus() == 1) {
            mCopyTv.setVisibility(View.VISIBLE);
        } else {
            mCopyTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_tv:
                // This copies only when a loaded payload has a non-empty referral code; otherwise
                // the tap does nothing and shows no toast.
                if (mData != null && !TextUtils.isEmpty(mData.getTj_code())) {
                    ClipboardManager mCM = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is null; only the code text goes onto the clipboard.
                    ClipData mClipData = ClipData.newPlainText(null, mData.getTj_code());
                    mCM.setPrimaryClip(mClipData);
                    NToast.shortToast(mContext, "已复制到剪切板");
                }
                break;
            case R.id.modify_data_ll:
                // mData is passed even when it is null, so ModifyDataAct may receive no user info
                // under "userInfo".
                Bundle bundle = new Bundle();
                bundle.putSerializable("userInfo", mData);
                startAct(ModifyDataAct.class, bundle);
                break;
            case R.id.setting_img:
                startAct(SettingAct.class);
                break;
            case R.id.coupon_ll:
                startAct(CouponAct.class);
                break;
            case R.id.reco_courtesy_ll:
                RecoGiftDialog recoGiftDialog = new RecoGiftDialog(mContext);
                recoGiftDialog.show();
                break;
            case R.id.all_order_ll:
                Bundle bundle1 = new Bundle();
                // MyOrderAct.TYPE picks the starting tab: 0 for all orders, then 1, 2 and 3 for
                // the pending-payment, pending-delivery and goods-received rows below.
                bundle1.putInt(MyOrderAct.TYPE, 0);
                startAct(MyOrderAct.class, bundle1);
                break;
            case R.id.pending_payment_rl:
                Bundle bundle2 = new Bundle();
                bundle2.putInt(MyOrderAct.TYPE, 1);
                startAct(MyOrderAct.class, bundle2);
                break;
            case R.id.pending_delivery_rl:
                Bundle bundle3 = new Bundle();
                bundle3.putInt(MyOrderAct.TYPE, 2);
                startAct(MyOrderAct.class, bundle3);
                break;
            case R.id.goods_received_rl:
                Bundle bundle4 = new Bundle();
                bundle4.putInt(MyOrderAct.TYPE, 3);
                startAct(MyOrderAct.class, bundle4);
                break;
            case R.id.message_area_ll:
                startAct(MessageAreaAct.class);
                break;

            case R.id.customer_service_ll:
                // The service dialog is built and shown on each tap; this fragment keeps no
                // reference to it.
                CustomServiceDialog dialog = new CustomServiceDialog.Builder(mContext).create();
                dialog.show();
                break;
            case R.id.rece_address_ll:
                // The address screen opens only once user info has loaded, and receives it under
                // "info".
                if (mData != null) {
                    Bundle infoBundle = new Bundle();
                    infoBundle.putSerializable("info", mData);
                    startAct(ReceAddress2Act.class, infoBundle);
                }
                break;
            case R.id.qual_manage_ll:
                startAct(QualManageAct.class);
                break;
            case R.id.invoice_manage_ll:
                startAct(InvoiceManageAct.class);
                break;

        }
    }
}
