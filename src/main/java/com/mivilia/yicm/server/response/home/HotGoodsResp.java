/*
 * Holds a response whose payload is one Data object with two independent lists: catalog entries
 * (cataid, name) and goods entries (gid, img, name and the int prices mprice, rprice and tprice).
 * No code here assigns any field, so every getter yields null or 0 unless the fields are filled
 * reflectively.
 */
package com.mivilia.yicm.server.response.home;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

public class HotGoodsResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing HotGoodsResp; the three
     * int prices read as 0 when unset.
     */
    public class Goodsinfo {
        private String gid;
        private String img;
        private int mprice;
        private String name;
        private int rprice;
        private int tprice;

        public String getGid() {
            return gid;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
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

    public class Catalog {

        private String cataid;
        private String name;

        public String getName() {
            return name;
        }

        public String getCataid() {
            return cataid;
        }
    }

    public class Data {
        private List<Catalog> catainfo;
        private List<Goodsinfo> goodsinfo;

        /**
         * Named getCatalog but returns the catainfo field; the list itself is handed out, so
         * caller changes show up here.
         */
        public List<Catalog> getCatalog() {
            return catainfo;
        }

        public List<Goodsinfo> getGoodsinfo() {
            return goodsinfo;
        }
    }


}
