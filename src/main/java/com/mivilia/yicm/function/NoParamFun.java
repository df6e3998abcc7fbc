/*
 * Callback that receives only a string type and no other value.
 */
package com.mivilia.yicm.function;

public interface NoParamFun {
    void invokeFun(String type);
}
