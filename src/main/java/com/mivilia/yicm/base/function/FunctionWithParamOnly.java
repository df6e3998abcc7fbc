/*
 * Named callback whose subclasses implement a void function that takes one typed argument.
 */
package com.mivilia.yicm.base.function;

public abstract class FunctionWithParamOnly<Param> extends Function {

    public FunctionWithParamOnly(String functionName) {
        super(functionName);
    }

    public abstract void function(Param param);
}
