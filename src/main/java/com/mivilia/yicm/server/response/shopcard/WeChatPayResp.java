/*
 * Holds the prepay parameters returned for a WeChat payment in one read-only Data object; getData
 * is null when the reply carries none.
 */
package com.mivilia.yicm.server.response.shopcard;

import com.mivilia.yicm.server.response.Response;

/**
 * 微信支付预下单
 */
public class WeChatPayResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Passed unchanged into the WeChat PayReq; timestamp is a number in the reply.
     */
    public class Data {

        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * Held as long, so values past the int range still fit.
         */
        private long timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
