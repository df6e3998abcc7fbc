/*
 * Holds a response whose single Data record gives address, express, expressnum, ordernum and
 * status, plus one nested Goods with gid and gimg.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Response;

public class LogisticsInfoResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Local to this response and separate from the shared com.mivilia.yicm.server.response.Goods
     * imported by OrderDetailsResp; it has only gid and gimg.
     */
    public class Goods {
        private String gid;
        private String gimg;

        public String getGid() {
            return gid;
        }

        public String getGimg() {
            return gimg;
        }
    }

    /**
     * goods is a single object, not a list, so this record carries at most one goods entry, and
     * getGoods may return null.
     */
    public class Data {

        private String address;
        private String express;
        private String expressnum;
        private Goods goods;
        private String ordernum;
        private String status;

        public String getExpressnum() {
            return expressnum;
        }

        public String getExpress() {
            return express;
        }

        public String getStatus() {
            return status;
        }

        public String getAddress() {
            return address;
        }

        public String getOrdernum() {
            return ordernum;
        }

        public Goods getGoods() {
            return goods;
        }
    }
}
