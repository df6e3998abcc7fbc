/*
 * Login screen offering phone-and-password, WeChat, Alipay and QQ sign-in, where a 1000 code from
 * the server saves the session id and status to SharePreUtils, posts a LoginEvent and replaces
 * this screen with MainActivity. Network calls are keyed by integer codes passed to request:
 * doInBackground picks the action call for a code and onSuccess handles its result, and the inputs
 * those calls read are stored in fields before each request. Alipay runs in three steps: fetch a
 * sign (103), run the SDK auth on a worker thread and post back through mHandler, then log in with
 * the auth code (104). A 1002 code from the Alipay or QQ login opens BindingPhoneAct, and a later
 * BindPhoneEvent moves on to MainActivity.
 */
package com.mivilia.yicm.modular.enter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.mivilia.yicm.R;
import com.mivilia.yicm.YicmApplication;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.test.AuthResult;
import com.mivilia.yicm.modular.test.OrderInfoUtil2_0;
import com.mivilia.yicm.server.event.BindPhoneEvent;
import com.mivilia.yicm.server.event.LoginEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.enter.ALiLoginReq;
import com.mivilia.yicm.server.request.enter.LoginReq;
import com.mivilia.yicm.server.request.enter.QQLoginReq;
import com.mivilia.yicm.server.request.enter.TargetId;
import com.mivilia.yicm.server.response.enter.ALiLoginResp;
import com.mivilia.yicm.server.response.enter.ALiPaySignResp;
import com.mivilia.yicm.server.response.enter.LoginResp;
import com.mivilia.yicm.server.response.enter.QQLoginResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.thirdparty.Login;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.utils.TimeUtils;
import com.mivilia.yicm.widget.TitleLl;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneEt, mPswEt;
    private LoginReq mLoginReq;
    /**
     * Values carried between steps: mSign comes from request 103, mAuthCode and mUserId from the
     * Alipay auth result, and mToken and mOpenId from the QQ callback; doInBackground reads them
     * when the matching request runs.
     */
    private String mSign, mAuthCode, mUserId, mToken, mOpenId;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Tag the auth worker thread puts on its message so handleMessage can recognise it; any other
     * tag is ignored.
     */
    private static final int SDK_AUTH_FLAG = 2;

    public static final String APPID = "YOUR_ALIPAY_APP_ID";

    public static final String PID = "YOUR_ALIPAY_PID";

    /**
     * Computed once when the class is loaded, so the sign request and the auth info built in
     * authV2 use the same value for the life of the process.
     */
    public static final String TARGET_ID = TimeUtils.getTime();


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * this lets the result coming from the worker thread show a toast and start request 104 from
     * the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 用授权码和用户ID登录
                        mAuthCode = authResult.getAuthCode();
                        mUserId = authResult.getUserId();
                        // The fields are set first because doInBackground builds ALiLoginReq from
                        // them when request 104 runs.
                        request(104);
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(LoginAct.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_enter_login;
    }

    @Override
    public void initView() {
        mPhoneEt = findViewById(R.id.phone_et);
        mPswEt = findViewById(R.id.psw_et);
        findViewById(R.id.forget_psw_tv).setOnClickListener(this);
        findViewById(R.id.regi_account_tv).setOnClickListener(this);
        findViewById(R.id.login_tv).setOnClickListener(this);
        findViewById(R.id.wechat_login_img).setOnClickListener(this);
        findViewById(R.id.alipay_login_img).setOnClickListener(this);
        findViewById(R.id.qq_login_img).setOnClickListener(this);
    }

    @Override
    public void initData() {
        initEvent();
    }

    private void initEvent() {
        // Paired with unregister in onDestroy; without it the bus would keep delivering events to,
        // and holding, a closed activity.
        EventBus.getDefault().register(this);
    }


    /**
     * Called on the main thread for any posted BindPhoneEvent; it opens MainActivity and closes
     * this screen so Back does not return to the login form.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(BindPhoneEvent event) {
        startAct(MainActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_psw_tv:
                startAct(ForgetPswAct.class);
                break;
            case R.id.regi_account_tv:
                startAct(RegisterAct.class);
                break;
            case R.id.login_tv:
                login();
                break;
            case R.id.wechat_login_img:
                // WeChat sign-in is handed to the Login helper; this class handles no result for
                // it.
                Login.getInstance().weChatLogin();
                break;
            case R.id.alipay_login_img:
                // The dialog is shown before the sign request; the Alipay flow continues in
                // onSuccess case 103.
                LoadDialog.show(mContext);
                request(103);
                break;
            case R.id.qq_login_img:   //QQ登录
                // The QQ SDK reports back through onActivityResult, which forwards the data to a
                // new BaseUiListener.
                YicmApplication.getInstance().getTencent().login(this, "all", new LoginAct.BaseUiListener());
                break;
            default:
                break;
        }
    }

    /**
     * The request is built from the raw field text and sent only when both values tested are
     * non-empty; a field holding only spaces passes, since only equality with an empty string is
     * checked.
     */
    private void login() {
        mLoginReq = new LoginReq(mPhoneEt.getText().toString(), mPswEt.getText().toString());
        if (!mLoginReq.getPhone().equals("") && !mLoginReq.getPassword().equals("")) {
            LoadDialog.show(mContext);
            request(101);
        } else {
            NToast.shortToast(mContext, "请输入账号和密码");
        }

    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 101:
                return action.login(mLoginReq);
            case 103:
                return action.getALiPaySign(new TargetId(TARGET_ID));
            case 104:
                return action.aLiLogin(new ALiLoginReq(mAuthCode, mUserId));
            case 107:
                return action.qqLogin(new QQLoginReq(mToken, mOpenId));
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 101:
                LoginResp loginResp = (LoginResp) result;
                if (loginResp.getCode() == 1000) {
                    // Both values are written before LoginEvent is posted, so anything reading
                    // them after the event finds the new session.
                    SharePreUtils.getInstance().putString("sessionid", loginResp.getData().getSessionid());
                    SharePreUtils.getInstance().putString("status",  loginResp.getData().getStatus());
                    EventBus.getDefault().post(new LoginEvent());
                    startAct(MainActivity.class);
                    finish();
                } else {
                    NToast.shortToast(mContext, loginResp.getMsg());
                }
                break;
            case 103:
                ALiPaySignResp aLiPaySignResp = (ALiPaySignResp) result;
                if (aLiPaySignResp.getCode() == 1000) {
                    // The server sign is kept for authV2 to append to the locally built auth info;
                    // without a 1000 code the Alipay flow stops here.
                    mSign = aLiPaySignResp.getData();
                    authV2();
                }
                break;
            case 104:
                ALiLoginResp aLiLoginResp = (ALiLoginResp) result;
                if (aLiLoginResp.getCode() == 1000) {
                    SharePreUtils.getInstance().putString("sessionid", aLiLoginResp.getData().getSessionid());
                    SharePreUtils.getInstance().putString("status", aLiLoginResp.getData().getStatus());
                    EventBus.getDefault().post(new LoginEvent());
                    startAct(MainActivity.class);
                    finish();
                } else if (aLiLoginResp.getCode() == 1002) {
                    Bundle bundle = new Bundle();
                    bundle.putString("alipayId", aLiLoginResp.getData().getUser_id());
                    startAct(BindingPhoneAct.class, bundle);
                }
                break;
            case 107:
                QQLoginResp qqLoginResp = (QQLoginResp) result;
                if (qqLoginResp.getCode() == 1000) {
                    SharePreUtils.getInstance().putString("sessionid", qqLoginResp.getData().getSessionid());
                    SharePreUtils.getInstance().putString("status", qqLoginResp.getData().getStatus());
                    EventBus.getDefault().post(new LoginEvent());
                    startAct(MainActivity.class);
                    finish();
                } else if (qqLoginResp.getCode() == 1002) {
                    Bundle bundle = new Bundle();
                    bundle.putString("qqId", qqLoginResp.getData().getQopenid());
                    startAct(BindingPhoneAct.class, bundle);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds the auth string as the order parameters encoded from PID, APPID and TARGET_ID, then
     * "&" and the server sign; AuthTask.authV2 returns its result synchronously, so it runs on a
     * worker thread.
     */
    public void authV2() {
        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(PID, APPID, TARGET_ID, true);
        String info = OrderInfoUtil2_0.buildOrderParam(authInfoMap);

        String sign = mSign;
        final String authInfo = info + "&" + sign;

        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(LoginAct.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                // The result goes back through mHandler so handleMessage can do its UI work on the
                // main thread.
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用授权接口
        Thread authThread = new Thread(authRunnable);
        authThread.start();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the Tencent SDK so the QQ login started in onClick
        // can reach a BaseUiListener; for the single request and result code pair checked below
        // the data is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        if (requestCode == 10100 && resultCode == 11101) {
            Tencent.handleResultData(data, new BaseUiListener());
        }
    }

    /**
     * Receives the QQ login result; a new instance is made for each call, and all of them write
     * the outer activity's fields.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                // Both keys must be present, otherwise getString throws, the exception is only
                // logged and no login request is sent.
                mOpenId = ((JSONObject) o).getString("openid");
                mToken = ((JSONObject) o).getString("access_token");
                if (!TextUtils.isEmpty(mOpenId) && !TextUtils.isEmpty(mToken)) {
                    LoadDialog.show(mContext);
                    // Stored in fields first because doInBackground builds QQLoginReq from them.
                    request(107);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {
            NToast.shortToast(mContext, "取消登陆");
        }


    }
}
