package com.ralbelio.textingstories;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import b2.j_2;
import b2.k_2;

import java.util.Date;

/**
 * Shows an ad whenever the whole app returns to the foreground, unless GameRenderer.adsDisabled is
 * set. Activity callbacks keep track of which activity to show it on.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";
    private Activity currentActivity;
    private d2.a_2.a_3 loadCallback;
    private d2.a_2 appOpenAd = null;
    /**
     * This flag is static, so all instances share it. While it is true, no instance starts another
     * display.
     */
    private static boolean isShowingAd = false;
    private long loadTime = 0;
    private final AndroidLauncher launcher;

    public AppOpenManager(AndroidLauncher launcher) {
        this.launcher = launcher;

        // These callbacks are registered only on Android Q and later. Below that, this class never
        // assigns currentActivity, so it stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            launcher.registerActivityLifecycleCallbacks(this);


        }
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

    private b2.e_2 createAdRequest() {
        return new b2.e_2.a_2().c();
    }

    // True while the ad was loaded less than the given number of hours ago
    private boolean isAdExpired(long loadTime) {
        // The parameter loadTime is a number of hours, while this.loadTime is the load timestamp
        // in milliseconds. Example: loaded 3 hours ago with 4 hours allowed gives 10,800,000 <
        // 14,400,000, which is true.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * loadTime));
    }

    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }

        // On b the ad is stored and timed. On a nothing is kept, so appOpenAd stays null and the
        // next showAdIfAvailable call loads again.
        loadCallback = new d2.a_2.a_3() {
            @Override
            public void b(d2.a_2 ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void a(k_2 loadAdError) {
            }
        };
        b2.e_2 request = createAdRequest();
        d2.a_2.a(launcher, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                1, loadCallback);
    }

    public boolean isAdAvailable() {
        // An ad counts as available only while it is held and was loaded under 4 hours ago.
        return appOpenAd != null && isAdExpired(4);
    }
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(TAG, "Will show ad.");

            j_2 fullScreenContentCallback =
                    new j_2() {
                        // Once b runs, the ad is dropped and a new load starts, so each ad is
                        // shown at most once. isShowingAd is cleared only here.
                        @Override
                        public void b() {
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void c(b2.a_2 adError) {}

                        @Override
                        public void e() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.b(fullScreenContentCallback);
            // This is checked again because showAdIfAvailable is public and can be reached without
            // onStart's check.
            if(!GameRenderer.adsDisabled){
                try {
                    // currentActivity is null before any activity starts, after any activity is
                    // destroyed, and always below Android Q.
                    appOpenAd.c(currentActivity);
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
        // This is cleared when any activity is destroyed, not only the one stored.
        currentActivity=null;
    }
}
