// Stand-in for the MoPub SDK (an ad service, not rebuilt): a banner view that loads through its
// AdViewController and reports to its BannerAdListener.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Point;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout implements MoPubAd {
  public enum MoPubAdSize {
    /**
     * Only the 50 dp size is offered, while the SDK also has 90, 250, 280 and match-view.
     */
    HEIGHT_50(50);

    private final int height;

    MoPubAdSize(int height) {
      this.height = height;
    }
  }

  public interface BannerAdListener {
    void onBannerLoaded(MoPubView bannerView);

    void onBannerFailed(MoPubView bannerView, MoPubErrorCode errorCode);

    void onBannerClicked(MoPubView bannerView);

    void onBannerExpanded(MoPubView bannerView);

    void onBannerCollapsed(MoPubView bannerView);
  }

  private final AdViewController adViewController = new AdViewController(this);
  private MoPubAdSize adSize = MoPubAdSize.HEIGHT_50;
  private BannerAdListener bannerAdListener;

  public MoPubView(Context context) {
    super(context);
  }

  @Override
  public AdViewController getAdViewController() {
    return adViewController;
  }

  public void setAdSize(MoPubAdSize adSize) {
    this.adSize = adSize;
  }

  /** The full width by the size's height, in pixels. */
  @Override
  public Point resolveAdSize() {
    float density = getResources().getDisplayMetrics().density;
    return new Point(getResources().getDisplayMetrics().widthPixels, (int) (adSize.height * density));
  }

  public void setBannerAdListener(BannerAdListener bannerAdListener) {
    this.bannerAdListener = bannerAdListener;
  }

  void adLoaded() {
    if (bannerAdListener != null) {
      bannerAdListener.onBannerLoaded(this);
    }
  }

  void adFailed(MoPubErrorCode errorCode) {
    if (bannerAdListener != null) {
      bannerAdListener.onBannerFailed(this, errorCode);
    }
  }
}
