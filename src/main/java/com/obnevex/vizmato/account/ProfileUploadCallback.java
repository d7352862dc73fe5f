/*
 * Callback interface reporting a profile upload's outcome: completion, or an error message.
 */
package com.obnevex.vizmato.account;

public interface ProfileUploadCallback {
    void onUploadComplete();
    void onError(String message);
}
