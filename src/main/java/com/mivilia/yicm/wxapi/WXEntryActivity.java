/*
 * Receives callbacks from the WeChat open SDK for login, share and payment responses and turns
 * them into follow-up server requests. The SDK delivers each launch intent through handleIntent to
 * onReq or onResp; onResp keeps the response and any auth code in static fields, then starts
 * request 106 for login or request 8 for a share reward. doInBackground builds those requests from
 * the static code and the stored session id. onSuccess saves the login session and opens the next
 * screen, or shows a coupon prompt whose dismissal closes the activity.
 */
package com.mivilia.yicm.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mivilia.yicm.YicmApplication;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.PromptDialog;
import com.mivilia.yicm.modular.enter.BindingPhoneAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.server.event.RefreshOrderEvent;
import com.mivilia.yicm.server.request.common.ShareGetCouReq;
import com.mivilia.yicm.server.request.enter.WeChatLoginReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.enter.WechatLoginResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public final static String TAG = WXEntryActivity.class.getSimpleName() + "===";
    /**
     * Static, so the last response outlives this instance and onResume acts on it whenever the
     * screen resumes, including in a later instance.
     */
    public static BaseResp resp = null;
    private PromptDialog mPromptDialog;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setVisibility(View.GONE);
        setBg();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        // Confirming only dismisses; closing the screen is left to the dismiss listener below, so
        // any way of dismissing the prompt ends the activity.
        mPromptDialog = new PromptDialog.Builder(mContext, "成功领取优惠券", new PromptDialog.Onclick() {
            @Override
            public void confirm() {
                mPromptDialog.dismiss();
            }
        }).create();

        mPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // False means the intent could not be handled, so no callback will arrive to close this
        // screen; the finish below does it instead.
        boolean handled = YicmApplication.getInstance().getIWXAPI().handleIntent(getIntent(), this);
        if (!handled) {
            Log.d(TAG, "onCreate: " + handled);
            finish();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // launched the reused instance.
        setIntent(intent);
        YicmApplication.getInstance().getIWXAPI().handleIntent(intent, this);
    }

    /**
     * Auth code from the latest login response; doInBackground reads it for request 106, so it
     * must be set before that request runs.
     */
    public static String code;

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq: ");
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            resp = baseResp;
            if (resp != null) {
                // The cast to SendAuth.Resp is only valid for COMMAND_SENDAUTH responses, hence
                // the type check before reading the code.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    code = ((SendAuth.Resp) baseResp).code;
                }
            }
        }

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d(TAG, "onResp: 成功");
                if (resp != null) {
                    int type = resp.getType();
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                        // Request code 106 selects the login branch in both doInBackground and
                        // onSuccess.
                        request(106);
                        finish();
                    } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        NToast.shortToast(mContext, "分享成功");
                        // Only when the "isreward" flag is set is a coupon requested. The activity
                        // then stays open until the prompt dialog is dismissed, or the request fails.
                        if (SharePreUtils.getInstance().getBoolean("isreward", false))
                            request(8);
                        else
                            finish();
                    } else finish();
                } else finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(TAG, "onResp: 用户取消");
                if (resp == null) {
                    finish();
                    return;
                }
                // Only auth and share responses get a toast; a cancelled response of any other
                // type just closes the screen.
                int type = resp.getType();
                if (type == ConstantsAPI.COMMAND_SENDAUTH)
                    NToast.shortToast(mContext, "取消登陆");
                if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                    NToast.shortToast(mContext, "取消分享");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d(TAG, "onResp: 发送请求被拒绝");
                finish();
                break;
            // ERR_UNSUPPORT and unknown codes only log and leave the activity open.
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Log.d(TAG, "ERR_UNSUPPORT");
                break;
            default:
                Log.d(TAG, "default");
                break;
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: 1");
        super.onResume();
        // Reacts to the stored static response each time the screen resumes, so a successful auth
        // response can start request 106 here as well as in onResp; in this class the payment
        // toasts and RefreshOrderEvent come only from here.
        if (resp != null) {
            int type = resp.getType();
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    switch (type) {
                        case ConstantsAPI.COMMAND_SENDAUTH:
                            request(106);
                            break;
                        case ConstantsAPI.COMMAND_PAY_BY_WX:
                            NToast.shortToast(mContext, "支付成功");
                            EventBus.getDefault().post(new RefreshOrderEvent());
                            break;
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    switch (type) {
                        case ConstantsAPI.COMMAND_PAY_BY_WX:
                            NToast.shortToast(mContext, "取消支付");
                            break;
                        case ConstantsAPI.COMMAND_SENDAUTH:
                            NToast.shortToast(mContext, "取消登陆");
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        // Both requests take their input from the static code or the stored session id; any other
        // request code yields null.
        switch (requestCode) {
            case 106:
                return action.wechatLogin(new WeChatLoginReq(code));
            case 8:
                return action.shareGetCoupon(new ShareGetCouReq(SharePreUtils.getInstance().getString("sessionid"), 1));
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The loading dialog is dismissed before the null check, so a null result closes it but
        // leaves the activity open.
        LoadDialog.dismiss(mContext);
        if (result == null)
            return;
        switch (requestCode) {
            case 106:
                WechatLoginResp wechatLoginResp = (WechatLoginResp) result;
                // Code 1000 stores sessionid, which request 8 later sends, and status in shared
                // preferences, then opens MainActivity; 1002 passes the openid as wechatId to
                // BindingPhoneAct; any other code does nothing.
                if (wechatLoginResp.getCode() == 1000) {
                    SharePreUtils.getInstance().putString("sessionid", wechatLoginResp.getData().getSessionid());
                    SharePreUtils.getInstance().putString("status", wechatLoginResp.getData().getStatus());
                    startAct(MainActivity.class);
                    finish();
                } else if (wechatLoginResp.getCode() == 1002) {
                    Bundle bundle = new Bundle();
                    bundle.putString("wechatId", wechatLoginResp.getData().getOpenid());
                    startAct(BindingPhoneAct.class, bundle);
                }
                break;
            case 8:
                Response response = (Response) result;
                if (response.getCode() == 1000) {
                    // RefreshOrderEvent is posted before the prompt opens, and the prompt's
                    // dismiss listener then finishes the activity.
                    EventBus.getDefault().post(new RefreshOrderEvent());
                    mPromptDialog.show();
                } else {
                    // No coupon: no prompt would close this screen.
                    finish();
                }
                break;
        }

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Only a failed coupon request closes the screen here, matching the non-1000 branch in
        // onSuccess.
        if (requestCode == 8) {
            finish();
        }
    }
}
