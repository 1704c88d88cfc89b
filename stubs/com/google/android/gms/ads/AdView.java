// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a banner is one plain solid
// placeholder of its ad size, loaded when its ad unit id is not empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A plain View here, while the SDK's AdView is a ViewGroup that holds the ad.
 */
public class AdView extends View {
  private AdSize adSize = new AdSize(320, 50);
  private String adUnitId = "";
  private AdListener adListener;

  public AdView(Context context) {
    super(context);
    setBackgroundColor(Color.rgb(30, 136, 229));
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    MobileAds.reportLoad(adUnitId, () -> adListener.onAdLoaded(), error -> adListener.onAdFailedToLoad(error));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
  }
}
