package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.io.IOException;
import java.util.Collection;

/**
 * Stand-in for google-api-client-android's OAuth2 credential, whose tokens come from Play
 * services' token service (not run here). It signs requests of the selected local account
 * (see com.google.android.gms.plus.Plus) with that account name as its bearer token; without a
 * selected account a request fails with the consent the user would have to give.
 */
public class GoogleAccountCredential implements HttpRequestInitializer, HttpExecuteInterceptor {

    private final Context context;
    private final String scope;
    private String accountName;

    private GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        StringBuilder scope = new StringBuilder("oauth2:");
        for (String s : scopes) {
            scope.append(s).append(' ');
        }
        return new GoogleAccountCredential(context, scope.toString().trim());
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.setInterceptor(this);
    }

    @Override
    public void intercept(HttpRequest request) throws IOException {
        if (accountName == null) {
            throw new UserRecoverableAuthIOException(new android.content.Intent(android.provider.Settings.ACTION_ADD_ACCOUNT)
                    .putExtra("scope", scope));
        }
        request.getHeaders().setAuthorization("Bearer " + accountName);
    }
}
