/*
 * Adds a write-only cataid to whatever LoadMoreReq carries; it is filled through setCataid after
 * construction.
 */
package com.mivilia.yicm.server.request.goods;

import com.mivilia.yicm.server.request.LoadMoreReq;

/**
 * 某一目录下的商品列表
 */
public class GoodsListReq extends LoadMoreReq {

    private String cataid;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }
}
