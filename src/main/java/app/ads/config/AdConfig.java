/*
 * Immutable ad-request settings that act as the optional options object of a Play services Api.
 * Value equality covers all nine fields, so two configs built from the same values compare equal
 * and hash alike.
 */
package app.ads.config;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class AdConfig implements Api.ApiOptions.Optional {
  /**
   * Shared default config with every flag false and every string and time null.
   */
  public static final AdConfig DEFAULT = new AdConfig(false, false, null, false, null, null, false, null, null, null);

  private final boolean limitAdTracking;
  private final boolean testMode;
  private final String contentUrl;
  private final boolean debugEnabled;
  private final boolean fromCache;
  private final String userId;
  private final String sessionId;
  private final Long startTime;
  private final Long endTime;

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof AdConfig)) {
      return false;
    }
    AdConfig other = (AdConfig) o;
    // Objects.equal counts two nulls as equal, so unset strings and times match each other.
    return limitAdTracking == other.limitAdTracking
        && testMode == other.testMode
        && Objects.equal(contentUrl, other.contentUrl)
        && debugEnabled == other.debugEnabled
        && fromCache == other.fromCache
        && Objects.equal(userId, other.userId)
        && Objects.equal(sessionId, other.sessionId)
        && Objects.equal(startTime, other.startTime)
        && Objects.equal(endTime, other.endTime);
  }

  @Override
  public final int hashCode() {
    // Hashes the same nine fields that equals compares, with the booleans boxed, so equal configs
    // give equal hash codes.
    return Objects.hashCode(new Object[] {
        Boolean.valueOf(limitAdTracking),
        Boolean.valueOf(testMode),
        contentUrl,
        Boolean.valueOf(debugEnabled),
        Boolean.valueOf(fromCache),
        userId,
        sessionId,
        startTime,
        endTime
    });
  }

  /**
   * Argument order differs from field order: fromCache is taken seventh, after userId and
   * sessionId, so callers must pass it there.
   */
  AdConfig(
          boolean limitAdTracking,
          boolean testMode,
          String contentUrl,
          boolean debugEnabled,
          String userId,
          String sessionId,
          boolean fromCache,
          Long startTime,
          Long endTime,
          Game game) {
    this.limitAdTracking = limitAdTracking;
    this.testMode = testMode;
    this.contentUrl = contentUrl;
    this.debugEnabled = debugEnabled;
    this.fromCache = fromCache;
    this.userId = userId;

    this.sessionId = sessionId;
    this.startTime = startTime;
    this.endTime = endTime;
  }
}
