package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in (see GoogleAccountCredential): an auth failure the user can fix through the intent it
 * carries.
 */
public class UserRecoverableAuthIOException extends IOException {

    private final Intent intent;

    public UserRecoverableAuthIOException(Intent intent) {
        super("user consent needed");
        this.intent = intent;
    }

    public final Intent getIntent() {
        return new Intent(intent);
    }
}
