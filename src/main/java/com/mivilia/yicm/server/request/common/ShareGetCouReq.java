/*
 * Posted by shareGetCoupon, with sessionid and types as the only JSON fields.
 */
package com.mivilia.yicm.server.request.common;

/**
 * 分享后领取优惠券，types 为 1
 */
public class ShareGetCouReq {

    private String sessionid;
    private int types;

    public ShareGetCouReq(String sessionid, int types) {
        this.sessionid = sessionid;
        this.types = types;
    }
}
