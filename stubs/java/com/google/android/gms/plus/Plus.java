package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google+ (play-services-plus is not served, and the service behind it is gone):
 * the account and profile of the local account GoogleApiClient's stand-in signed in.
 */
public final class Plus {

    public static final Object API = "Plus.API";

    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final AccountApi AccountApi = new AccountApi();

    public static final PeopleApi PeopleApi = new PeopleApi();

    private Plus() {
    }

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class AccountApi {
        public String getAccountName(GoogleApiClient client) {
            Account account = client.getAccount();
            return account == null ? null : account.name;
        }

        /** Nothing is remembered beyond the connection: the next connect signs in afresh. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    public static final class PeopleApi {
        public Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getAccount();
            return account == null ? null : new Person(account.name);
        }
    }
}
