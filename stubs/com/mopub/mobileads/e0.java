// Stand-in for the MoPub SDK: the default banner-interaction reports that k0 hands on; nothing
// listens to them in this stand-in.
package com.mopub.mobileads;

public final class e0 {
  public static void $default$onAdCollapsed(MoPubAd ad) {}

  public static void $default$onAdExpanded(MoPubAd ad) {}

  public static void $default$onAdPauseAutoRefresh(MoPubAd ad) {}

  public static void $default$onAdResumeAutoRefresh(MoPubAd ad) {}
}
