/*
 * Stand-in for Google Mobile Ads 20 (com.google.android.gms.ads.AdView): the banner ad view. Only its
 * type is named (AdProvider.getBannerAd); it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
