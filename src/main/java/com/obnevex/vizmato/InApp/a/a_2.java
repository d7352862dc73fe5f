package com.obnevex.vizmato.InApp.a;

/**
 * Thrown by the billing helper's synchronous calls when the billing service refuses or fails.
 */
public class a_2 extends Exception {

    public a_2(o result) {
        super(result.toString());
    }
}
