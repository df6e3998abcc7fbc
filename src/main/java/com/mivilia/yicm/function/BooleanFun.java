/*
 * Callback that reports a string type together with a success flag.
 */
package com.mivilia.yicm.function;

public interface BooleanFun {
    void invokeFun(String type, boolean isSuc);
}
