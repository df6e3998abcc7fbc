/*
 * Pairs a session id with the cid string, both fixed at construction; several ids share one cid.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 删除优惠券，cid 为逗号分隔的多个 id
 */
public class DelCouponReq {

    private String sessionid;
    private String cid;

    public DelCouponReq(String sessionid, String cid) {
        this.sessionid = sessionid;
        this.cid = cid;
    }
}
