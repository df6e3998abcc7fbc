/*
 * Holds a session id, a gid, a gmodel and an int gnums count, all set once by the constructor; the
 * class has no getters or setters.
 */
package com.mivilia.yicm.server.request.shopcard;

public class AddShopCardReq {

    private String sessionid;
    private String gid;
    private String gmodel;
    private int gnums;

    public AddShopCardReq(String sessionid, String gid, String gmodel, int gnums) {
        this.sessionid = sessionid;
        this.gid = gid;
        this.gmodel = gmodel;
        this.gnums = gnums;
    }
}
