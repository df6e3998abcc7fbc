/*
 * Shows a payment sheet anchored to the bottom of the screen, with a price, three payment choices
 * and a pay button. onCreate sets the layout and window, then initView binds the views, shows the
 * price and restores the last choice saved in SharePreUtils under PAY_TYPE. Tapping a choice calls
 * setIndex, which saves it at once and shows only that choice's marker image. Pay hands the
 * current index to OnPyaClickListener without closing the sheet, and the caller can close it with
 * dismissDialog.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.utils.SharePreUtils;

public class PayDialog extends Dialog implements View.OnClickListener {
    public PayDialog(Context context) {
        super(context, R.style.dialogFullscreen);
    }

    /**
     * The price is displayed through PriceUtil.except100. The one-argument constructor leaves it
     * at 0.
     */
    public PayDialog(Context context, int price) {
        super(context, R.style.dialogFullscreen);
        mPrice = price;
    }

    private int mPrice;
    private TextView mPriceTv;
    private final String PAY_TYPE = "pay_type";
    /**
     * The current choice is 1, 2 or 3 for the three rows, as set in onClick. initView uses
     * whatever number is stored, so a stored value outside that range ends up here too.
     */
    private int mIndex;
    private ImageView mAlipayImg;
    private ImageView mWechatImg;
    private ImageView mUnionImg;
    private OnPyaClickListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // This is an assignment, not an OR, so FLAG_DIM_BEHIND becomes the only flag in these
        // params before dimAmount 0.5 is applied.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        mPriceTv = (TextView) findViewById(R.id.price_tv);
        mAlipayImg = (ImageView) findViewById(R.id.alipay_login_img);
        mWechatImg = (ImageView) findViewById(R.id.wechat_img);
        mUnionImg = (ImageView) findViewById(R.id.union_img);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.ali_pay_rl).setOnClickListener(this);
        findViewById(R.id.wechat_pay_rl).setOnClickListener(this);
        findViewById(R.id.union_pay_rl).setOnClickListener(this);
        findViewById(R.id.pay_tv).setOnClickListener(this);
        mPriceTv.setText(PriceUtil.except100(mPrice));
        // Defaults to 1 when nothing is stored, and setIndex then writes that value back.
        setIndex(SharePreUtils.getInstance().getInt(PAY_TYPE, 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
            case R.id.ali_pay_rl:
                setIndex(1);
                break;
            case R.id.wechat_pay_rl:
                setIndex(2);
                break;
            case R.id.union_pay_rl:
                setIndex(3);
                break;
            case R.id.pay_tv:
                // The listener must be set before pay is tapped, and the dialog stays open after
                // the call.
                mListener.onComfirm(mIndex);
                break;
        }
    }

    private void setIndex(int type) {
        // The choice is saved on every tap, so it is restored the next time the sheet opens even
        // if this one is cancelled.
        SharePreUtils.getInstance().putInt(PAY_TYPE, type);
        mIndex = type;
        mAlipayImg.setVisibility(View.GONE);
        mWechatImg.setVisibility(View.GONE);
        mUnionImg.setVisibility(View.GONE);
        // All three markers are hidden first, so exactly one shows for 1, 2 or 3 and none shows
        // for any other value.
        switch (type) {
            case 1:
                mAlipayImg.setVisibility(View.VISIBLE);
                break;
            case 2:
                mWechatImg.setVisibility(View.VISIBLE);
                break;
            case 3:
                mUnionImg.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void dismissDialog() {
        // The isShowing check lets the caller use this whether or not the dialog is open.
        if (isShowing()) {
            dismiss();
        }
    }

    public void setOnPyaClickListener(OnPyaClickListener listener) {
        this.mListener = listener;
    }

    public interface OnPyaClickListener {
        void onComfirm(int type);
    }
}
