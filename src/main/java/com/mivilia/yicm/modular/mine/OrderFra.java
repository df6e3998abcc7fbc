/*
 * Lists the signed-in user's orders for one status tab, gives each row the buttons that fit its
 * status, and runs cancel, confirm-receipt, refund and payment actions. newInstance stores the tab
 * type, onCreate reads it with the session id and registers on EventBus, and getListReqParam turns
 * the type into the list's status filter. A row button stores its order id in mOrderId and then
 * opens a dialog whose confirm calls request(code); doInBackground builds the request from
 * mOrderId, mSessionId and mPayIndex, and onSuccess handles the reply. Successful actions post
 * RefreshOrderEvent, which onMoonEvent receives to dismiss the pay dialog and reload the list.
 * Alipay runs on a worker thread and reports back through mHandler.
 */
package com.mivilia.yicm.modular.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.YicmApplication;
import com.mivilia.yicm.base.BaseListViewFra;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.NoticeDialog;
import com.mivilia.yicm.dialog.PayDialog;
import com.mivilia.yicm.modular.test.PayResult;
import com.mivilia.yicm.server.event.RefreshOrderEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.LoadMoreReq;
import com.mivilia.yicm.server.request.mine.CouponListReq;
import com.mivilia.yicm.server.request.mine.OrderReq;
import com.mivilia.yicm.server.request.shopcard.OtherPayReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.mine.OrderListResp;
import com.mivilia.yicm.server.response.shopcard.OtherPayResp;
import com.mivilia.yicm.server.response.shopcard.WeChatPayResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.utils.SharePreUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:订单列表
 *
 */

public class OrderFra extends BaseListViewFra<OrderListResp.Data, LoadMoreReq> {
    /**
     * Message code that aliyPay puts in msg.what and that handleMessage checks for.
     */
    private static final int ALIPAY = 1;

    /**
     * Argument key that newInstance writes the tab type under and onCreate reads back.
     */
    public static final String TYPE = "type";

    /**
     * Tab types, which getListReqParam maps to the status filters "10", "0", "1" and "2" in this
     * order.
     */
    public static final String TYPE_1 = "type_1";
    public static final String TYPE_2 = "type_2";
    public static final String TYPE_3 = "type_3";
    public static final String TYPE_4 = "type_4";

    /**
     * Stays TYPE_1 only when the fragment was created with no arguments bundle.
     */
    private String mType = TYPE_1;
    /**
     * Read once in onCreate and used for every action request built in doInBackground.
     */
    private String mSessionId;
    private NoticeDialog mCancelDialog;
    private NoticeDialog mConfirmDialog;
    private NoticeDialog mRefundDialog;
    /**
     * Order the next cancel, confirm, refund or pay request acts on. Row listeners set it just
     * before a dialog opens, so the last row clicked decides the target.
     */
    private String mOrderId;
    private PayDialog mPayDialog;
    /**
     * Payment method picked in PayDialog: 1 sends request 705 (Alipay order string) and 2 sends
     * 706 (WeChat parameters). The value is also passed inside OtherPayReq.
     */
    private int mPayIndex = 1;
    /**
     * Alipay order string taken from a successful 705 reply and handed to payV2.
     */
    private String mOrderInfo;

