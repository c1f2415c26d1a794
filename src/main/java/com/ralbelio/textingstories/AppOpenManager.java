package com.ralbelio.textingstories;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Shows an ad whenever the whole app returns to the foreground, unless GameRenderer.adsDisabled is
 * set. Activity callbacks keep track of which activity to show it on.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";
    private Activity currentActivity;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    /**
     * This flag is static, so all instances share it. While it is true, no instance starts another
     * display.
     */
    private static boolean isShowingAd = false;
    private long loadTime = 0;
    private final AndroidLauncher launcher;

    public AppOpenManager(AndroidLauncher launcher) {
        this.launcher = launcher;

        // The callbacks are registered on the Application, which has them on every Android
        // version, so currentActivity follows the started activity everywhere.
        launcher.getApplication().registerActivityLifecycleCallbacks(this);
        // This is a process-level observer. ON_START fires once when the app as a whole becomes
        // visible, not once for every activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if(!GameRenderer.adsDisabled){
            showAdIfAvailable();}
        Log.d(TAG, "onStart");
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    // True while the ad was loaded less than the given number of hours ago
    private boolean isAdExpired(long hours) {
        // The parameter hours is a number of hours, while this.loadTime is the load timestamp
        // in milliseconds. Example: loaded 3 hours ago with 4 hours allowed gives 10,800,000 <
        // 14,400,000, which is true.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }

        // On onAdLoaded the ad is stored and timed. On onAdFailedToLoad nothing is kept, so
        // appOpenAd stays null and the next showAdIfAvailable call loads again.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = createAdRequest();
        AppOpenAd.load(launcher, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                1, loadCallback);
    }

    public boolean isAdAvailable() {
        // An ad counts as available only while it is held and was loaded under 4 hours ago.
        return appOpenAd != null && isAdExpired(4);
    }
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        // Once onAdDismissedFullScreenContent runs, the ad is dropped and a new
                        // load starts, so each ad is shown at most once. isShowingAd is cleared
                        // only here.
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // This is checked again because showAdIfAvailable is public and can be reached without
            // onStart's check.
            if(!GameRenderer.adsDisabled){
                try {
                    // currentActivity is null before any activity starts and after it is
                    // destroyed.
                    appOpenAd.show(currentActivity);
                }catch (java.lang.NullPointerException e){
                    // To ignore the NullPointerException
                }
            }


        } else {
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity= activity;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity=activity;

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the stored activity is cleared.
        if (currentActivity == activity) currentActivity=null;
    }
}
