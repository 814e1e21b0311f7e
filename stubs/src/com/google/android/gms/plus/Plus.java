// Stand-in for Google+'s Plus entry point. There is no Google account on this device: the only
// signed-in person is one a test's own call has put there with signInForTest. A GoogleApiClient
// with Plus.API connects only while someone is signed in; PeopleApi then returns that person, and
// AccountApi.clearDefaultAccount signs them out.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    private static Person signedInPerson;

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API") {
        @Override
        protected boolean canConnect() {
            return signedInPerson != null;
        }
    };

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People();

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    /**
     * Signs the given person in, as a user picking their Google account would; null signs out.
     */
    public static void signInForTest(Person person) {
        signedInPerson = person;
    }

    public static final class PlusOptions {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {

        private People() {
        }

        /**
         * The signed-in person, or null when the client is not connected.
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? signedInPerson : null;
        }
    }

    public static final class Account {

        private Account() {
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            signedInPerson = null;
        }
    }
}
