/*
 * Stand-in for Google Mobile Ads 20 (com.google.android.gms.ads.FullScreenContentCallback): what a
 * full-screen ad (app-open, rewarded) tells while it shows.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
