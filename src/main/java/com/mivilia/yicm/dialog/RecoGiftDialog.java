/*
 * Shows a full-screen sharing sheet, anchored at the bottom, with fixed promotional content for a
 * download page, and shares it to WeChat chat, WeChat Moments or QQ. onCreate inflates the layout,
 * then adjusts the window, then routes the four clickable views back to this dialog. Each share
 * choice starts the share and then dismisses the dialog. The QQ path also sets a flag in shared
 * preferences, and gets the QQ SDK result through this dialog's own IUiListener methods, which
 * show short toasts.
 */
package com.mivilia.yicm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mivilia.yicm.R;
import com.mivilia.yicm.YicmApplication;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.thirdparty.WXShare;
import com.mivilia.yicm.utils.SharePreUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class RecoGiftDialog extends Dialog implements View.OnClickListener, IUiListener {

    /**
     * Used for the QQ share, where it is cast to Activity, and for the result toasts. It must be
     * an Activity whenever QQ sharing is used, or the cast throws ClassCastException.
     */
    private Context mContext;

    public RecoGiftDialog(@NonNull Context context) {
        super(context, R.style.dialogFullscreen);
        mContext = context;
    }

    public RecoGiftDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reco_gift);
        setLayoutParam();
        initView();
    }

    private void setLayoutParam() {
        Window window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // Assigning flags replaces every flag already on the window with dim-behind alone. A
        // dimAmount of 0.5 darkens what lies behind the dialog to half.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        // Both sizes fill the screen here, while ShareDialog wraps its height.
        window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    private void initView() {
        findViewById(R.id.wx_ll).setOnClickListener(this);
        findViewById(R.id.pyq_ll).setOnClickListener(this);
        findViewById(R.id.qq_ll).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.wx_ll:
                // Uses the same page, image and texts as the Moments branch. The last argument is
                // true here, while ShareDialog passes false.
                WXShare.getInstance().shareWebPageToWx("http://www.shop.example/app/download",
                        "示例(sampleshop),诊所商城,是专供诊所的医药B2B电商服务平台",
                        "示例(sampleshop),诊所商城,是专供诊所的医药B2B电商服务平台\"诊所商城，专供诊所，口碑之选\"",
                        "http://www.shop.example/public/uploads/app/goods/default.jpg", true);
                dismiss();
                break;
            case R.id.pyq_ll:
                WXShare.getInstance().shareWebPageToPyq("http://www.shop.example/app/download",
                        "示例(sampleshop),诊所商城,是专供诊所的医药B2B电商服务平台",
                        "示例(sampleshop),诊所商城,是专供诊所的医药B2B电商服务平台\"诊所商城，专供诊所，口碑之选\"",
                        "http://www.shop.example/public/uploads/app/goods/default.jpg", true);
                dismiss();
                break;
            case R.id.qq_ll:
                onClickShare();
                dismiss();
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
        }
    }

    /**
     * 点击分享
     */
    private void onClickShare() {
        // The flag is set as soon as the QQ share starts, before any result is known. It stays
        // true even if the share later fails or is cancelled.
        SharePreUtils.getInstance().putBoolean("isreward", true);
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        //分享的标题
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "示例(sampleshop),诊所商城,是专供诊所的医药B2B电商服务平台");
        //分享的摘要
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
                "为百万诊所医生提供厂家专供的药品。我们的口号是\"诊所商城，专供诊所，口碑之选\"");
        //这条分享消息被好友点击后的跳转URL
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.shop.example/app/download");
        //分享的图片URL
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://www.shop.example/public/uploads/app/goods/default.jpg");

        // The SDK reports back to onComplete, onError or onCancel on this object. onClick
        // dismisses the dialog right after this call returns, so those callbacks can run after
        // dismissal.
        YicmApplication.getInstance().getTencent().shareToQQ((Activity) mContext, params, this);

    }

    @Override
    public void onComplete(Object o) {
        NToast.shortToast(mContext, "成功");
    }

    @Override
    public void onError(UiError uiError) {
        NToast.shortToast(mContext, "失败");
    }

    @Override
    public void onCancel() {
        NToast.shortToast(mContext, "取消");
    }
}
