package app.ads;

import com.google.android.gms.internal.ads.ie3;
import com.google.android.gms.internal.ads.qu1;
import com.google.android.gms.internal.ads.xx2;

/**
 * Subclasses supply the banner, rewarded and app-open ad objects.
 */
public abstract class AdProvider {
  public abstract qu1 getBannerAd();
  public abstract xx2 getRewardedAd();
  public abstract ie3 getAppOpenAd();
}
