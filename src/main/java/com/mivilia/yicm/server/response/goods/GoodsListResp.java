/*
 * Adds to the inherited code and msg a list of Data entries, each giving a gid, a name, an img
 * string and three int prices: mprice, rprice and tprice. The field set matches
 * SearchGoodsResp.Data, but the two classes are distinct types.
 */
package com.mivilia.yicm.server.response.goods;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

/**
 * 商品列表
 */
public class GoodsListResp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Non-static inner class, so each entry is bound to an enclosing GoodsListResp instance.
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
