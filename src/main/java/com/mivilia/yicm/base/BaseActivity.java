package com.mivilia.yicm.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivilia.yicm.R;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.YicmAction;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;

/**
 * Base of the app's screens: a TitleLl on top, the subclass layout below it, and the
 * request / doInBackground / onSuccess / onFailure cycle (doInBackground runs on a worker thread).
 */
public abstract class BaseActivity extends AppCompatActivity implements AsyncRunner.Listener {

    protected Context mContext;
    protected YicmAction action;
    /**
     * The "sessionid" pref as it was when the screen was created ("" when logged out).
     */
    protected String SessionId;

    public abstract void setTitleLl(TitleLl titleLl);

    /**
     * 0 means no content below the title bar.
     */
    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        action = new YicmAction(this);
        SessionId = SharePreUtils.getInstance().getString("sessionid");

        setContentView(R.layout.act_base);
        if (getLayoutId() != 0) {
            ViewGroup content = (ViewGroup) findViewById(R.id.base_content_fl);
            LayoutInflater.from(this).inflate(getLayoutId(), content, true);
        }
        // Before initView: several screens keep the bar in setTitleLl and use it in initView.
        setTitleLl((TitleLl) findViewById(R.id.title_ll));
        initView();
        initData();
    }

    /**
     * Transparent window, for screens with no content of their own.
     */
    protected void setBg() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
    }

    public void startAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * b may be null.
     */
    public void startAct(Class<?> cls, Bundle b) {
        Intent intent = new Intent(this, cls);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
    }

    public void startActForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void startActForResult(Class<?> cls, int requestCode, Bundle b) {
        Intent intent = new Intent(this, cls);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Runs doInBackground(requestCode) on a worker thread; the answer comes later on the main thread.
     */
    public void request(int requestCode) {
        AsyncRunner.request(this, requestCode);
    }

    /**
     * Used by the list pull-refresh; same as request(requestCode).
     */
    public void request(int requestCode, boolean b) {
        request(requestCode);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss(mContext);
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        LoadDialog.dismiss(mContext);
        NToast.shortToast(mContext, "网络连接失败");
    }
}
