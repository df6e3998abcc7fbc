/*
 * Holds one broadcast action string, "order", as a constant.
 */
package com.mivilia.yicm.constant;

public class BroadcastAction {
    public final static String ORDER = "order";
}
