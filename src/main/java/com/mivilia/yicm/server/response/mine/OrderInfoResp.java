/*
 * Holds a response describing one order, with the same thirteen Data fields as OrderDetailsResp
 * but a nested Goods type instead of the shared one. Each Goods line has gid, gname, gmodel, gimg
 * and the ints gprice and gnums; Data adds orderid, ordernum, status, addtime, invoice, name,
 * phone, address and four int fees. Every value is read through getters only.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

public class OrderInfoResp extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * A non-static inner class, so each Goods is bound to an enclosing OrderInfoResp; it is a
     * distinct type from OrderListResp.Goods despite identical fields.
     */
    public class Goods {

        private String gid;
        private String gimg;
        private String gmodel;
        private String gname;
        /**
         * gnums and gprice default to 0 when absent, so a zero count or price cannot be told apart
         * from a missing one.
         */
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
        private String address;
        private String addtime;
        private int expressfee;
        private int gfee;
        /**
         * getGoods returns this list by reference, so callers that modify it change this response
         * too; it may also be null.
         */
        private List<Goods> goods;
        private String invoice;
        private String name;
        private String orderid;
        private String ordernum;
        private String phone;
        private String status;
        private int yfee;
        private int zfee;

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

        public int getExpressfee() {
            return expressfee;
        }

        public int getYfee() {
            return yfee;
        }

        public int getGfee() {
            return gfee;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getInvoice() {
            return invoice;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public List<Goods> getGoods() {
            return goods;
        }
    }
}
