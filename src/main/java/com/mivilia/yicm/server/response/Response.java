/*
 * Base type for the Resp-suffixed response classes, giving them an int code and a msg string
 * through getters.
 */
package com.mivilia.yicm.server.response;

public class Response {
    private int code;
    private String msg;


    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
