package com.obnevex.vizmato.InApp.a;

/**
 * Thrown when the billing helper is asked to start an operation while another one is still running.
 */
public class i extends Exception {

    public i(String message) {
        super(message);
    }
}
