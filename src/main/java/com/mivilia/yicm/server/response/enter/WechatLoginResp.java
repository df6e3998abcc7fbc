/*
 * Adds one Data object to the inherited code and msg, with a sessionid, a status and an openid,
 * all Strings. Its shape matches QQLoginResp.Data except that the third field is named openid.
 */
package com.mivilia.yicm.server.response.enter;

import com.mivilia.yicm.server.response.Response;

/**
 * 微信登录
 */
public class WechatLoginResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Non-static inner class bound to an enclosing WechatLoginResp instance.
     */
    public class Data {

        public String getSessionid() {
            return sessionid;
        }

        public String getStatus() {
            return status;
        }

        public String getOpenid() {
            return openid;
        }

        private String sessionid;
        private String status;
        private String openid;
    }
}
