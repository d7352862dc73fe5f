package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

/**
 * Stand-in (see GoogleAccountCredential): Play services missing for a token. The local
 * credential needs none, so nothing throws it.
 */
public class GooglePlayServicesAvailabilityIOException extends IOException {
}
