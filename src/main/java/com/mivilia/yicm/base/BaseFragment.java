package com.mivilia.yicm.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.YicmAction;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.utils.NToast;

/**
 * Base of the ViewPager pages. onFirstUserVisible runs once, when the view exists and the page is
 * first shown; onUserVisible / onUserInvisible on every later show and hide (tab switch, or the
 * host activity resuming / pausing). Requests work as in BaseActivity.
 */
public abstract class BaseFragment extends Fragment implements AsyncRunner.Listener {

    protected Context mContext;
    protected Activity mActivity;
    protected YicmAction action;

    private View mRootView;
    /** The view exists and initViewsAndEvents has run. */
    private boolean isPrepared;
    /** onFirstUserVisible has run. */
    private boolean isFirstShown;
    /** The first onResume is the first show itself, not a return. */
    private boolean isFirstResume = true;
    /** onDestroy has run: answers to this page's requests are dropped. */
    private boolean isDestroyed;

    protected abstract int getLayoutId();

    protected abstract void initViewsAndEvents();

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    protected abstract void destroyViewAndThing();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mContext = mActivity;
        action = new YicmAction(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewsAndEvents();
        isPrepared = true;
        // The primary page of a pager is marked visible before its view exists.
        if (getUserVisibleHint()) {
            showFirst();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isFirstShown) {
                if (isPrepared) {
                    showFirst();
                }
            } else {
                onUserVisible();
            }
        } else if (isFirstShown) {
            onUserInvisible();
        }
    }

    private void showFirst() {
        if (!isFirstShown) {
            isFirstShown = true;
            onFirstUserVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        } else if (isFirstShown && getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFirstShown && getUserVisibleHint()) {
            onUserInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
        destroyViewAndThing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Looks up a view in this fragment's own layout.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    public void startAct(Class<?> cls) {
        startAct(cls, null);
    }

    /**
     * b may be null.
     */
    public void startAct(Class<?> cls, Bundle b) {
        Intent intent = new Intent(mContext, cls);
        if (b != null) {
            intent.putExtras(b);
        }
        // Through the activity, so it still works from a late answer after the page is gone.
        mContext.startActivity(intent);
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
