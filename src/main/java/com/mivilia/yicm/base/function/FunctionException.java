/*
 * Checked exception that prints its own stack trace as soon as it is constructed.
 */
package com.mivilia.yicm.base.function;

public class FunctionException extends Exception {

    public FunctionException(String str) {
        super(str);
        printStackTrace();
    }
}
