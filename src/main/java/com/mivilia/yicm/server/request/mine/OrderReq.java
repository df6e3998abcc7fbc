/*
 * Pairs a session id with one order id, both fixed at construction and never read back.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 对一个订单的操作：取消、详情、物流、确认收货、退款
 */
public class OrderReq {

    private String sessionid;
    private String orderid;

    public OrderReq(String sessionid, String orderid) {
        this.sessionid = sessionid;
        this.orderid = orderid;
    }
}
