/*
 * Base screen that shows a paged list in a pull-to-refresh ListView and leaves the row layout, row
 * binding, request code, request parameters and item clicks to subclasses. initView finds the list
 * and builds a QuickAdapter over the shared mList, and initData sends the first request when the
 * request code is positive. doInBackground loads page mPageNo; onSuccess clears mList on page 1,
 * appends the parsed rows and refreshes the adapter. Pull-down goes back to page 1, pull-up moves
 * one page ahead, and a failure steps the page back so that the same page is asked for again.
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
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.widget.TitleLl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewAct<T, P extends LoadMoreReq> extends BaseActivity
        implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Pages are 1-based. A pull-down resets to 1, a failed pull-up goes back one, and
	 * doInBackground reads the value at the time it runs.
	 */
	private int mPageNo = 1;
    /**
     * Set in initData from getListReqCode(); a value of 0 or less means no first request is sent.
     */
    private int mListReqCode;
	
	private PullToRefreshListView mPtrListView;
	
	private QuickAdapter mAdapter;
    
	/** False once a page after the first came back empty; a pull-down sets it again. */
	private boolean isLoad=true;
	
	/**
	 * The same list object goes to setList, the adapter and every onSuccess append, so subclasses
	 * see the rows as they change.
	 */
	private List<T> mList = new ArrayList<T>();
	
	public abstract int getItemLayoutId();
    
	public abstract void adapterConvert(BaseAdapterHelper helper, T item);
	
	/**
     * 获取请求码
     */
    public abstract int getListReqCode();

    /**
     * 获取请求实体，包含所有参数
     */
    public abstract P getListReqParam();
    
    public abstract void onItemClick(int position);
    
    @Override
    public int getLayoutId() {
        return R.layout.act_listview;
    }
	
	public abstract void setList(List<T> list);
	
	public List<T> getList() {
        return mList;
    }
	
    @Override
    public void initView() {
        mPtrListView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
        
        // Subclasses get the live list before the adapter exists, so they should keep the
        // reference rather than swap it.
        setList(this.mList);
        
        setListView();
    }

    private void setListView() {
        // The adapter, mode and listeners are set up only once; later calls just push mList into
        // the existing adapter.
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
            mAdapter.replaceAll(mList);
        }
    }

    @Override
    public void initData() {
    	this.mListReqCode = getListReqCode();
        if (mListReqCode > 0) {
            request(mListReqCode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /** 注意：ListView添加HeaderView后，返回的索引从0开始包含HeaderView. */
        if (position >= 1) {
            onItemClick(position - 1);
        }
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    	mPageNo = 1;
    	isLoad = true;
        request(mListReqCode, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
 
    	// When no more pages are left, nothing is requested: after 500 ms a toast appears and the
    	// refresh indicator is closed if it is still showing.
    	if(isLoad){
    		mPageNo++;
            request(mListReqCode, true);
    	}else{
    		//500ms后执行
    		new Handler().postDelayed(new Runnable(){
    		    public void run() {
    		    	NToast.shortToast(mContext, "没有更多数据");
    		    	if(mPtrListView.isRefreshing()){
    		    		mPtrListView.onRefreshComplete();
    		    	}
    		    }
    		}, 500);
    	}
    }
    
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // mPageNo is read when the request runs, so the increment or reset made by the pull
        // handlers has to happen before request() is called.
        return LoadListData.getInstance(action).load(requestCode, mPageNo, getListReqParam());
    }
    
    @Override
    public void onSuccess(int requestCode, Object result) {
        // The refresh indicator is closed before the result is handled, including a null result.
        mPtrListView.onRefreshComplete();
        super.onSuccess(requestCode, result);
        if (result != null) {
            if (mPageNo == 1 && getList() != null) {
                getList().clear();
            }
            List<T> rows = LoadSuccessManage.getInstance().manage(requestCode, result);
            // Only an empty page after the first stops later pull-ups; an empty first page leaves
            // loading on.
            if (mPageNo > 1 && rows.isEmpty()) {
                isLoad = false;
            }
            mList.addAll(rows);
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
    public abstract void setTitleLl(TitleLl titleLl) ;

}
