/*
 * Password reset by SMS code. The code button sends request 1 for an 11-character phone. When the
 * server answers 1000, it starts a 60-second countdown shown through onTick and onFinish. The
 * confirm button builds a ForgetPswReq, checks that every field is filled and both passwords
 * match, then sends request 102, whose success closes the screen. Any refusal shows the server's
 * message as a toast.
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
import com.mivilia.yicm.server.request.enter.ForgetPswReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.server.utils.downtime.DownTimer;
import com.mivilia.yicm.server.utils.downtime.DownTimerListener;
import com.mivilia.yicm.widget.TitleLl;

/**
 * Description：忘记密码
 */
public class ForgetPswAct extends BaseActivity implements View.OnClickListener, DownTimerListener {


    private EditText mPhoneEt;
    private EditText mVeriCodeEt;
    private EditText mPsw1Et;
    private EditText mPsw2Et;
    private TextView mGetVeriCodeTv;
    private DownTimer mDownTimer;
    /**
     * Built in submit and read by doInBackground for request 102, so submit must set it before
     * that request runs.
     */
    private ForgetPswReq mForgetPswReq;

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
        return R.layout.act_enter_forget_psw;
    }

    @Override
    public void initView() {
        mPhoneEt = findViewById(R.id.phone_et);
        mVeriCodeEt = findViewById(R.id.veri_code_et);
        mPsw1Et = findViewById(R.id.psw_1_et);
        mPsw2Et = findViewById(R.id.psw_2_et);

        mGetVeriCodeTv = findViewById(R.id.get_veri_code_et);
        mGetVeriCodeTv.setOnClickListener(this);

        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.bakc_login_tv).setOnClickListener(this);
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        mDownTimer = new DownTimer();
        mDownTimer.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image and bakc_login_tv both just close this screen.
            case R.id.back_img:
            case R.id.bakc_login_tv:
                finish();
                break;
            case R.id.get_veri_code_et:
                getVeriCode();
                break;
            case R.id.confirm_tv:
                submit();
                break;

        }
    }

    private void getVeriCode() {
        String phoneNum = mPhoneEt.getText().toString();
        // Only the length is checked; the number is read again from the field in doInBackground.
        if (phoneNum.length() == 11) {
            LoadDialog.show(mContext);
            request(1);
        } else {
            NToast.shortToast(mContext, "请输入正确的手机");
        }
    }

    private void submit(){
        // The second password field is the one sent; after the match check below, both fields hold
        // the same text.
        mForgetPswReq = new ForgetPswReq(getText(mPhoneEt),getText(mPsw2Et),getText(mVeriCodeEt));
        // Any empty field stops the submit before the match check, so an empty second password
        // shows the fill-in message, not the mismatch one.
        if(mForgetPswReq.getPhone().equals("") || mForgetPswReq.getCode().equals("") ||
                getText(mPsw1Et).equals("")|| getText(mPsw2Et).equals("")){
            NToast.shortToast(mContext,"请填写完整");
            return;
        }
        if(!getText(mPsw1Et).equals(getText(mPsw2Et))){
            NToast.shortToast(mContext,"两次输入的密码不一致");
            return;
        }
        LoadDialog.show(mContext);
        request(102);
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object object = null;
        switch (requestCode) {
            case 1:
                // Reads the phone field at send time; the second argument 3 differs from the 5
                // sent when binding a phone.
                object = action.getVeriCode(new SendMsgReq(getText(mPhoneEt), 3));
                break;
            case 102:
                object = action.forgetPsw(mForgetPswReq);
                break;
            default:
                object = super.doInBackground(requestCode, id);
        }
        return object;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        // Any code but 1000 is a refusal, whose message is shown.
        Response response = (Response) result;
        switch (requestCode) {
            case 1:
                if (response.getCode() == 1000) {
                    NToast.shortToast(mContext, getString(R.string.enter_veri_code_sended));
                    // 60 * 1000 is 60000 ms, one minute of countdown.
                    mDownTimer.startDown(60 * 1000);
                } else {
                    NToast.shortToast(mContext, response.getMsg());
                }
                break;
            case 102:
                if (response.getCode() == 1000) {
                    NToast.shortToast(mContext,"修改密码成功！");
                    // Closing returns to the screen that launched this one.
                    finish();
                } else {
                    NToast.shortToast(mContext, response.getMsg());
                }
                break;
        }
    }

    /**
     * Shared reader of a field's current text, so submit and doInBackground see what is typed at
     * the moment they call it.
     */
    private String getText(TextView textView){
        return textView.getText().toString();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mGetVeriCodeTv.setClickable(false);
        // Integer division shows whole seconds, so 12999 ms left reads 12s.
        mGetVeriCodeTv.setText("重新获取" + String.valueOf(millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        mGetVeriCodeTv.setClickable(true);
        // Restores the label and clickability so a new code can be requested.
        mGetVeriCodeTv.setText(getResources().getString(R.string.app_get_veri_code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownTimer.stopDown();
    }

}
