package com.obnevex.vizmato.InApp.a;

/**
 * Hears the end of an asynchronous consume.
 */
public interface j {
    void onConsumeFinished(q purchase, o result);
}
