/*
 * Shows one order's details fetched by its id, and lets the user cancel, request a refund, confirm
 * receipt, view logistics, or pay with Alipay or WeChat. initView registers with EventBus, and
 * initData reads the intent extras and sends request 413. Each numeric request id is mapped to a
 * server call in doInBackground and handled by id in onSuccess. Successful order actions and
 * Alipay code "9000" post a RefreshOrderEvent, which onMoonEvent also receives, so the order is
 * reloaded. The order's status string sets the labels of the two bottom buttons, and the click
 * handlers branch on that same status.
 */
package com.mivilia.yicm.modular.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.NoticeDialog;
import com.mivilia.yicm.dialog.PayDialog;
import com.mivilia.yicm.modular.test.PayResult;
import com.mivilia.yicm.server.event.RefreshOrderEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.mine.OrderReq;
import com.mivilia.yicm.server.request.shopcard.OtherPayReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.mine.OrderInfoResp;
import com.mivilia.yicm.server.response.shopcard.OtherPayResp;
import com.mivilia.yicm.server.response.shopcard.WeChatPayResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.widget.TitleLl;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情
 */
public class OrderDetailsAct extends BaseActivity implements View.OnClickListener {
    /**
     * The message "what" value that the Alipay worker thread sends and mHandler switches on.
     */
    private static final int ALIPAY = 1;

    /**
     * Reset to 0 by initPayDialog after it opens the pay dialog once, so later reloads of the
     * order do not open it again.
     */
    private int mFromBuy; // 0是从订单列表进去的 1是从确认订单生成的订单进去的
    private TextView mNicknameTv;
    private TextView mPhoneNumTv;
    private TextView mAddressTv;
    private TextView mOrderNumTv;
    private TextView mOrderStatesTv;
    private TextView mTotalTv;
    private TextView mGoodsPriceTv;
    private TextView mFreightTv;
    private TextView mPriceRightTv;
    private TextView mOrderTimeTv;
    private LinearLayout mGoodsLl;
    private TextView mLeftTv;
    private TextView mRightTv;

    /**
     * Read from the "orderId" extra and sent with every request in doInBackground.
     */
    private String mOrderId;
    /**
     * Stays null until the first 413 succeeds; both click handlers check for this and show an
     * error toast instead of acting.
     */
    private OrderInfoResp.Data mData;
    private NoticeDialog mCancelDialog; // 取消订单提示框
    private NoticeDialog mRefundDialog; // 退款提示框
    private NoticeDialog mConfirmDialog; // 收货提示框

    // 支付
    private int mPayIndex = 1; // 1是支付宝 2是微信
    /**
     * The Alipay order string taken from a 705 response. onComfirm clears it before each payment
     * request, so aliyPay refuses to start with a string left from an earlier attempt.
     */
    private String mOrderInfo;
    private PayDialog mPayDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. The
     * Alipay result computed on a worker thread is therefore handled on the main thread, where
     * toasts and EventBus posts are made.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status code is checked; resultInfo is read but not used.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The posted RefreshOrderEvent reaches onMoonEvent here, which closes the
                        // pay dialog and reloads the order so its new status is shown.
                        NToast.shortToast(mContext, "支付成功");
                        EventBus.getDefault().post(new RefreshOrderEvent());
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        NToast.shortToast(mContext, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv("订单详情");
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_order_details;
    }

    @Override
    public void initView() {
        // Matched by the unregister in onDestroy. It must run before any request, because this
        // screen posts RefreshOrderEvent to itself after successful actions.
        EventBus.getDefault().register(this);
        mNicknameTv = (TextView) findViewById(R.id.nickname_tv);
        mPhoneNumTv = (TextView) findViewById(R.id.phone_num_tv);
        mAddressTv = (TextView) findViewById(R.id.address_tv);
        mOrderNumTv = (TextView) findViewById(R.id.order_num_tv);
        mOrderStatesTv = (TextView) findViewById(R.id.order_states_tv);
        mTotalTv = (TextView) findViewById(R.id.total_tv);
        mGoodsPriceTv = (TextView) findViewById(R.id.goods_price_tv);
        mFreightTv = (TextView) findViewById(R.id.freight_tv);
        mPriceRightTv = (TextView) findViewById(R.id.price_right_tv);
        mOrderTimeTv = (TextView) findViewById(R.id.order_time_tv);
        // Container that setItem fills with one inflated row per product.
        mGoodsLl = (LinearLayout) findViewById(R.id.ll);
        mLeftTv = (TextView) findViewById(R.id.left_tv);
        mRightTv = (TextView) findViewById(R.id.right_tv);

        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        // The three confirmation dialogs are built once here. The pay dialog is different: it
        // needs order data, so it is built only after a load.
        initNoticeDialog();
    }

