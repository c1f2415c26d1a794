/*
 * Stand-in for Google Mobile Ads 20 (com.google.android.gms.ads.rewarded.RewardedAd): the rewarded
 * video. load() always succeeds (onAdLoaded, posted to the main thread); show() runs on the UI thread:
 * onAdShowedFullScreenContent, the reward only if a test has called setRewardForTest(true), then the
 * ad is dismissed at once (onAdDismissedFullScreenContent). It counts the ads it has shown
 * (shownForTest).
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static volatile boolean rewardForTest;
    private static volatile int shown;

    /** Test hook: how many rewarded ads have been shown since the last reset. */
    public static int shownForTest() {
        return shown;
    }

    /** Test hook: no reward from now on, and the count of shown ads back to 0. */
    public static void resetForTest() {
        rewardForTest = false;
        shown = 0;
    }

    /** Test hook: whether the ads shown from now on grant their reward. Nothing in main code calls it. */
    public static void setRewardForTest(boolean reward) {
        rewardForTest = reward;
    }

    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    /**
     * Ignores the context, ad unit id and request and never calls onAdFailedToLoad, whereas the
     * real SDK fetches an ad over the network and can report a failure.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                shown++;
                if (callback != null) callback.onAdShowedFullScreenContent();
                if (rewardForTest) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                        @Override
                        public int getAmount() {
                            // The amount and type are fixed here, whereas a real reward carries
                            // the values set up for the ad unit.
                            return 1;
                        }

                        @Override
                        public String getType() {
                            return "reward";
                        }
                    });
                }
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
