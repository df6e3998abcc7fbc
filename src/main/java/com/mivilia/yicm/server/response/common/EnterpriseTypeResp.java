/*
 * Adds to the inherited code and msg a list of SelectItem entries, each an id and name pair.
 */
package com.mivilia.yicm.server.response.common;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

public class EnterpriseTypeResp extends Response {

    private List<SelectItem> data;

    public List<SelectItem> getData() {
        return data;
    }
}
