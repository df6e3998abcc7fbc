/*
 * Adds to the inherited code and msg a list of Data entries, each a cataid and name string pair.
 * getData returns the stored list itself, or null when it has not been set.
 */
package com.mivilia.yicm.server.response.goods;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

/**
 * 商品目录
 */
public class GoodsCatalogResp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Non-static inner class, so every entry needs an enclosing GoodsCatalogResp.
     */
    public class Data {
        public String getCataid() {
            return cataid;
        }

        public String getName() {
            return name;
        }

        private String cataid;
        private String name;
    }

}
