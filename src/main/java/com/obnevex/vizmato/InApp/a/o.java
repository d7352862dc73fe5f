package com.obnevex.vizmato.InApp.a;

/**
 * The outcome of a billing operation: a response code (the billing service's, 0 = OK, or one of the helper's own
 * negative codes in b_2) and a message.
 */
public class o {
    private final int mResponse;
    private final String mMessage;

    public o(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /** The response code. */
    public int a() {
        return mResponse;
    }

    /** The message. */
    public String b() {
        return mMessage;
    }

    /** Whether the operation succeeded. */
    public boolean c() {
        return mResponse == b_2.RESPONSE_OK;
    }

    /** Whether the operation failed. */
    public boolean d() {
        return !c();
    }

    @Override
    public String toString() {
        return "Billing result " + mResponse + ": " + mMessage;
    }
}
