/*
 * Pairs the inherited code and msg with one String data value, which getData returns as stored.
 */
package com.mivilia.yicm.server.response.common;

import com.mivilia.yicm.server.response.Response;

/**
 * 返回数据为单个字符串或数字时使用
 */
public class StringResp extends Response {

    private String data;

    public String getData() {
        return data;
    }
}
