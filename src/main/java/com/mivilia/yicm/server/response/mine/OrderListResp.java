/*
 * Holds a response listing several orders; each Data entry carries orderid, ordernum, status, the
 * ints zfee and znums, and a list of nested Goods lines with gid, gname, gmodel, gimg, gprice and
 * gnums.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

public class OrderListResp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Has the same six fields as OrderInfoResp.Goods but is a separate class, so a value of one
     * cannot be passed where the other is expected.
     */
    public class Goods {

        private String gid;
        private String gimg;
        private String gmodel;
        private String gname;
        private int gnums;
        private int gprice;

        public String getGid() {
            return gid;
        }

        public String getGname() {
            return gname;
        }

        public String getGmodel() {
            return gmodel;
        }

        public int getGprice() {
            return gprice;
        }

        public int getGnums() {
            return gnums;
        }

        public String getGimg() {
            return gimg;
        }
    }

    public class Data {

        private List<Goods> goods;
        private String orderid;
        private String ordernum;
        private String status;
        private int zfee;
        /**
         * znums is stored as its own field, so it is not derived here from the gnums of the goods
         * list.
         */
        private int znums;

        public String getOrderid() {
            return orderid;
        }

        public String getOrdernum() {
            return ordernum;
        }

        public String getStatus() {
            return status;
        }

        public int getZfee() {
            return zfee;
        }

        public int getZnums() {
            return znums;
        }

        public List<Goods> getGoods() {
            return goods;
        }
    }
}
