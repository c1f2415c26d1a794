/*
 * Abstract source of three Google Mobile Ads objects: a banner view, a rewarded ad and an app-open
 * ad.
 */
package app.ads;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public abstract class AdProvider {
  public abstract AdView getBannerAd();
  public abstract RewardedAd getRewardedAd();
  public abstract AppOpenAd getAppOpenAd();
}
