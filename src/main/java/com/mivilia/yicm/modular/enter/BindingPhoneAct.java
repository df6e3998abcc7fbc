/*
 * Binds a phone number to a third-party sign-in and then logs the user in. The alipay, wechat and
 * qq ids arrive as intent extras. Together with the phone, the SMS code and the unchecked third
 * code field, they form bind request 105. Request 1 asks for an SMS code and starts a 60-second
 * countdown on the code button through the DownTimerListener callbacks. On a successful bind the
 * session id and status are saved, bind and login events are posted, and the screen closes.
 */
package com.mivilia.yicm.modular.enter;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.event.BindPhoneEvent;
import com.mivilia.yicm.server.event.LoginEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.BindingPhoneReq;
import com.mivilia.yicm.server.request.common.SendMsgReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.enter.LoginResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.server.utils.downtime.DownTimer;
import com.mivilia.yicm.server.utils.downtime.DownTimerListener;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;

import org.greenrobot.eventbus.EventBus;

public class BindingPhoneAct extends BaseActivity implements View.OnClickListener, DownTimerListener {


    /**
     * 设置自定义标题栏
     */
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setVisibility(View.GONE);
    }

    /**
     * 设置布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.act_enter_binding_phone;
    }

    private EditText mPhoneEt;
    private EditText mVeriCodeEt;
    private TextView mGetVeriCodeTv;
    private EditText mRecoCodeEt;

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        mPhoneEt = findViewById(R.id.phone_et);
        mVeriCodeEt = findViewById(R.id.veri_code_et);
        mRecoCodeEt = findViewById(R.id.reco_code_et);
        mGetVeriCodeTv = findViewById(R.id.get_veri_code_tv);
        mGetVeriCodeTv.setOnClickListener(this);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
    }

    /**
     * Countdown that drives onTick and onFinish; it is created in initData and stopped in
     * onDestroy.
     */
    private DownTimer mDownTimer;
    private String mPhone;
    private String mVeriCode;
    private String mRecoCode;
    private String mUserId;
    private String mOpenId;
    private String mQOpenId;

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // getStringExtra gives null for any id the launcher did not put, and that null is passed
        // on in the bind request.
        mUserId = getIntent().getStringExtra("alipayId");
        mOpenId = getIntent().getStringExtra("wechatId");
        mQOpenId = getIntent().getStringExtra("qqId");
        mDownTimer = new DownTimer();
        mDownTimer.setListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_veri_code_tv:
                getVeriCode();
                break;
            case R.id.confirm_tv:
                bindPhone();
                break;

        }
    }

    /**
     * 获取验证码
     */
    private void getVeriCode() {
        mPhone = mPhoneEt.getText().toString();
        // Only the length is checked, so any 11 characters are accepted as a phone number.
        if (mPhone.length() == 11) {
            LoadDialog.show(mContext);
            request(1);
        } else {
            NToast.shortToast(mContext, "请输入正确的手机");
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone() {
        mPhone = mPhoneEt.getText().toString();
        mVeriCode = mVeriCodeEt.getText().toString();
        // The third field is read but not validated, so it may be empty.
        mRecoCode = mRecoCodeEt.getText().toString();

        if (mPhone.length() != 11) {
            NToast.shortToast(mContext, "请输入正确的手机");
            return;
        }
        if (TextUtils.isEmpty(mVeriCode)) {
            NToast.shortToast(mContext, "请输入验证码");
            return;
        }
        LoadDialog.show(mContext);
        // Code 105 selects the bind call in doInBackground and the bind handling in onSuccess.
        request(105);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object object = null;
        switch (requestCode) {
            case 1:
                // Uses mPhone as stored by getVeriCode just before request 1.
                object = action.getVeriCode(new SendMsgReq(mPhone, 5));
                break;
            case 105:
                object = action.bindingPhone(new BindingPhoneReq(mPhone, mVeriCode,mRecoCode,mUserId,mOpenId,mQOpenId));
                break;
            default:
                object = super.doInBackground(requestCode, id);
        }
        return object;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 1:
                Response response = (Response) result;
                // The countdown starts only after the server accepts the send with code 1000;
                // other codes leave the button as it is.
                if (response.getCode() == 1000) {
                    NToast.shortToast(mContext, getString(R.string.enter_veri_code_sended));
                    mDownTimer.startDown(60 * 1000);
                }
                break;
            case 105:
                LoginResp resiResp = (LoginResp) result;
                if (resiResp.getCode() == 1000) {
                    NToast.shortToast(mContext, "绑定成功！");
                    // Session id and status are stored before the events are posted, so a
                    // subscriber that reads them afterwards finds the new values.
                    SharePreUtils.getInstance().putString("sessionid", resiResp.getData().getSessionid());
                    SharePreUtils.getInstance().putString("status", resiResp.getData().getStatus());
                    EventBus.getDefault().post(new BindPhoneEvent());// 绑定手机登录
                    EventBus.getDefault().post(new LoginEvent());// 发送登录事件
                    finish();
                }
                break;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mGetVeriCodeTv.setClickable(false);
        // Whole seconds come from integer division, so 59500 ms left shows 59s; the button stays
        // unclickable until onFinish.
        mGetVeriCodeTv.setText("重新获取" + String.valueOf(millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        // Restores the button label and lets a new code be requested.
        mGetVeriCodeTv.setClickable(true);
        mGetVeriCodeTv.setText(getResources().getString(R.string.app_get_veri_code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown started in onSuccess along with the screen.
        mDownTimer.stopDown();
    }

}
