package com.mivilia.yicm.server.request.common;

/**
 * Only the session id; also the base of requests that add fields to it (DelShopCarReq).
 */
public class Sessionid {

    private String sessionid;

    public Sessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}
