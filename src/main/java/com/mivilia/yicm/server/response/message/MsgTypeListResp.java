/*
 * Holds a response whose payload is a list of entries with the String fields push, name, img,
 * types and addtime, read through getters.
 */
package com.mivilia.yicm.server.response.message;

import com.mivilia.yicm.server.response.Response;

import java.io.Serializable;
import java.util.List;

public class MsgTypeListResp extends Response {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Marked Serializable, but as a non-static inner class each instance also keeps a hidden
     * reference to its enclosing MsgTypeListResp.
     */
    public class Data implements Serializable {

        private String addtime;
        private String img;
        private String name;
        private String push;
        private String types;

        public String getPush() {
            return push;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getTypes() {
            return types;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
