/*
 * Picks the row list out of a list reply for the request codes LoadListData uses (300, 405, 411),
 * so the list screens can append rows without knowing each reply class. It keeps no state, so one
 * shared instance serves every screen.
 */
package com.mivilia.yicm.network;

import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.mine.CouponListResp;
import com.mivilia.yicm.server.response.mine.OrderListResp;
import com.mivilia.yicm.server.response.study.StudyListResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a LoadListData result into the rows of its list.
 */
public class LoadSuccessManage {

    private static final LoadSuccessManage instance = new LoadSuccessManage();

    private LoadSuccessManage() {
    }

    public static LoadSuccessManage getInstance() {
        return instance;
    }

    /**
     * The rows of a code-1000 reply; an empty list otherwise (never null).
     */
    @SuppressWarnings("rawtypes")
    public List manage(int requestCode, Object result) {
        List list = null;
        // A result that is not a Response, such as the null LoadListData returns for an unknown
        // code, falls through to the empty list, as does a code other than 1000.
        if (result instanceof Response && ((Response) result).getCode() == 1000) {
            switch (requestCode) {
                case 300:
                    // Each cast assumes the reply class matches the code; a mismatch throws
                    // ClassCastException.
                    list = ((StudyListResp) result).getData();
                    break;
                case 405:
                    list = ((CouponListResp) result).getData();
                    break;
                case 411:
                    list = ((OrderListResp) result).getData();
                    break;
                default:
                    break;
            }
        }
        // getData() itself may be null, e.g. for a code-1000 reply with no data field, so that
        // case also yields a new empty list.
        return list != null ? list : new ArrayList();
    }
}
