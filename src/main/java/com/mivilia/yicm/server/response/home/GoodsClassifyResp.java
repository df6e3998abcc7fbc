/*
 * Reads a category list from data. Each Data entry is read-only, since neither class has setters
 * or constructors that take values.
 */
package com.mivilia.yicm.server.response.home;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

/**
 * 首页商品分类
 */
public class GoodsClassifyResp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing GoodsClassifyResp.
     */
    public class Data {

        private String cataid;
        private String img;
        private String name;
        private String description;

        public String getCataid() {
            return cataid;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
