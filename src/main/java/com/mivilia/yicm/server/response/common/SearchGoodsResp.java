/*
 * Adds to the inherited code and msg a list of Data entries, each giving a gid, a name, an img
 * string and three int prices: mprice, rprice and tprice. Each entry has the same fields as
 * GoodsListResp.Data, but the two are separate types and cannot be assigned to each other.
 */
package com.mivilia.yicm.server.response.common;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

/**
 * 搜索返回实体
 */
public class SearchGoodsResp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Non-static inner class, so every entry holds a reference to its enclosing SearchGoodsResp.
     */
    public class Data {
        public String getGid() {
            return gid;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public int getMprice() {
            return mprice;
        }

        public int getRprice() {
            return rprice;
        }

        public int getTprice() {
            return tprice;
        }

        private String gid;
        private String name;
        private String img;
        private int mprice;
        private int rprice;
        private int tprice;
    }
}
