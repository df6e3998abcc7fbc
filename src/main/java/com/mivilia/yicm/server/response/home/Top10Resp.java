/*
 * Holds a response whose payload is a list of goods entries, each with gid, img, name and the int
 * prices mprice, rprice and tprice; getData returns the list itself, or null when it was never
 * filled.
 */
package com.mivilia.yicm.server.response.home;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

public class Top10Resp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Static, unlike HotGoodsResp.Goodsinfo with the same fields, so instances can exist without
     * an enclosing Top10Resp.
     */
    public static class Data {

        private String gid;
        private String img;
        private int mprice;
        private String name;
        private int rprice;
        private int tprice;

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
    }
}