    /**
     * Builds the fragment with the tab type in its arguments, so the type is restored by onCreate
     * when the fragment is recreated.
     */
    public static Fragment newInstance(String type){
        Fragment fragment = new OrderFra();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if(bundle != null){
            this.mType = bundle.getString(TYPE);
        }
        this.mSessionId = SharePreUtils.getInstance().getString("sessionid");
        initEvent();
    }

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        initNoticeDialog();
    }

    private void initEvent() {
        EventBus.getDefault().register(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RefreshOrderEvent event){
        if(mPayDialog != null && mPayDialog.isShowing()) mPayDialog.dismissDialog();
        refreshData();
    }

    private void initNoticeDialog() {
        // Each dialog shows the loading overlay and fires one request code; doInBackground maps
        // 412 to cancel, 415 to confirm receipt and 416 to refund. onSuccess dismisses the
        // overlay.
        this.mCancelDialog = new NoticeDialog.Builder(getContext(), "确定取消订单？", true, new NoticeDialog.Onclick() {
            @Override
            public void confirm() {
                LoadDialog.show(mContext);
                request(412);
            }
        }).create();
        this.mConfirmDialog = new NoticeDialog.Builder(getContext(), "确定收货？", true, new NoticeDialog.Onclick() {
            @Override
            public void confirm() {
                LoadDialog.show(mContext);
                request(415);
            }
        }).create();
        this.mRefundDialog = new NoticeDialog.Builder(mContext, "确定申请退款？", true, new NoticeDialog.Onclick() {
            @Override
            public void confirm() {
                LoadDialog.show(mContext);
                request(416);
            }
        }).create();
    }
    /**
     * A new PayDialog is built on every call with the order's total zfee, and the listener below
     * is attached to that new instance.
     */
    private void showPayDialog(int zfee) {
        this.mPayDialog = new PayDialog(mContext, zfee);
        this.mPayDialog.setOnPyaClickListener(new PayDialog.OnPyaClickListener() {
            @Override
            public void onComfirm(int payIndex) {
                mPayIndex = payIndex;
                // Cleared before each attempt so that, if a 705 reply carries no data, aliyPay
                // stops at its empty check instead of reusing the previous order's string.
                mOrderInfo = "";
                LoadDialog.show(mContext);
                switch (mPayIndex){
                    case 1:
                        request(705);
                        break;
                    case 2:
                        request(706);
                        break;
                }
            }
        });
        this.mPayDialog.show();
    }

    @Override
    public void setList(List<OrderListResp.Data> list) {

    }

    @Override
    public int getListReqCode() {
        // List request code; doInBackground has no case for it, so it reaches the base class
        // through the default branch.
        return 411;
    }

    @Override
    public LoadMoreReq getListReqParam() {
        // For example, TYPE_2 sends status "0", which matches the rows that adapterConvert labels
        // as awaiting payment. A type outside TYPE_1 to TYPE_4 leaves the status unset.
        CouponListReq req = new CouponListReq();
        if(mType.equals(TYPE_1)){
            req.setStatus("10");
        }else if(mType.equals(TYPE_2)){
            req.setStatus("0");
        }else if(mType.equals(TYPE_3)){
            req.setStatus("1");
        }else if(mType.equals(TYPE_4)){
            req.setStatus("2");
        }
        // Reads the session id afresh for every list load, unlike the action requests, which use
        // mSessionId.
        req.setSessionid(SharePreUtils.getInstance().getString("sessionid"));
        return req;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_mine_my_order;
    }

    @Override
    public void adapterConvert(BaseAdapterHelper helper, final OrderListResp.Data item) {
        // Listeners capture this position and read the entry through getList() again when clicked,
        // not when bound.
        final int position = helper.getPosition();
        helper.setText(R.id.order_num_tv, item.getOrdernum())
                .setText(R.id.goods_count_tv, String.valueOf(item.getZnums()))
                .setText(R.id.price_tv, PriceUtil.except100(item.getZfee()));
        // Status picks the visibility, text and listener of left_tv and right_tv: "0" cancel and
        // pay, "1" refund only, "2" logistics and confirm, "3" a listener-free rebuy button, "5"
        // no buttons.
        String status = item.getStatus();
        if(status.equals("0")){
            helper.setText(R.id.status_tv, "等待买家付款")
                    .setVisible(R.id.left_tv, true)
                    .setVisible(R.id.right_tv, true)
                    .setText(R.id.left_tv, "取消订单")
                    .setText(R.id.right_tv, "付款")
                    .setOnClickListener(R.id.left_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOrderId = getList().get(position).getOrderid();
                    mCancelDialog.show();
                }
            }).setOnClickListener(R.id.right_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null entry at the clicked position shows an error toast instead of opening
                    // the pay dialog.
                    if(getList().get(position) == null){
                        NToast.shortToast(mContext, "信息错误");
                    }else {
                        mOrderId = getList().get(position).getOrderid();
                        showPayDialog(getList().get(position).getZfee());
                    }
                }
            });
        }else if(status.equals("1")){
            helper.setText(R.id.status_tv, "等待卖家发货")
                    .setVisible(R.id.left_tv, true)
                    .setVisible(R.id.right_tv, false)
                    .setText(R.id.left_tv, "退款")
                    .setOnClickListener(R.id.left_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOrderId = getList().get(position).getOrderid();
                            mRefundDialog.show();
                        }
                    });
        }else if(status.equals("2")){
            helper.setText(R.id.status_tv, "待收货")
                    .setVisible(R.id.left_tv, true)
                    .setVisible(R.id.right_tv, true)
                    .setText(R.id.left_tv, "查看物流")
                    .setOnClickListener(R.id.left_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOrderId = getList().get(position).getOrderid();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", mOrderId);
                    // Opens logistics for the order directly, with no server request from this
                    // fragment.
                    startAct(ViewLogisticsAct.class, bundle);
                }
            }).setText(R.id.right_tv, "确认收货")
                    .setOnClickListener(R.id.right_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOrderId = getList().get(position).getOrderid();
                    mConfirmDialog.show();
                }
            });
        }else if(status.equals("3")){
            // No action of its own: the listener a recycled row kept from another status is dropped.
            helper.setText(R.id.status_tv, "订单已完成")
                    .setVisible(R.id.left_tv, false)
                    .setVisible(R.id.right_tv, true)
                    .setText(R.id.right_tv, "再次购买")
                    .setOnClickListener(R.id.right_tv, null);
        }else if(status.equals("5")){
            helper.setText(R.id.status_tv, "订单已取消")
                    .setVisible(R.id.left_tv, false)
                    .setVisible(R.id.right_tv, false);
        }
        // The goods block is rebuilt on every bind from the item's goods list.
        LinearLayout ll = helper.getView(R.id.goods_ll);
        setItem(ll, item.getGoods());
    }

    private void setItem(LinearLayout ll, List<OrderListResp.Goods> list) {
        // Rows are reused, so the old goods views must be removed first; otherwise the previous
        // order's goods would stay above the new ones.
        ll.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            OrderListResp.Goods goods = list.get(i);
            // One inflated view per goods item, with no parent given, then added to ll below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_shopcar_confirm_order,null);
            ImageView img = view.findViewById(R.id.img);
            TextView nameTv = view.findViewById(R.id.title_tv);
            TextView specificationsTv = view.findViewById(R.id.specifications_tv);
            TextView priceTv = view.findViewById(R.id.price_tv);
            TextView numTv = view.findViewById(R.id.num_tv);

            Glide.with(mContext).load(goods.getGimg()).into(img);
            nameTv.setText(goods.getGname());
            specificationsTv.setText(goods.getGmodel());
            priceTv.setText(PriceUtil.except100(goods.getGprice()));
            numTv.setText(String.valueOf(goods.getGnums()));
            ll.addView(view);
        }
    }

    @Override
    public void onClickItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", getList().get(position).getOrderid());
        startAct(OrderDetailsAct.class, bundle);
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object obj;
        switch (requestCode){
            case 412:
                obj = action.cancleOrder(new OrderReq(mSessionId, mOrderId));
                break;
            case 415:
                obj = action.confirmOrder(new OrderReq(mSessionId, mOrderId));
                break;
            case 416:
                obj = action.refundApply(new OrderReq(mSessionId, mOrderId));
                break;
            case 705:
                obj = action.pay(new OtherPayReq(mSessionId, mOrderId, mPayIndex));
                break;
            case 706:
                obj = action.wechatPay(new OtherPayReq(mSessionId, mOrderId, mPayIndex));
                break;
                default:
                    obj = super.doInBackground(requestCode, id);
        }
        return obj;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode){
            case 412:
            case 415:
                LoadDialog.dismiss(mContext);
                Response confirmResp = (Response) result;
                if(confirmResp.getCode() == 1000){
                    NToast.shortToast(mContext, requestCode == 412 ? "取消订单成功" : "确认收货成功");
                    EventBus.getDefault().post(new RefreshOrderEvent());
                }else {
                    NToast.shortToast(mContext, confirmResp.getMsg());
                }
                break;
            case 416:
                LoadDialog.dismiss(mContext);
                Response response = (Response) result;
                if(response.getCode() == 1000){
                    NToast.shortToast(mContext, "申请退货成功");
                    EventBus.getDefault().post(new RefreshOrderEvent());
                }else {
                    NToast.shortToast(mContext, response.getMsg());
                }
                break;
            case 705:
                LoadDialog.dismiss(mContext);
                OtherPayResp otherPayResp = (OtherPayResp) result;
                if(otherPayResp.getCode() == 1000){
                    // Stores the order string before aliyPay, which reads it again on its worker
                    // thread.
                    mOrderInfo = otherPayResp.getData();
                    aliyPay();
                }else {
                    NToast.shortToast(mContext, otherPayResp.getMsg());
                }
                break;
            case 706:
                LoadDialog.dismiss(mContext);
                WeChatPayResp weChatPayResp = (WeChatPayResp) result;
                if(weChatPayResp.getCode() == 1000){
                    weChatPay(weChatPayResp.getData());
                }else {
                    NToast.shortToast(mContext, weChatPayResp.getMsg());
                }
                break;
                default:
                    super.onSuccess(requestCode, result);
                    break;
        }
    }
    /**
     * Fills the WeChat PayReq from the server-supplied fields, with a fixed packageValue of
     * "Sign=WXPay" and the timestamp converted to text. It is sent through the application-wide
     * IWXAPI; the list is not refreshed here.
     */
    private void weChatPay(WeChatPayResp.Data data) {
        if(data == null){
            NToast.shortToast(mContext,"订单信息错误");
            return;
        }
        PayReq request = new PayReq();
        request.appId = data.getAppid();
        request.partnerId = data.getPartnerid();
        request.prepayId= data.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr= data.getNoncestr();
        request.timeStamp= String.valueOf(data.getTimestamp());
        request.sign= data.getSign();
        YicmApplication.getInstance().getIWXAPI().sendReq(request);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        NToast.shortToast(mContext, "支付成功");
                        // request(413) has no case in this class's doInBackground, so the base
                        // class handles it; the refresh event is posted right after.
                        request(413);
                        EventBus.getDefault().post(new RefreshOrderEvent());
                    } else {
                        // Any other status only shows a failure toast; the pay dialog stays open
                        // and the list is not reloaded.
                        NToast.shortToast(mContext,"支付失败");
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stops early when mOrderInfo is empty, for example after a 705 reply without data.
     */
    private void aliyPay() {
        if(TextUtils.isEmpty(mOrderInfo)){
            NToast.shortToast(mContext,"订单信息错误");
            return;
        }
        // 支付在子线程中执行，结果通过 mHandler 回到主线程
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask is bound to the hosting activity. payV2 returns a result map only when
                // the payment flow ends, which is why it runs outside the main thread.
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(mOrderInfo,true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = ALIPAY;
                msg.obj = result;
                // The result goes back through mHandler, because toasts, request() and the
                // EventBus post are made in handleMessage and not on this thread.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
