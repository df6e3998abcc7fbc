/*
 * Shows one row per message type, taken from the "msg" intent extra, and opens MessageAct for a
 * type when its row is tapped. A long press deletes all messages of that row's type, and the title
 * bar's button deletes every type. Both go through one confirm dialog that sends request 502, with
 * mAllDel and mPosition set before the dialog shows. After a successful delete, and whenever
 * MessageAct returns, a MsgEvent is posted on the default EventBus. On return the type list is
 * also reloaded with request 500.
 */
package com.mivilia.yicm.modular.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.event.MsgEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.message.DelMessageReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.message.MsgTypeListResp;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageTypeAct extends BaseActivity {

    private ListView mListView;

    /**
     * Replaced in initData by the list from the intent; later loads and deletes change that list
     * in place.
     */
    private List<MsgTypeListResp.Data> mList = new ArrayList<>();
    private QuickAdapter mAdapter;
    private String mSessionId;

    private AlertDialog mDialog;
    private int mPosition;

    /**
     * Chooses between deleting every type (true) and deleting the type at mPosition (false) when
     * the dialog is confirmed.
     */
    private boolean mAllDel = false;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.home_msg_notification);
        titleLl.setLeftImg(R.mipmap.ic_back);
        titleLl.setRightTv(R.string.home_empty);
        titleLl.setOnClickRightListener(new TitleLl.OnClickRightListener() {
            @Override
            public void onRightClick() {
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
        initDialog();
    }

    @Override
    public void initData() {
        mSessionId = SharePreUtils.getInstance().getString("sessionid");
        // The first list comes from the launching intent, so no request is made at start.
        mList = (List<MsgTypeListResp.Data>) getIntent().getSerializableExtra("msg");
        setListView();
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

    private void setListView() {
        if (mAdapter == null) {
            mAdapter = new QuickAdapter<MsgTypeListResp.Data>(mContext, R.layout.item_message, mList) {
                @Override
                protected void convert(BaseAdapterHelper helper, MsgTypeListResp.Data item) {
                    ImageView headImg = helper.getView(R.id.head_img);
                    // Falls back to a default image when the row's image cannot be loaded.
                    Glide.with(mContext).load(item.getImg()).error(R.mipmap.ic_default_classify).into(headImg);
                    // The title is derived from the type code and the content shows the name. The
                    // prompt image is visible only when push equals "1".
                    helper.setText(R.id.title_tv, getItemTitle(item.getTypes()))
                            .setText(R.id.time_tv, item.getAddtime())
                            .setText(R.id.content_tv, item.getName())
                            .setVisible(R.id.prompt_img, item.getPush().equals("1"));
                }
            };
            mListView.setAdapter(mAdapter);
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    mAllDel = false;
                    mPosition = position;
                    mDialog.show();
                    // Returning true consumes the long press, so the item click that opens
                    // MessageAct does not also run.
                    return true;
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MessageAct.class);
                    // Passes the type so that MessageAct loads and titles that type's messages.
                    intent.putExtra("type", mList.get(position).getTypes());
                    startActivityForResult(intent, 1);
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
            case 500:
                return action.msgTypeList(new Sessionid(mSessionId));
            //删除消息
            case 502:
                DelMessageReq req;
                // A bulk delete sends the type "all". A single row deletes every message of that
                // row's type rather than one message.
                if (mAllDel) {
                    req = new DelMessageReq(mSessionId, "all", null);//删除全部
                } else {
                    req = new DelMessageReq(mSessionId, mList.get(mPosition).getTypes(), null);
                }
                return action.deleteMsg(req);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 500:
                mList.clear();
                MsgTypeListResp resp = (MsgTypeListResp) result;
                mList.addAll(resp.getData());
                setListView();
                break;
            case 502:
                Response response = (Response) result;
                // Only code 1000 updates the list and notifies subscribers; any other code leaves
                // the rows as shown.
                if (response.getCode() == 1000) {
                    if (mAllDel) {
                        mList.clear();
                        setListView();
                    } else {
                        mList.remove(mPosition);
                        setListView();
                    }
                    EventBus.getDefault().post(new MsgEvent());
                }

                break;
        }
    }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new MsgEvent());
        request(500);
    }
}
