/*
 * Pairs the inherited code and msg with a single String data value, returned unchanged by getData.
 */
package com.mivilia.yicm.server.response.enter;

import com.mivilia.yicm.server.response.Response;

/**
 * 请求支付宝支付签名
 */
public class ALiPaySignResp extends Response {

    private String data;

    public String getData() {
        return data;
    }
}
