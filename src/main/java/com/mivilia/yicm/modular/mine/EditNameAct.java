/*
 * Lets the user save a new name: a notice dialog shows on opening, and the title's save button
 * sends request 402 with the text in the name field. On success the name is stored under the
 * "nickname" preference, an EditInfoEvent is posted, a toast confirms and the screen closes.
 */
package com.mivilia.yicm.modular.mine;

import android.widget.EditText;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.NoticeDialog;
import com.mivilia.yicm.server.event.EditInfoEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.mine.SetMyInfoReq;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;

import org.greenrobot.eventbus.EventBus;

/** 修改姓名*/
public class EditNameAct extends BaseActivity {
    private EditText mNameEt;
    private NoticeDialog mDialog;
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.mine_edit_name);
        titleLl.setLeftImg(R.mipmap.ic_back);
        titleLl.setRightTv(R.string.app_keep);
        titleLl.setOnClickRightListener(new TitleLl.OnClickRightListener() {
            @Override
            public void onRightClick() {
                // A loading dialog is shown before the request starts.
                LoadDialog.show(mContext);
                request(402);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_edit_name;
    }

    @Override
    public void initView() {
        mNameEt = findViewById(R.id.name_et);
        // Built and shown each time the view is set up; its only button just dismisses it.
        mDialog = new NoticeDialog.Builder(mContext, "真是姓名填写后不可修改", false,
                new NoticeDialog.Onclick() {
            @Override
            public void confirm() {
                mDialog.dismiss();
            }
        }).create();
        mDialog.show();
    }

    @Override
    public void initData() {

    }

    @Override
    public Object doInBackground(final int requestCode, final String id) throws HttpException {
        switch (requestCode) {
            case 402: // 姓名修改
                // The field is read when the request runs, so it carries whatever text is there at
                // that moment.
                return action.modifyName(new SetMyInfoReq(
                        SharePreUtils.getInstance().getString("sessionid"), mNameEt.getText().toString()));
            default:
                return super.doInBackground(requestCode, id);
        }
    }

    @Override
    public void onSuccess(final int requestCode, final Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 402:
                // Saved locally under "nickname" so later reads of that preference see the new
                // name without another request.
                SharePreUtils.getInstance().putString("nickname",mNameEt.getText().toString());
                // Posted so any EventBus subscriber can react to the changed info.
                EventBus.getDefault().post(new EditInfoEvent());
                NToast.shortToast(mContext,"保存成功");
                finish();
                break;
        }
    }
}
