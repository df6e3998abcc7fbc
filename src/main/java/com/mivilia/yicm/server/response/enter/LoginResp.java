/*
 * Adds one Data object with a status and a sessionid string to the inherited code and msg.
 */
package com.mivilia.yicm.server.response.enter;

import com.mivilia.yicm.server.response.Response;

public class LoginResp extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Non-static inner class holding the two login strings, so it is tied to an enclosing
     * LoginResp.
     */
    public class Data {
        private String status;
        private String sessionid;

        public String getSessionid() {
            return sessionid;
        }

        public String getStatus() {
            return status;
        }
    }
}
