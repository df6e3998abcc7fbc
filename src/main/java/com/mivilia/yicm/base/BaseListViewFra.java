/*
 * Fragment counterpart of the paged pull-to-refresh list screen. The list view is found in
 * initViewsAndEvents, but setList, the adapter and the first request wait until the fragment first
 * becomes visible to the user. Each request loads page mPageNo, with parameters from
 * getListReqParam(). onSuccess casts the result to Response and adds rows only when its code
 * equals 1000, while page 1 still clears the list either way. Pull-down and the public refreshData
 * both reset to page 1 and turn loading back on; pull-up moves one page ahead, and a failure steps
 * it back.
 */
package com.mivilia.yicm.base;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.network.LoadListData;
import com.mivilia.yicm.network.LoadSuccessManage;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.LoadMoreReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.utils.NToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewFra<T,P extends LoadMoreReq>extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private int mPageNo = 1;
    /**
     * Read from getListReqCode() on first visibility; a value of 0 or less means no first request
     * is sent.
     */
    private int mListReqCode;
    private PullToRefreshListView mPtrListView;

    private QuickAdapter mAdapter;
    /** False once a page after the first came back empty; a pull-down or refreshData sets it again. */
    private boolean isLoad = true;
    /**
     * Shared by setList, the adapter and onSuccess, so every change to it appears in the list
     * after the next setListView call.
     */
    private List<T> mList = new ArrayList<T>();

    @Override
    protected void onFirstUserVisible() {
            // mPtrListView must already be set by initViewsAndEvents, because setListView uses it
            // directly here.
            setList(mList);
            setListView();
            
            this.mListReqCode = getListReqCode();
            
            if (mListReqCode > 0) {
                request(mListReqCode);
            }
    }

    @Override
    protected void onUserVisible() {
    	
    }

    @Override
    protected void onUserInvisible() {
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fra_base_listview;
    }

    @Override
    protected void initViewsAndEvents() {
        mPtrListView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
    }

    @Override
    protected void destroyViewAndThing() {
    }

    public void setListView() {
        // The adapter is created and the listeners attached only on the first call.
        if (mAdapter == null) {
            mAdapter = new QuickAdapter<T>(mContext, getItemLayoutId(), mList) {
                @Override
                protected void convert(BaseAdapterHelper helper, T item) {
                    adapterConvert(helper, item);
                }
            };
            mPtrListView.setAdapter(mAdapter);
            mPtrListView.setMode(PullToRefreshBase.Mode.BOTH);
            mPtrListView.setOnRefreshListener(this);
            mPtrListView.setOnItemClickListener(this);
        } else {
        	//更新数据集和更新视图
            mAdapter.replaceAll(mList);
        }
    }

    /**
     * Same effect as a pull-down, for callers that want to reload from code, such as after a
     * filter changes.
     */
    public void refreshData() {
    	this.mPageNo=1;
    	isLoad = true;
        request(mListReqCode, true);
    }

    public abstract int getItemLayoutId();

    public abstract void adapterConvert(BaseAdapterHelper helper, T item);

    public abstract void setList(List<T> list);

    /**
     * 获取请求码
     */
    public abstract int getListReqCode();

    /**
     * 获取请求实体，包含所有参数
     */
    public abstract P getListReqParam();

    public abstract void onClickItem(int position);

    public List<T> getList() {
        return mList;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mPageNo = 1;
        isLoad = true;
        request(mListReqCode, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        if (isLoad) {
            // The page count rises before the request; onFailure takes it back, so after a
            // failure the next pull-up asks for the same page again.
            mPageNo++;
            request(mListReqCode, true);
        } else {
            //500ms后执行
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    NToast.shortToast(mContext, "没有更多数据");
                    if (mPtrListView.isRefreshing()) {
                        mPtrListView.onRefreshComplete();
                    }
                }
            }, 500);
        }
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Uses the page number as it stands when the request runs.
        return LoadListData.getInstance(action).load(requestCode, mPageNo, getListReqParam());
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        mPtrListView.onRefreshComplete();
        super.onSuccess(requestCode, result);
       
        if (result != null) {
            // On page 1 the list is cleared before the response code is checked, so a page-1 reply
            // with a code other than 1000 leaves the list empty once setListView runs.
            if (mPageNo == 1 && getList() != null) {
                getList().clear();
            }

            Response response = (Response) result;
            if (response.getCode() == 1000) {
                List<T> rows = LoadSuccessManage.getInstance().manage(requestCode, result);
                // An empty page after the first turns off further pull-up loading; an empty page 1
                // does not.
                if (mPageNo > 1 && rows.isEmpty()) {
                    isLoad = false;
                }
                mList.addAll(rows);
            }
           
            // Runs even when the code is not 1000, so the adapter always matches mList.
            setListView();
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        mPtrListView.onRefreshComplete();
        // The page that failed is asked for again by the next pull-up.
        if (requestCode == mListReqCode && mPageNo > 1) {
            mPageNo--;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /** 注意：ListView添加HeaderView后，返回的索引从0开始包含HeaderView. */
        onClickItem(position - 1);
    }

}
