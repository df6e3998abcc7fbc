package com.mivilia.yicm.server.request;

/**
 * 分页请求；page 从 1 开始，limit 为每页条数。LoadListData sets both before each list load.
 */
public class LoadMoreReq {

    private int page;
    private int limit;

    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
