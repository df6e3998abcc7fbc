/*
 * Holds a session id, an id and an int gnums count, all set by the constructor with no accessor in
 * the class.
 */
package com.mivilia.yicm.server.request.shopcard;

public class UpdateCartReq {

    private String sessionid;
    private String id;
    private int gnums;

    public UpdateCartReq(String sessionid, String id, int gnums) {
        this.sessionid = sessionid;
        this.id = id;
        this.gnums = gnums;
    }
}
