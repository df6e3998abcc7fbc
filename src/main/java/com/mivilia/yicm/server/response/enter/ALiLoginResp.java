/*
 * Adds one Data object to the inherited code and msg, holding a sessionid, a status and a user_id,
 * all Strings. Nothing in the class assigns data, so it stays null unless set from outside.
 */
package com.mivilia.yicm.server.response.enter;

import com.mivilia.yicm.server.response.Response;

/**
 * 支付宝授权
 */
public class ALiLoginResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Inner, non-static class; user_id keeps its underscore in both field and getter name.
     */
    public class Data {

        private String sessionid;
        private String status;
        private String user_id;

        public String getSessionid() {
            return sessionid;
        }

        public String getStatus() {
            return status;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
