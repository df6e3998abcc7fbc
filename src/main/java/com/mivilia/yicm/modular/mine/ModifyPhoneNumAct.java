/*
 * Phone number change screen. It shows the stored number, and its button opens a prompt dialog
 * whose confirm opens an input dialog for the new number and an SMS code. Asking for a code with
 * an 11-character number sends request 1, and on code 1000 a 60-second DownTimer relabels and
 * disables the code button through onTick and onFinish. Confirming with both fields filled sends
 * request 404 with the session id, number and code.
 */
package com.mivilia.yicm.modular.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.ModifyPhoneDialog;
import com.mivilia.yicm.dialog.ModifyPhonePromptDialog;
import com.mivilia.yicm.dialog.SuccessDialog;
import com.mivilia.yicm.server.broadcast.BroadcastManager;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.SendMsgReq;
import com.mivilia.yicm.server.request.mine.ModifyPhoneReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.server.utils.downtime.DownTimer;
import com.mivilia.yicm.server.utils.downtime.DownTimerListener;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;

/**
 * 修改手机号页面
 */
public class ModifyPhoneNumAct extends BaseActivity implements View.OnClickListener, DownTimerListener {

    /**
     * Created in initData with this activity as listener; onTick and onFinish are its callbacks,
     * and onDestroy stops it.
     */
    private DownTimer mDownTimer;
    private ModifyPhonePromptDialog mPromptDialog;
    private SuccessDialog mSuccessDialog;
    private ModifyPhoneDialog mModifyPhoneDialog;
    /**
     * Set only in getVeriCode; the timer starts only after request 1 succeeds, which comes after
     * this assignment, so onTick and onFinish find it set.
     */
    private TextView mGetVeriCodeTv;
    private TextView mPhoneNumTv;
    /**
     * Number last read from the input; written to preferences as "phone" when request 404
     * succeeds.
     */
    private String mPhone;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.mine_modify_phone_num);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_modify_phone_num;
    }

    @Override
    public void initView() {
        mPhoneNumTv = (TextView) findViewById(R.id.phone_num_tv);
        mPhoneNumTv.setText(SharePreUtils.getInstance().getString("phone"));
        findViewById(R.id.modify_data_btn).setOnClickListener(this);
        initDialog();

    }

    private void initDialog() {
        // mModifyPhoneDialog is assigned later in this method, but confirm runs only on a click,
        // after initDialog has finished.
        mPromptDialog = new ModifyPhonePromptDialog.Builder(mContext, new ModifyPhonePromptDialog.Onclick() {
            @Override
            public void confirm() {
                mPromptDialog.dismiss();
                mModifyPhoneDialog.show();
            }

            @Override
            public void cancel() {
                mPromptDialog.dismiss();
            }
        }).create();
        mModifyPhoneDialog = new ModifyPhoneDialog.Builder(mContext, new ModifyPhoneDialog.Onclick() {
            @Override
            public void confirm() {
                // Confirm only checks that number and code are not empty; the 11-character check
                // applies only to requesting a code.
                mPhone = getText(mModifyPhoneDialog.getPhoneEt());
                if (!TextUtils.isEmpty(mPhone) && !TextUtils.isEmpty(getText(mModifyPhoneDialog.getVeriCodeEt()))) {
                    LoadDialog.show(mContext);
                    request(404);
                } else {
                    NToast.shortToast(mContext, "请输入手机号码和验证码");
                }
            }

            @Override
            public void cancel() {
                mModifyPhoneDialog.dismiss();
            }

            @Override
            public void getVeriCode() {
                // Keeps the dialog's code button so the countdown callbacks can relabel it.
                mGetVeriCodeTv = mModifyPhoneDialog.getCodeTv();
                mPhone = mModifyPhoneDialog.getPhoneEt().getText().toString();
                // Only the length is checked; for example a 10-character entry gets the toast and
                // no request.
                if (mPhone.length() == 11) {
                    LoadDialog.show(mContext);
                    request(1);
                } else {
                    NToast.shortToast(mContext, "请输入正确的手机");
                }
            }
        }).create();
        mSuccessDialog = new SuccessDialog.Builder(mContext, "修改成功！", new SuccessDialog.Onclick() {
            @Override
            public void confirm() {
                finish();
            }
        }).create();
    }

    @Override
    public void initData() {
        mDownTimer = new DownTimer();
        mDownTimer.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_data_btn:
                mPromptDialog.show();
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 404:
                // Request 404 reads the number and code again from the dialog inputs, not from
                // mPhone.
                return action.modifyPhone(new ModifyPhoneReq(SharePreUtils.getInstance().getString("sessionid"), getText(mModifyPhoneDialog.getPhoneEt()), getText(mModifyPhoneDialog.getVeriCodeEt())));
            case 1:
                // Request 1 sends the number typed in the dialog.
                return action.getVeriCode(new SendMsgReq(getText(mModifyPhoneDialog.getPhoneEt()), 2));
            default:
                return super.doInBackground(requestCode, id);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 1:
                //获取验证码成功后，显示倒计时
                Response response = (Response) result;
                // Only code 1000 starts the countdown; other codes leave the button clickable.
                if (response.getCode() == 1000) {
                    NToast.shortToast(mContext, getString(R.string.enter_veri_code_sended));
                    //一分钟倒计时
                    mDownTimer.startDown(60 * 1000);
                }
                break;
            //修改成功后，保存新手机号
            case 404:
                // On success the new number is stored, the edit dialog is closed and the success
                // dialog is shown. Confirming that dialog finishes the page. A refusal (e.g. a wrong
                // code) shows the server's message and keeps the dialog open.
                Response modifyResp = (Response) result;
                if (modifyResp.getCode() == 1000) {
                    BroadcastManager.getInstance(mContext).sendBroadcast("editName");
                    SharePreUtils.getInstance().putString("phone", mPhone);
                    mModifyPhoneDialog.dismiss();
                    mSuccessDialog.show();
                } else {
                    NToast.shortToast(mContext, modifyResp.getMsg());
                }
                break;
        }
    }

    /**
     * 得到输入框文字
     */
    private String getText(TextView tv) {
        return tv.getText().toString();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates; for example 59500 ms left shows 59s, and the button stays
        // unclickable until onFinish.
        mGetVeriCodeTv.setClickable(false);
        mGetVeriCodeTv.setText("重新获取" + String.valueOf(millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        // Countdown over: the button is clickable again and shows its default label.
        mGetVeriCodeTv.setClickable(true);
        mGetVeriCodeTv.setText(getResources().getString(R.string.app_get_veri_code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownTimer.stopDown();
    }
}
