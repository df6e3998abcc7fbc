/*
 * Holds one target_id value, fixed at construction with no getter.
 */
package com.mivilia.yicm.server.request.enter;

/**
 * 取支付宝授权签名
 */
public class TargetId {

    private String target_id;

    public TargetId(String target_id) {
        this.target_id = target_id;
    }
}
