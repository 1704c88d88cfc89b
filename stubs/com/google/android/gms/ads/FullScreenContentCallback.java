// Stand-in for the Google Mobile Ads SDK: full-screen events. d() is the showing, a() the dismissal.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
  public void a() {}

  public void d() {}

  public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
