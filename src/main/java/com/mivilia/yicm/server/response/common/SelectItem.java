/*
 * Exposes a read-only id and name pair; nothing in the class assigns either field.
 */
package com.mivilia.yicm.server.response.common;

public class SelectItem {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
