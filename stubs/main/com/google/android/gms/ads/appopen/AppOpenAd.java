/*
 * Stand-in for Google Mobile Ads 20 (com.google.android.gms.ads.appopen.AppOpenAd): the app-open ad
 * AppOpenManager loads and shows. load() always succeeds (onAdLoaded, posted to the main thread);
 * show() runs on the UI thread: onAdShowedFullScreenContent, then the ad is dismissed at once
 * (onAdDismissedFullScreenContent). Like the real one, show(null) throws a NullPointerException.
 * It counts the ads it has shown (shownForTest).
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private static int shown;

    /** Test hook: how many app-open ads have been shown since the last reset. */
    public static synchronized int shownForTest() {
        return shown;
    }

    /** Test hook: set the count of shown ads back to 0. */
    public static synchronized void resetForTest() {
        shown = 0;
    }

    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd() {
    }

    /**
     * The unit id, request and orientation are ignored here; every load yields a new ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                // Without a callback nothing is shown or counted here, while the real ad still
                // shows.
                if (callback == null) return;
                synchronized (AppOpenAd.class) {
                    shown++;
                }
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
