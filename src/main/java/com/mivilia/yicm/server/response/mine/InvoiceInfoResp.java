/*
 * Holds a response whose payload is a single Data record with the Strings name, biznum and
 * biz_img.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Response;

public class InvoiceInfoResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * getData returns null when no payload was filled, so callers must check it before reading
     * these fields.
     */
    public class Data {
        private String name;
        private String biznum;
        private String biz_img;

        public String getName() {
            return name;
        }

        public String getBiznum() {
            return biznum;
        }

        public String getBiz_img() {
            return biz_img;
        }
    }
}
