// Stand-in for Google Play services' GoogleApiClient (not served by Maven Central): only its
// Builder, which records the context, the account choice, and the APIs and scopes asked for, for
// RxDrive's stand-in to connect with.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {

    /**
     * Has no build(), unlike Play services' Builder, which builds the client.
     */
    public static class Builder {
        private final Context context;
        private final Set<String> requested = new HashSet<>();
        private boolean defaultAccount;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder useDefaultAccount() {
            defaultAccount = true;
            return this;
        }

        public Builder addApi(String api) {
            requested.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            requested.add(scope);
            return this;
        }

        public Context getContext() {
            return context;
        }

        public boolean usesDefaultAccount() {
            return defaultAccount;
        }

        public boolean hasRequested(String apiOrScope) {
            return requested.contains(apiOrScope);
        }
    }
}
