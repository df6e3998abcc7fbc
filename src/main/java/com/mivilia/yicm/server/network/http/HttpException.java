package com.mivilia.yicm.server.network.http;

/**
 * Transport failure or a non-200 reply. Unchecked, so overrides of doInBackground may leave out
 * the throws clause (WXEntryActivity does).
 */
public class HttpException extends RuntimeException {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
