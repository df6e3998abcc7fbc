/*
 * Holds a session id, an orderid and an int types value, each fixed by the constructor and never
 * exposed by a getter.
 */
package com.mivilia.yicm.server.request.shopcard;

public class OtherPayReq {

    private String sessionid;
    private String orderid;
    private int types;

    public OtherPayReq(String sessionid, String orderid, int types) {
        this.sessionid = sessionid;
        this.orderid = orderid;
        this.types = types;
    }
}
