/*
 * Adds one Data record to the inherited code and msg, built from three inner classes. Data holds
 * the goods' text fields, the ints stock and area, and three int prices mprice, rprice and tprice.
 * It also nests two lists: GoodsInfo entries (ex_name with int ex_price) and Img entries (one img
 * string each). Every inner class is non-static, so each instance keeps a reference to the
 * enclosing GoodsDetailsResp.
 */
package com.mivilia.yicm.server.response.goods;

import com.mivilia.yicm.server.response.Response;

import java.io.Serializable;
import java.util.List;

/**
 * 货物详情
 */
public class GoodsDetailsResp extends Response {

    private Data data;


    public Data getData() {
        return data;
    }

    /**
     * One named extra with an int price; instances appear only inside Data.goods_info.
     */
    public class GoodsInfo implements Serializable {

        public String getEx_name() {
            return ex_name;
        }

        public int getEx_price() {
            return ex_price;
        }

        private String ex_name;
        private int ex_price;
    }

    /**
     * Wraps a single img string; a list of these makes up Data.goods_img.
     */
    public class Img implements Serializable {

        public String getImg() {
            return img;
        }

        private String img;
    }

    /**
     * Root record returned by getData. Area here is an int, unlike the String area in the common
     * Area class.
     */
    public class Data implements Serializable {
        public String getGid() {
            return gid;
        }

        public String getName() {
            return name;
        }

        public String getLicensor() {
            return licensor;
        }

        public String getFactory() {
            return factory;
        }

        public String getDrug() {
            return drug;
        }

        public int getStock() {
            return stock;
        }

        public int getArea() {
            return area;
        }

        public String getSellingtxt() {
            return sellingtxt;
        }

        public String getFexp() {
            return fexp;
        }

        public String getContent() {
            return content;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getParameter() {
            return parameter;
        }

        public int getMprice() {
            return mprice;
        }

        public int getRprice() {
            return rprice;
        }

        public int getTprice() {
            return tprice;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that changes the list changes
         * this Data as well.
         */
        public List<GoodsInfo> getGoods_info() {
            return goods_info;
        }

        /**
         * Returns the stored list reference, so any change a caller makes also shows up here.
         */
        public List<Img> getGoods_img() {
            return goods_img;
        }

        private String gid;
        private String name;
        private String licensor;
        private String factory;
        private String drug;
        private int stock;
        private int area;
        private String sellingtxt;
        private String fexp;
        private String content;
        private String instructions;
        private String parameter;
        private int mprice;
        private int rprice;
        private int tprice;
        /**
         * Each element pairs an ex_name string with an int ex_price.
         */
        private List<GoodsInfo> goods_info;
        /**
         * Each element holds one img string, in the list's stored order.
         */
        private List<Img> goods_img;


    }
}
