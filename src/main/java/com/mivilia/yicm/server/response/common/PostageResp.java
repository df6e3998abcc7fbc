/*
 * Adds a single Data object to the inherited code and msg, with a provinceid, a province name and
 * an int price. It has the same three fields as ProvinceResp.Data but holds one entry instead of a
 * list.
 */
package com.mivilia.yicm.server.response.common;

import com.mivilia.yicm.server.response.Response;

/**
 * 邮费
 */
public class PostageResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Inner, non-static class, so an instance exists only alongside an enclosing PostageResp.
     */
    public class Data {
        public String getProvinceid() {
            return provinceid;
        }

        public String getProvince() {
            return province;
        }

        public int getPrice() {
            return price;
        }

        private String provinceid;
        private String province;
        private int price;
    }
}
