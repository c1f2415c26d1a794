/*
 * Stand-in for Google Mobile Ads 20 (com.google.android.gms.ads.MobileAds): SDK start-up, which the
 * stand-in needs none of.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
