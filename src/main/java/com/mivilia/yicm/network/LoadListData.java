package com.mivilia.yicm.network;

import com.mivilia.yicm.server.YicmAction;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.LoadMoreReq;
import com.mivilia.yicm.server.request.mine.CouponListReq;

/**
 * Loads one page for the list screens (BaseListViewAct / BaseListViewFra), by request code:
 * 300 学习课程, 405 优惠券, 411 订单. Runs on the worker thread.
 */
public class LoadListData {

    /** Page size when the screen sets none. */
    private static final int DEFAULT_LIMIT = 20;

    private YicmAction mAction;

    private LoadListData(YicmAction action) {
        mAction = action;
    }

    public static LoadListData getInstance(YicmAction action) {
        return new LoadListData(action);
    }

    /**
     * Returns null for an unknown code or a null req (nothing to load).
     */
    public Object load(int requestCode, int pageNo, LoadMoreReq req) throws HttpException {
        if (req == null || (requestCode != 300 && requestCode != 405 && requestCode != 411)) {
            return null;
        }
        req.setPage(pageNo);
        if (req.getLimit() == 0) {
            req.setLimit(DEFAULT_LIMIT);
        }
        switch (requestCode) {
            case 300:
                return mAction.studyList(req);
            case 405:
                return mAction.couponList((CouponListReq) req);
            default:
                return mAction.orderList((CouponListReq) req);
        }
    }
}
