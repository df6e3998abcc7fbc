/*
 * Holds a response describing one order: a Data record with thirteen fields covering orderid,
 * ordernum, status, addtime, invoice, name, phone, address, four int fees (expressfee, gfee, yfee,
 * zfee) and a list of the shared Goods type imported from the parent package.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Goods;
import com.mivilia.yicm.server.response.Response;

import java.util.List;

public class OrderDetailsResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    private class Data {
        private String address;
        private String addtime;
        private int expressfee;
        private int gfee;
        private List<Goods> goods;
        private String invoice;
        private String name;
        private String orderid;
        private String ordernum;
        private String phone;
        private String status;
        private int yfee;
        /**
         * The four fee fields are ints, so missing values read as 0, and nothing here checks how
         * they relate to each other.
         */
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

        /**
         * Elements are the imported Goods class, not a nested one as in OrderInfoResp and
         * OrderListResp.
         */
        public List<Goods> getGoods() {
            return goods;
        }
    }
}
