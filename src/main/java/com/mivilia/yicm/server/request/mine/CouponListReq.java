package com.mivilia.yicm.server.request.mine;

import com.mivilia.yicm.server.request.LoadMWithIdReq;

/**
 * 优惠券列表（status 1 未使用, 2 已使用, 3 已过期），订单列表也用它（status 10 全部, 0 待付款,
 * 1 待发货, 2 待收货）。
 */
public class CouponListReq extends LoadMWithIdReq {

    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
