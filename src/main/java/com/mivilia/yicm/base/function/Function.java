/*
 * Abstract base that holds a public name string, set by the constructor.
 */
package com.mivilia.yicm.base.function;

public abstract class Function {
    public String mFunctionName;

    public Function(String functionName) {
        mFunctionName = functionName;
    }
}
