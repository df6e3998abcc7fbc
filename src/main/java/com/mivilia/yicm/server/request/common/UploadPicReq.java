/*
 * Holds one upload picture string, fixed at construction, with no getter.
 */
package com.mivilia.yicm.server.request.common;

/**
 * 上传图片，img 为 data:image/jpeg;base64,… 形式
 */
public class UploadPicReq {

    private String img;

    public UploadPicReq(String img) {
        this.img = img;
    }
}
