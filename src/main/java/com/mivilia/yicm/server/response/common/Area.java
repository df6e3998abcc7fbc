/*
 * Wraps a list of Data entries, each an areaid and area pair. Unlike the Resp classes, Area does
 * not extend Response, so it carries no code or msg.
 */
package com.mivilia.yicm.server.response.common;

import java.util.List;

/**
 * 区域数据
 */
public class Area {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Non-static inner class, so every Data instance is bound to an enclosing Area instance.
     */
    public class Data {
        public String getAreaid() {
            return areaid;
        }

        public String getArea() {
            return area;
        }

        private String areaid;
        private String area;
    }
}
