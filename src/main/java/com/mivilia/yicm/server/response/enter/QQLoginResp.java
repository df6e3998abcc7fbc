/*
 * Adds one Data object to the inherited code and msg. Data has the same status and sessionid
 * strings as LoginResp.Data, plus a qopenid.
 */
package com.mivilia.yicm.server.response.enter;

import com.mivilia.yicm.server.response.Response;

public class QQLoginResp extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Inner, non-static class; it is a separate type from LoginResp.Data despite sharing two
     * fields.
     */
    public class Data {
        private String status;
        private String sessionid;
        private String qopenid;


        public String getSessionid() {
            return sessionid;
        }

        public String getStatus() {
            return status;
        }

        public String getQopenid() {
            return qopenid;
        }
    }
}
