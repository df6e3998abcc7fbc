/*
 * Holds a response whose payload is a single String, returned as is by getData and null when
 * unset.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Response;

public class UploadAvatarResp extends Response {

    private String data;

    public String getData() {
        return data;
    }
}
