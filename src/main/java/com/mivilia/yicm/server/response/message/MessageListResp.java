/*
 * Holds a response carrying a list of message entries, each exposing seven String fields (id,
 * name, content, types, addtime, bindid, status) through getters only. With no setter or
 * constructor, the values can arrive only through reflective access or stay null.
 */
package com.mivilia.yicm.server.response.message;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

public class MessageListResp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Every field is a String, including addtime and status, so any parsing of times or status
     * values is left to callers.
     */
    public class Data {

        private String addtime;
        private String bindid;
        private String content;
        private String id;
        private String name;
        private String status;
        private String types;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getTypes() {
            return types;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getBindid() {
            return bindid;
        }

        public String getStatus() {
            return status;
        }
    }
}
