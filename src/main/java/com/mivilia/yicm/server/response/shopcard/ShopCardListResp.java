/*
 * Holds a response listing entries, each a Data record with id, gid, gname, gimg, gmodel and the
 * ints gprice and gnums. Unlike the other response records, Data has a setter for every field, so
 * entries can be edited in place after the list arrives, and getData hands out the live list
 * rather than a copy.
 */
package com.mivilia.yicm.server.response.shopcard;

import com.mivilia.yicm.server.response.Response;

import java.io.Serializable;
import java.util.List;

public class ShopCardListResp extends Response {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Serializable, but as a non-static inner class each entry keeps a hidden reference to its
     * enclosing ShopCardListResp.
     */
    public class Data implements Serializable {
        private String id;
        private String gid;
        private String gimg;
        private String gname;
        private String gmodel;
        private int gprice;
        private int gnums;

        public String getId() {
            return id;
        }

        public String getGid() {
            return gid;
        }

        public String getGname() {
            return gname;
        }

        public String getGimg() {
            return gimg;
        }

        public int getGprice() {
            return gprice;
        }

        public String getGmodel() {
            return gmodel;
        }

        public int getGnums() {
            return gnums;
        }

        /**
         * Every setter only assigns; none checks for null values or for negative gprice or gnums.
         */
        public void setId(String id) {
            this.id = id;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public void setGimg(String gimg) {
            this.gimg = gimg;
        }

        public void setGprice(int gprice) {
            this.gprice = gprice;
        }

        public void setGmodel(String gmodel) {
            this.gmodel = gmodel;
        }

        public void setGnums(int gnums) {
            this.gnums = gnums;
        }
    }
}
