/*
 * Settings screen that opens info pages, logs the user out, and changes the password through a
 * dialog that needs an SMS code. initData must run before any click, because it creates the
 * countdown timer and reads the saved phone number before building the dialog that captures that
 * number. The dialog's two callbacks start request 1 (send code) and request 417 (change
 * password). doInBackground maps each request to an action call, and onSuccess handles the
 * response. On code 1000, onSuccess either starts a 60-second countdown or dismisses the dialog.
 * The countdown callbacks update the dialog's code button, which getVeriCode stores in
 * mGetVeriCodeTv.
 */
package com.mivilia.yicm.modular.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.ModifyPswDialog;
import com.mivilia.yicm.modular.common.YicmInfoAct;
import com.mivilia.yicm.modular.enter.LoginAct;
import com.mivilia.yicm.server.event.LogoutEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.SendMsgReq;
import com.mivilia.yicm.server.request.mine.ModifyPswReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.server.utils.downtime.DownTimer;
import com.mivilia.yicm.server.utils.downtime.DownTimerListener;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面
 */
public class SettingAct extends BaseActivity implements View.OnClickListener, DownTimerListener{

    private ModifyPswDialog modifyPswDialog;// 修改密码的dialog
    /**
     * Assigned only when the user asks for a code; onTick and onFinish write to it.
     */
    private TextView mGetVeriCodeTv;// 获取验证码的button
    /**
     * Created in initData with this activity as listener, and stopped in onDestroy.
     */
    private DownTimer mDownTimer;
    private String mPhoneNum;
    /**
     * Read from the dialog in onConfirm just before request 417; only mPsw1 goes into the request,
     * and mPsw2 serves only the match check.
     */
    private String mVeriCode;
    private String mPsw1,mPsw2;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.mine_setting);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_setting;
    }

    @Override
    public void initView() {
        findViewById(R.id.modify_psw_rl).setOnClickListener(this);
        findViewById(R.id.about_rl).setOnClickListener(this);
        findViewById(R.id.enterprise_qual_rl).setOnClickListener(this);
        findViewById(R.id.version_info_rl).setOnClickListener(this);
        findViewById(R.id.logout_tv).setOnClickListener(this);
    }

    /**
     * Builds the dialog once with the phone number already loaded, so it must run after that
     * number is read; every later show reuses this same instance.
     */
    private void intDialog(){
        modifyPswDialog = new ModifyPswDialog.Builder(mContext,mPhoneNum,
                new ModifyPswDialog.ModifyPswListener() {
                    @Override
                    public void getVeriCode() {// 获取验证码
                        // Fetched here so the timer callbacks can disable the button and show the
                        // remaining seconds.
                        mGetVeriCodeTv = modifyPswDialog.getCodeTv();
                        LoadDialog.show(mContext);
                        request(1);
                    }

                    @Override
                    public void onConfirm() {// 修改密码
                        mPsw1 = modifyPswDialog.getPsw1Et().getText().toString();
                        mPsw2 = modifyPswDialog.getPsw2Et().getText().toString();
                        mVeriCode = modifyPswDialog.getVeriCodeEt().getText().toString();
                        // Checks run in this order, so a missing code is reported before missing
                        // passwords. The request is sent only when both passwords are exactly
                        // equal (case-sensitive).
                        if (TextUtils.isEmpty(mVeriCode)){
                            NToast.shortToast(mContext,"请输入验证码");
                            return;
                        }
                        if (TextUtils.isEmpty(mPsw1)||TextUtils.isEmpty(mPsw2)){
                            NToast.shortToast(mContext,"请输入密码");
                            return;
                        }
                        if (!mPsw1.equals(mPsw2)){
                            NToast.shortToast(mContext,"两次输入的密码不一致");
                        }else {
                            LoadDialog.show(mContext);
                            request(417);
                        }
                    }
                }).create();
    }

    @Override
    public void initData() {
        mDownTimer = new DownTimer();
        mDownTimer.setListener(this);
        // The number is not checked here; whatever is stored is passed to the dialog and to both
        // requests.
        mPhoneNum = SharePreUtils.getInstance().getString("phone");
        intDialog();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 1:
                // The code goes to the stored phone number, not to anything typed in the dialog.
                return action.getVeriCode(new SendMsgReq(mPhoneNum,4));
            case 417:
                // Binds the change to the current session, the stored phone, the first password
                // and the typed code.
                return action.modifyPsw(new ModifyPswReq(SessionId,mPhoneNum,mPsw1,mVeriCode));
        }
        // Any other request code falls through to the base implementation.
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 1:
                Response response = (Response) result;
                // Only code 1000 starts the countdown; any other code leaves the button as it was.
                if (response.getCode() == 1000){
                    NToast.shortToast(mContext,getString(R.string.enter_veri_code_sended));
                    // Each tick shows millisUntilFinished divided by 1000 with integer truncation,
                    // so 45500 ms left is shown as 45s.
                    mDownTimer.startDown(60000);
                }
                break;
            case 417:
                Response pswResp = (Response) result;
                if (pswResp.getCode() == 1000){
                    NToast.shortToast(mContext,"修改成功");
                    // On any other code the dialog stays open with its inputs kept.
                    modifyPswDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_psw_rl:// 修改密码
                modifyPswDialog.show();
                break;
            case R.id.about_rl:
                startActivity(new Intent(mContext,YicmInfoAct.class)
                        .putExtra(YicmInfoAct.CODE,2));
                break;
            case R.id.enterprise_qual_rl:
                startActivity(new Intent(mContext,YicmInfoAct.class)
                        .putExtra(YicmInfoAct.CODE,3));
                break;
            case R.id.version_info_rl:
                startActivity(new Intent(mContext,YicmInfoAct.class)
                        .putExtra(YicmInfoAct.CODE,4));
                break;
            case R.id.logout_tv:// 注销
                // Logout clears the saved session id, sets status to "0" and posts LogoutEvent for
                // any EventBus subscriber, then opens login and finishes this screen.
                SharePreUtils.getInstance().putString("sessionid","");
                SharePreUtils.getInstance().putString("status","0");
                EventBus.getDefault().post(new LogoutEvent());
                startAct(LoginAct.class);
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks stop touching the dialog button once the screen is
        // gone.
        mDownTimer.stopDown();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Reasserted on every tick so the button cannot be pressed again until onFinish.
        mGetVeriCodeTv.setClickable(false);
        mGetVeriCodeTv.setText("重新获取"+String.valueOf(millisUntilFinished/1000)+"s");
    }

    @Override
    public void onFinish() {
        // Makes the button clickable again and restores its default label.
        mGetVeriCodeTv.setClickable(true);
        mGetVeriCodeTv.setText(getResources().getString(R.string.app_get_veri_code));
    }
}
