/*
 * Holds a response whose single Data record gives orderid, ordernum and an int zfee.
 */
package com.mivilia.yicm.server.response.shopcard;

import com.mivilia.yicm.server.response.Response;

public class SubmitOrderResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * zfee is an int, so a missing value reads as 0; getData itself is null when no payload was
     * filled.
     */
    public class Data {
        private String orderid;
        private String ordernum;
        private int zfee;

        public String getOrdernum() {
            return ordernum;
        }

        public String getOrderid() {
            return orderid;
        }

        public int getZfee() {
            return zfee;
        }
    }
}
