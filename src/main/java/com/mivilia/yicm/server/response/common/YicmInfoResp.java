/*
 * Adds a single Data object holding one content string to the inherited code and msg. getData
 * returns null while data is unassigned, so callers reading content need that check first.
 */
package com.mivilia.yicm.server.response.common;

import com.mivilia.yicm.server.response.Response;

public class YicmInfoResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Non-static inner class with one field, content, bound to an enclosing YicmInfoResp.
     */
    public class Data {
        public String getContent() {
            return content;
        }

        private String content;
    }
}
