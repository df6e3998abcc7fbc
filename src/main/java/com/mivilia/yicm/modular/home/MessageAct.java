/*
 * Lists the messages of the one type named by the "type" intent extra, and deletes either one
 * message or all of that type after the user confirms. initData loads the list with request 501.
 * onSuccess copies the result into mList, and setListView builds the adapter the first time and
 * only refreshes it after that. A long press or the title bar's right button sets mAllDel and
 * mPosition and then shows one shared confirm dialog, whose positive button sends request 502.
 * doInBackground reads those two fields to build the delete request.
 */
package com.mivilia.yicm.modular.home;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.message.DelMessageReq;
import com.mivilia.yicm.server.request.message.MessageListReq;
import com.mivilia.yicm.server.response.message.MessageListResp;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageAct extends BaseActivity {

    private ListView mListView;

    /**
     * Backs the adapter; each load or delete changes this list and then calls setListView.
     */
    private List<MessageListResp.Data> mList = new ArrayList<>();
    private QuickAdapter mAdapter;
    private String mSessionId, mType;

    private AlertDialog mDialog;
    /**
     * Position of the long-pressed row. It is read when the delete request is built and again when
     * the row is removed.
     */
    private int mPosition;

    private TitleLl mTitleLl;

    private boolean mAllDel = false;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        // Kept so that initData can later replace the title with the type's name.
        mTitleLl = titleLl;
        titleLl.setTitleTv(R.string.home_msg_notification);
        titleLl.setLeftImg(R.mipmap.ic_back);
        titleLl.setRightTv(R.string.home_empty);
        titleLl.setOnClickRightListener(new TitleLl.OnClickRightListener() {
            @Override
            public void onRightClick() {
                // Marks the pending delete as a bulk delete before the dialog opens.
                mAllDel = true;
                mDialog.show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_home_message;
    }

    @Override
    public void initView() {
        mListView = (ListView) findViewById(R.id.lv);
        // The dialog must exist before any long press or title-bar tap, since both of them call
        // mDialog.show().
        initDialog();
    }

    private void initDialog() {
        mDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("是否删除消息")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadDialog.show(mContext);
                        request(502);
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void initData() {
        // The session id from preferences is sent with both the list request and the delete
        // request.
        mSessionId = SharePreUtils.getInstance().getString("sessionid");
        //1.客服信息,2.订单信息,3.优惠信息,4.课程信息,5.系统信息,10.用户留言
        mType = getIntent().getStringExtra("type");
        // An unknown type code gives an empty title.
        mTitleLl.setTitleTv(getItemTitle(mType));
        LoadDialog.show(mContext);
        request(501);
    }

    private void setListView() {
        // The adapter and the long-press listener are created on the first call only; later calls
        // pass the current list to replaceAll.
        if (mAdapter == null) {
            mAdapter = new QuickAdapter<MessageListResp.Data>(mContext, R.layout.item_home_message, mList) {
                @Override
                protected void convert(BaseAdapterHelper helper, MessageListResp.Data item) {
                    helper.setText(R.id.name_tv, item.getName()).setText(R.id.time_tv, item.getAddtime())
                            .setText(R.id.content_tv, item.getContent());
                }
            };
            mListView.setAdapter(mAdapter);
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    mAllDel = false;
                    mPosition = position;
                    mDialog.show();
                    return false;
                }
            });

        } else {
            mAdapter.replaceAll(mList);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            //消息列表
            case 501:
                return action.msgList(new MessageListReq(mSessionId, mType));
            //删除消息
            case 502:
                DelMessageReq req;
                // A bulk delete sends the type and no id; a single delete sends the message id and
                // no type.
                if (mAllDel) {
                    req = new DelMessageReq(mSessionId, mType, null);//删除全部
                } else {
                    req = new DelMessageReq(mSessionId, null, mList.get(mPosition).getId());
                }
                return action.deleteMsg(req);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 501:
                mList.clear();
                MessageListResp resp = (MessageListResp) result;
                mList.addAll(resp.getData());
                setListView();
                break;
            case 502:
                // Updates the local list to match the delete without reloading from the server: it
                // is cleared after a bulk delete, or the row at mPosition is removed.
                if (mAllDel) {
                    mList.clear();
                    setListView();
                } else {
                    mList.remove(mPosition);
                    setListView();
                }
                break;
        }
    }

    /**
     * Maps a type code to a display title; for example "4" gives the fourth title. Codes other
     * than 1 to 5 and 10 return "". The type must be numeric, because Integer.valueOf throws
     * NumberFormatException otherwise.
     */
    private String getItemTitle(String type) {
        String title = "";
        //1.客服信息,2.订单信息,3.优惠信息,4.课程信息,5.系统信息,10.用户留言
        switch (Integer.valueOf(type)) {
            case 1:
                title = "客服信息";
                break;
            case 2:
                title = "订单信息";
                break;
            case 3:
                title = "优惠信息";
                break;
            case 4:
                title = "课程信息";
                break;
            case 5:
                title = "系统信息";
                break;
            case 10:
                title = "用户留言";
                break;
        }
        return title;
    }
}
