/*
 * Checked exception for when a recognizer cannot be created; every instance carries the same fixed
 * message.
 */
package com.zenrodex.autoshangtang.linkface.card;

public class RecognizerInitFailException extends Exception {


    private static final long serialVersionUID = -5328131538799809770L;


    private final static String msg = "Recognizer Cannot Create Instanse";


    public RecognizerInitFailException() {

        super(msg);

    }

}
