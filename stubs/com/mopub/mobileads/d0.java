// Stand-in for the MoPub SDK: the default ad-lifecycle reports that k0 hands on; nothing listens
// to them in this stand-in.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

public final class d0 {
  public static void $default$onAdComplete(MoPubAd ad, MoPubReward reward) {}

  public static void $default$onAdDismissed(MoPubAd ad) {}
}
