/*
 * Holds a response listing entries that pair the Strings cid, starttime and endtime with two int
 * amounts, req and yfee.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

public class CouponListResp extends Response {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * req and yfee are primitive ints, so an absent value reads as 0 rather than null; starttime
     * and endtime stay raw Strings.
     */
    public class Data {

        private String cid;
        private String endtime;
        private int req;
        private String starttime;
        private int yfee;

        public String getCid() {
            return cid;
        }

        public int getReq() {
            return req;
        }

        public int getYfee() {
            return yfee;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
