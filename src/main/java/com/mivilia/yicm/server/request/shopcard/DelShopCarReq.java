/*
 * Adds an id to the session id, which is handed to the Sessionid superclass constructor before id
 * is stored.
 */
package com.mivilia.yicm.server.request.shopcard;

import com.mivilia.yicm.server.request.common.Sessionid;

public class DelShopCarReq extends Sessionid {
    private String id;

    public DelShopCarReq(String sessionid, String id) {
        super(sessionid);
        this.id = id;
    }
}
