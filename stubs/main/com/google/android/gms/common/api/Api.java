/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api): only the marker
 * interface Api.ApiOptions.Optional that AdConfig implements.
 */
package com.google.android.gms.common.api;

public final class Api {
    private Api() {
    }

    public interface ApiOptions {
        interface Optional extends ApiOptions {
        }
    }
}
