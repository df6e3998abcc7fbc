/*
 * Shows a share sheet at the bottom of the screen, full width and wrapping its height, that sends
 * caller-supplied content to WeChat chat, WeChat Moments or QQ. The caller must call setData
 * before a share button is tapped, because the share calls read the four fields set there, which
 * are null until then. Only the cancel button and touches the dialog itself receives close it; the
 * share buttons leave it open. QQ results come back to this dialog's IUiListener methods and are
 * shown as toasts.
 */
package com.mivilia.yicm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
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

public class ShareDialog extends Dialog implements View.OnClickListener, IUiListener {

    /**
     * Cast to Activity for the QQ share, so it must be an Activity whenever that button is used.
     */
    private Context mContext;
    private String mShareUrl;
    private String mTitle;
    private String mDesc;
    private String mPicUrl;

    public ShareDialog(Context context) {
        super(context, R.style.dialogFullscreen);
        mContext = context;
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setWindow();
        initView();
    }

    private void initView() {
        findViewById(R.id.wechat_ll).setOnClickListener(this);
        findViewById(R.id.pyq_ll).setOnClickListener(this);
        findViewById(R.id.qq_ll).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    private void setWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        // The height wraps the content, so the sheet covers only the bottom of the screen above
        // the dimmed background, not the whole screen.
        window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setData(String title, String summary, String targetUrl, String imageUrl) {
        mTitle = title;
        mDesc = summary;
        mShareUrl = targetUrl;
        mPicUrl = imageUrl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wechat_ll:
                // The WeChat branches do not dismiss the sheet after sharing, unlike
                // RecoGiftDialog. They also pass false as the last argument.
                WXShare.getInstance().shareWebPageToWx(mShareUrl, mTitle, mDesc, mPicUrl, false);
                break;
            case R.id.pyq_ll:
                WXShare.getInstance().shareWebPageToPyq(mShareUrl, mTitle, mDesc, mPicUrl, false);
                break;
            case R.id.qq_ll:
                onClickShare();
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
        // Set as soon as the QQ share starts, whatever its outcome.
        SharePreUtils.getInstance().putBoolean("isreward", true);
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        //分享的标题
        params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
        //分享的摘要
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mDesc);
        //这条分享消息被好友点击后的跳转URL
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareUrl);
        //分享的图片URL
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mPicUrl);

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
