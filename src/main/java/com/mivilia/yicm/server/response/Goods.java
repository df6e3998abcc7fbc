/*
 * Exposes one goods entry read-only through six getters: gid, gname, gmodel, gimg and the ints
 * gprice and gnums. The class has no constructor or setter, so its own code never assigns these
 * fields and they keep Java defaults (null or 0) unless filled from outside.
 */
package com.mivilia.yicm.server.response;

public class Goods {
    private String gid;
    private String gname;
    private String gmodel;
    private int gprice;
    private int gnums;
    private String gimg;

    public String getGid() {
        return gid;
    }

    public String getGname() {
        return gname;
    }

    public String getGmodel() {
        return gmodel;
    }

    public int getGprice() {
        return gprice;
    }

    public int getGnums() {
        return gnums;
    }

    public String getGimg() {
        return gimg;
    }
}
