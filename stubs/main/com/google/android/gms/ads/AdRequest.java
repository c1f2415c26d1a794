/*
 * Stand-in for Google Mobile Ads 20 (com.google.android.gms.ads.AdRequest): an ad request with its
 * builder, as AppOpenManager and AndroidLauncher build it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
