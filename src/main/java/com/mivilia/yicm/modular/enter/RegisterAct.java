/*
 * Account registration screen driven by two request codes: 1 asks the server to send a
 * verification code to the phone field, and 100 submits the RegisterReq built in register. After a
 * 1000 reply to request 1, a 60-second DownTimer disables the get-code button and shows the
 * remaining seconds through onTick, re-enabling it in onFinish. A 1000 reply to request 100 closes
 * the screen, returning to whatever opened it.
 */
package com.mivilia.yicm.modular.enter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.SendMsgReq;
import com.mivilia.yicm.server.request.enter.RegisterReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.server.utils.downtime.DownTimer;
import com.mivilia.yicm.server.utils.downtime.DownTimerListener;
import com.mivilia.yicm.widget.TitleLl;

public class RegisterAct extends BaseActivity implements View.OnClickListener, DownTimerListener {


    private EditText mPhoneEt, mVeriCodeEt, mPsw1Et, mPsw2Et, mRecoCodeEt;
    private TextView mGetVeriCodeTv;
    private DownTimer mDownTimer;

    private RegisterReq mRegisterReq;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_enter_regi_accout;
    }

    @Override
    public void initView() {
        mPhoneEt = findViewById(R.id.phone_et);
        mVeriCodeEt = findViewById(R.id.veri_code_et);
        mPsw1Et = findViewById(R.id.psw_1_et);
        mPsw2Et = findViewById(R.id.psw_2_et);
        mRecoCodeEt = findViewById(R.id.reco_code_et);
        mGetVeriCodeTv = findViewById(R.id.get_veri_code_tv);

        mGetVeriCodeTv.setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.bakc_login_tv).setOnClickListener(this);
        findViewById(R.id.register_tv).setOnClickListener(this);
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        // This activity is the timer's listener; the countdown only starts after a code has been
        // sent.
        mDownTimer = new DownTimer();
        mDownTimer.setListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_veri_code_tv:
                getVeriCode();
                break;
            case R.id.bakc_login_tv:
            case R.id.back_img:
                finish();
                break;
            case R.id.register_tv:
                register();
                break;
            default:
                break;
        }
    }


    private void getVeriCode() {
        String phoneNum = mPhoneEt.getText().toString();
        // Only the length is checked: exactly 11 characters passes, so a 10-character entry is
        // rejected while any 11 characters are accepted.
        if (phoneNum.length() == 11) {
            LoadDialog.show(mContext);
            request(1);
        } else {
            NToast.shortToast(mContext, "请输入正确的手机");
        }
    }

    private void register() {
        // Only the second password goes into the request; the checks below ensure it equals the
        // first before anything is sent. The mRecoCodeEt value is not required and may be empty.
        mRegisterReq = new RegisterReq(getText(mPhoneEt), getText(mVeriCodeEt), getText(mPsw2Et), getText(mRecoCodeEt));
        if (mRegisterReq.getPhone().equals("") || mRegisterReq.getCode().equals("") || getText(mPsw1Et).equals("") || getText(mPsw2Et).equals("")) {
            NToast.shortToast(mContext, "请填写完整");
        } else if (!getText(mPsw1Et).equals(getText(mPsw2Et))) {
            NToast.shortToast(mContext, "两次输入的密码不一致");
        } else {
            LoadDialog.show(mContext);
            request(100);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 1:
                // The phone is read from the field again when the request runs, not reused from
                // the length check in getVeriCode.
                return action.getVeriCode(new SendMsgReq(getText(mPhoneEt), 1));
            case 100:
                return action.register(mRegisterReq);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 1:
                Response response = (Response) result;
                if (response.getCode() == 1000) {
                    NToast.shortToast(mContext, getString(R.string.enter_veri_code_sended));
                    // 60000 ms keeps the get-code button locked for 60 seconds after a code is
                    // sent.
                    mDownTimer.startDown(60000L);
                }
                break;
            case 100:
                Response resiResp = (Response) result;
                if (resiResp.getCode() == 1000) {
                    NToast.shortToast(mContext, "注册成功！");
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private String getText(TextView tv) {
        return tv.getText().toString();
    }


    @Override
    public void onTick(long millisUntilFinished) {
        // Clickability is cleared on every tick, so a repeat tap cannot request another code
        // during the countdown.
        mGetVeriCodeTv.setClickable(false);
        // Integer division drops the fraction: 45500 ms left is shown as 45s.
        mGetVeriCodeTv.setText("重新获取" + String.valueOf(millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        mGetVeriCodeTv.setClickable(true);
        mGetVeriCodeTv.setText(getResources().getString(R.string.app_get_veri_code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started after a code was sent.
        mDownTimer.stopDown();
    }
}
