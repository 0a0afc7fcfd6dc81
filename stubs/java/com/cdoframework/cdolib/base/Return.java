/* Stand-in for the outside CDO framework's Return: a result code with its text. */
package com.cdoframework.cdolib.base;

public class Return {

    public static final Return OK = new Return(0, "");

    private final int code;
    private final String text;

    private Return(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public static Return valueOf(int code, String text) {
        return new Return(code, text);
    }
}
