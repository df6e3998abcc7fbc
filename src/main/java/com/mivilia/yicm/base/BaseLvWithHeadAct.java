/*
 * List screen with a header area: the header data is requested after the base view setup, the
 * header is built after the first list request, and item clicks on list rows are not forwarded to
 * subclasses.
 */
package com.mivilia.yicm.base;

import android.view.View;
import android.widget.AdapterView;

import com.mivilia.yicm.server.request.LoadMoreReq;

public abstract class BaseLvWithHeadAct<T, P extends LoadMoreReq> extends BaseListViewAct<T, P> {

    /**
     * 请求头部View数据
     */
    public abstract void reqHeaderView();

    public abstract void initHeaderView();

    @Override
    public void initView() {
        super.initView();
        // Runs after super.initView(), so the list view and adapter already exist.
        reqHeaderView();
    }

    @Override
    public void initData() {
        super.initData();
        // Runs after the list request has been sent, so it does not wait for the list data.
        initHeaderView();
    }

    /**
     * Left empty, which means onItemClick(int) of the base class is never called from list taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
