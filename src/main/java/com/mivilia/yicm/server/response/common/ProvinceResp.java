/*
 * Adds to the inherited code and msg a list of Data entries, each holding a provinceid, a province
 * name and an int price. getData returns the stored list reference unchanged.
 */
package com.mivilia.yicm.server.response.common;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

/**
 * 省份数据
 */
public class ProvinceResp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Non-static inner class, tied to an enclosing ProvinceResp instance; its field set matches
     * PostageResp.Data.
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
