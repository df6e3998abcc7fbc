/*
 * Posted by searchGoods, with keyword sent beside the page and limit fields it inherits.
 */
package com.mivilia.yicm.server.request.common;

import com.mivilia.yicm.server.request.LoadMoreReq;

/**
 * 按关键字搜索商品；关键字也可能是扫码结果
 */
public class SearchGoodsReq extends LoadMoreReq {

    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