    @Override
    public void initData() {
        mOrderId = getIntent().getStringExtra("orderId");
        mFromBuy = getIntent().getIntExtra("fromBuy", 0);
        LoadDialog.show(mContext);
        // 413 fetches the order; on code 1000 onSuccess fills the views and builds the pay dialog.
        request(413);
    }

    /**
     * Runs on the main thread for events posted by this screen or from elsewhere. It closes an
     * open pay dialog, then reloads the order, which also builds a new pay dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RefreshOrderEvent event) {
        if (mPayDialog.isShowing()) {
            mPayDialog.dismissDialog();
        }
        request(413);
    }

    /**
     * 初始化提示对话框
     */
    private void initNoticeDialog() {
        // Each confirm callback shows the loading dialog and sends one request id; doInBackground
        // maps 412, 415 and 416 to cancel, confirm receipt and refund.
        mCancelDialog = new NoticeDialog.Builder(mContext, "确定取消订单？", true, new NoticeDialog.Onclick() {
            @Override
            public void confirm() {
                LoadDialog.show(mContext);
                request(412);
            }
        }).create();

        mConfirmDialog = new NoticeDialog.Builder(mContext, "确认收货？", true, new NoticeDialog.Onclick() {
            @Override
            public void confirm() {
                LoadDialog.show(mContext);
                request(415);
            }
        }).create();

        mRefundDialog = new NoticeDialog.Builder(mContext, "确定申请退款？", true, new NoticeDialog.Onclick() {
            @Override
            public void confirm() {
                LoadDialog.show(mContext);
                request(416);
            }
        }).create();
    }

    /**
     * Runs after every successful 413 load, so the dialog is rebuilt with the current Zfee. With
     * fromBuy 1 it opens by itself on the first load only.
     */
    private void initPayDialog() {
        // The order's Zfee is the amount shown in the pay dialog, which is why the dialog is
        // rebuilt after each load.
        mPayDialog = new PayDialog(mContext, mData.getZfee());
        mPayDialog.setOnPyaClickListener(new PayDialog.OnPyaClickListener() {
            @Override
            public void onComfirm(int index) {
                // The chosen index is stored so doInBackground can send it in OtherPayReq. Index 1
                // sends 705 (Alipay) and 2 sends 706 (WeChat); any other value sends no request.
                mPayIndex = index;
                mOrderInfo = "";
                LoadDialog.show(mContext);
                switch (mPayIndex) {
                    case 1:// 支付宝支付
                        request(705);
                        break;
                    case 2:// 微信支付
                        request(706);
                        break;
                }
            }
        });

        if (mFromBuy == 1) {
            mFromBuy = 0;
            mPayDialog.show();
        }
    }

    /**
     * 设置页面信息
     */
    private void setView() {
        // Nothing is updated when mData is null.
        if (mData != null) {
            mNicknameTv.setText(mData.getName());
            mPhoneNumTv.setText(mData.getPhone());
            mAddressTv.setText(mData.getAddress());
            mOrderNumTv.setText(mData.getOrdernum());
            mTotalTv.setText(PriceUtil.except100(mData.getZfee()));
            mGoodsPriceTv.setText(PriceUtil.except100(mData.getGfee()));
            mFreightTv.setText(PriceUtil.except100(mData.getExpressfee()));
            mPriceRightTv.setText(PriceUtil.except100(mData.getYfee()));
            mOrderTimeTv.setText(mData.getAddtime());
            // Labels are set before the goods rows are rebuilt; both read the same mData.
            setStates();
            setItem(mData.getGoods());
        }
    }

