/*
 * Wraps a list of Data entries, each a cityid and city pair. City does not extend Response, so it
 * has no code or msg fields.
 */
package com.mivilia.yicm.server.response.common;

import java.util.List;

/**
 * 城市数据
 */
public class City {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Non-static inner class, so each Data needs an enclosing City instance.
     */
    public class Data {
        public String getCityid() {
            return cityid;
        }

        public String getCity() {
            return city;
        }

        private String cityid;
        private String city;
    }
}
