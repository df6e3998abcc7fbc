/*
 * Named callback whose subclasses implement a void function that takes no arguments.
 */
package com.mivilia.yicm.base.function;

public abstract class FunctionNoParamNoResault extends Function {

    public FunctionNoParamNoResault(String functionName) {
        super(functionName);
    }

    public abstract void function();
}
