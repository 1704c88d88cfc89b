// Stand-in for the MoPub SDK: the default banner-interaction reports that MoPubAdDefaults hands
// on; nothing listens to them in this stand-in.
package com.mopub.mobileads;

public final class BannerInteractionDefaults {
  public static void $default$onAdCollapsed(MoPubAd ad) {}

  public static void $default$onAdExpanded(MoPubAd ad) {}

  public static void $default$onAdPauseAutoRefresh(MoPubAd ad) {}

  public static void $default$onAdResumeAutoRefresh(MoPubAd ad) {}
}