    /**
     * Status "0" is awaiting payment, "1" awaiting shipment, "2" awaiting receipt, "3" completed
     * and "5" cancelled. Any other value leaves the status text and buttons as they were. This
     * method only hides views; it never makes them visible again.
     */
    private void setStates() {
        String status = mData.getStatus();
        if (status.equals("0")) {
            mOrderStatesTv.setText("等待买家付款");
            mLeftTv.setText("取消订单");
            mRightTv.setText("付款");
        } else if (status.equals("1")) {
            mOrderStatesTv.setText("等待卖家发货");
            mLeftTv.setText("退款");
            mRightTv.setVisibility(View.GONE);
        } else if (status.equals("2")) {
            mOrderStatesTv.setText("待收货");
            mLeftTv.setText("查看物流");
            mRightTv.setText("确认收货");
        } else if (status.equals("3")) {
            mOrderStatesTv.setText("订单已完成");
            mLeftTv.setVisibility(View.GONE);
            mRightTv.setText("再次购买");
        } else if (status.equals("5")) {
            mOrderStatesTv.setText("订单已取消");
            // A cancelled order hides the whole bottom button bar rather than single buttons.
            findViewById(R.id.bottom_ll).setVisibility(View.GONE);
        }
    }

    private void setItem(List<OrderInfoResp.Goods> goods) {
        // Clearing first keeps reloads from adding a second set of rows.
        mGoodsLl.removeAllViews();
        for (int i = 0; i < goods.size(); i++) {
            OrderInfoResp.Goods shopItem = goods.get(i);
            // Each row is inflated without a parent and then attached by addView at the end of the
            // loop.
            View shopView = LayoutInflater.from(mContext).inflate(R.layout.item_shopcar_confirm_order, null);
            ImageView img = (ImageView) shopView.findViewById(R.id.img);
            TextView title = (TextView) shopView.findViewById(R.id.title_tv);
            TextView spec = (TextView) shopView.findViewById(R.id.specifications_tv);
            TextView price = (TextView) shopView.findViewById(R.id.price_tv);
            TextView num = (TextView) shopView.findViewById(R.id.num_tv);
            Glide.with(mContext).load(shopItem.getGimg()).into(img);
            title.setText(shopItem.getGname());
            spec.setText(shopItem.getGmodel());
            price.setText(PriceUtil.except100(shopItem.getGprice()));
            // String.valueOf turns the count into text before it is passed to setText.
            num.setText(String.valueOf(shopItem.getGnums()));
            mGoodsLl.addView(shopView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Object doInBackground(int requestId, String id) throws HttpException {
        // Every call is keyed by SessionId and mOrderId. Each id handled here has a matching case
        // in onSuccess, and ids not listed fall through to the base class.
        Object object;
        switch (requestId) {
            case 412:// 取消订单
                object = action.cancleOrder(new OrderReq(SessionId, mOrderId));
                break;
            case 413:// 订单详情
                object = action.orderDetails(new OrderReq(SessionId, mOrderId));
                break;
            case 415:// 确认收货
                object = action.confirmOrder(new OrderReq(SessionId, mOrderId));
                break;
            case 416:// 申请退款
                object = action.refundApply(new OrderReq(SessionId, mOrderId));
                break;
            case 705:
                // Both payment requests carry mPayIndex, which onComfirm set to 1 or 2 just before
                // the request.
                object = action.pay(new OtherPayReq(SessionId, mOrderId, mPayIndex));
                break;
            case 706:
                object = action.wechatPay(new OtherPayReq(SessionId, mOrderId, mPayIndex));
                break;
            default:
                object = super.doInBackground(requestId, id);
                break;
        }
        return object;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        // The base class handles the result first; the cases below then act on it by request id.
        super.onSuccess(requestId, result);
        switch (requestId) {
            case 412:// 取消订单
            case 415:// 确认收货
            case 416:// 申请退款
                // Cancel, confirm receipt and refund share one path. On code 1000 the posted event
                // makes onMoonEvent reload the order, so the new status replaces the old buttons;
                // any other code does nothing here.
                Response confirmResp = (Response) result;
                if (confirmResp.getCode() == 1000) {
                    EventBus.getDefault().post(new RefreshOrderEvent());
                }
                break;
            case 413:// 订单详情
                OrderInfoResp orderInfoResp = (OrderInfoResp) result;
                if (orderInfoResp.getCode() == 1000) {
                    // Replaces the order data, then redraws the page and rebuilds the pay dialog
                    // with the new total.
                    mData = orderInfoResp.getData();
                    setView();
                    initPayDialog();
                }
                break;
            case 705:// 支付宝支付
                OtherPayResp otherPayResp = (OtherPayResp) result;
                if (otherPayResp.getCode() == 1000) {
                    // The order string must be stored before aliyPay runs, because aliyPay reads
                    // it from the field.
                    mOrderInfo = otherPayResp.getData();
                    aliyPay();
                } else {
                    NToast.shortToast(mContext, otherPayResp.getMsg());
                }
                break;
            case 706:// 微信支付
                WeChatPayResp weChatPayResp = (WeChatPayResp) result;
                if (weChatPayResp.getCode() == 1000) {
                    // weChatPay handles a null data object with a toast.
                    weChatPay(weChatPayResp.getData());
                } else {
                    NToast.shortToast(mContext, weChatPayResp.getMsg());
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_tv:
                clickLeftTv();
                break;
            case R.id.right_tv:
                clickRightTv();
                break;
        }
    }

    /**
     * The left button's action depends on status: "0" asks to cancel, "1" asks to refund, "2"
     * opens ViewLogisticsAct with the order id. Other statuses do nothing.
     */
    private void clickLeftTv() {
        if (mData == null) {
            NToast.shortToast(mContext, "信息错误");
            return;
        }
        String status = mData.getStatus();
        if (status.equals("0")) {
            mCancelDialog.show();
        } else if (status.equals("1")) {
            mRefundDialog.show();
        } else if (status.equals("2")) {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", mOrderId);
            startAct(ViewLogisticsAct.class, bundle);
        }
    }

    /**
     * The right button opens the pay dialog for status "0" and the receipt dialog for status "2".
     * Other statuses do nothing.
     */
    private void clickRightTv() {
        if (mData == null) {
            NToast.shortToast(mContext, "信息错误");
            return;
        }
        String status = mData.getStatus();
        if (status.equals("0")) { // 去付款
            mPayDialog.show();
        } else if (status.equals("2")) { // 确认收货
            mConfirmDialog.show();
        }
    }


    /**
     * 微信支付
     *
     * @param mData
     */
    private void weChatPay(WeChatPayResp.Data mData) {
        // The parameter hides the field of the same name, so inside this method mData means the
        // WeChat payment data, not the order.
        if (mData == null) {
            NToast.shortToast(mContext, "订单信息错误");
            return;
        }

        PayReq request = new PayReq();
        request.appId = mData.getAppid();
        request.partnerId = mData.getPartnerid();
        request.prepayId = mData.getPrepayid();
        // In the WeChat SDK, app payment takes this fixed package value. The numeric timestamp
        // becomes a string because PayReq holds its fields as strings.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = mData.getNoncestr();
        request.timeStamp = String.valueOf(mData.getTimestamp());
        request.sign = mData.getSign();
        // This class gets no direct reply to the request. The order is reloaded only if a
        // RefreshOrderEvent is later posted and reaches onMoonEvent.
        YicmApplication.getInstance().getIWXAPI().sendReq(request);
    }

    /**
     * 支付宝支付
     */
    private void aliyPay() {
        if (TextUtils.isEmpty(mOrderInfo)) {
            NToast.shortToast(mContext, "订单信息错误");
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on this new thread. The true
                // argument lets the SDK show its own loading view.
                PayTask alipay = new PayTask(OrderDetailsAct.this);
                Map<String, String> result = alipay.payV2(mOrderInfo, true);
                // Logs the full result map under the "msp" tag.
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = ALIPAY;
                msg.obj = result;
                // The result map is handed to mHandler, which reads it on the main thread as the
                // ALIPAY case.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
