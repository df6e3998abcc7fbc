/*
 * Sends a feedback message: the submit button checks the text, sends request 403 with the session
 * id, and on success shows a dialog whose button closes the screen.
 */
package com.mivilia.yicm.modular.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.SuccessDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.mine.MsgAreaReq;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;

/** 留言区 */
public class MessageAreaAct extends BaseActivity implements View.OnClickListener {
    private EditText mContentEt;
    /**
     * Set by submit and read by doInBackground, so the text sent is the same text that was
     * checked.
     */
    private String mContent;
    private SuccessDialog mDialog;

    @Override
    public void setTitleLl(final TitleLl titleLl) {
        titleLl.setTitleTv(R.string.main_message_area);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }
    @Override
    public int getLayoutId() {
        return R.layout.act_mine_message_area;
    }

    @Override
    public void initView() {
        mContentEt = this.findViewById(R.id.content_et);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        // Built once here; confirming both dismisses it and finishes the activity.
        mDialog = new SuccessDialog.Builder(mContext, "留言成功！", new SuccessDialog.Onclick() {
            @Override
            public void confirm() {
                mDialog.dismiss();
                finish();
            }
        }).create();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.submit_btn:
                submit();
                break;
        }
    }

    private void submit() {
        mContent = mContentEt.getText().toString();
        // An empty box shows a prompt and sends nothing.
        if (TextUtils.isEmpty(mContent)) {
            NToast.shortToast(mContext, "请输入您的意见或建议");
        } else {
            request(403);
        }
    }
    @Override
    public Object doInBackground(final int requestCode, final String id) throws HttpException {
        switch (requestCode) {
            case 403:// 意见留言
                // Sends the text stored by submit with the session id from shared preferences.
                return action.msgArea(new MsgAreaReq(SharePreUtils.getInstance()
                        .getString("sessionid"), mContent));
            default:
                return super.doInBackground(requestCode, id);
        }
    }
    @Override
    public void onSuccess(final int requestCode, final Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode){
            case 403:// 意见留言
                // Only request 403 shows the success dialog, after the base class has handled the
                // result.
                mDialog.show();
                break;
        }
    }
}
