// Stand-in for the MoPub SDK (an ad service, not rebuilt): holds what MoPubAdDefaults hands it and
// performs the load on the main looper. A load with an ad unit id fills the view with one plain
// solid placeholder; one without fails.
package com.mopub.mobileads;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.MoPub;

import java.util.Map;

public class AdViewController {
  private final MoPubView view;
  private String adUnitId;
  private String keywords;
  private String userDataKeywords;
  private Map<String, Object> localExtras;
  private Point adSize = new Point(0, 0);

  AdViewController(MoPubView view) {
    this.view = view;
  }

  public String getAdUnitId() { return adUnitId; }

  public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

  public String getKeywords() { return keywords; }

  public void setKeywords(String keywords) { this.keywords = keywords; }

  public String getUserDataKeywords() { return userDataKeywords; }

  public void setUserDataKeywords(String userDataKeywords) { this.userDataKeywords = userDataKeywords; }

  public Map<String, Object> getLocalExtras() { return localExtras; }

  public void setLocalExtras(Map<String, Object> localExtras) { this.localExtras = localExtras; }

  /** No location is collected in this stand-in. */
  public Location getLocation() { return null; }

  public int getAdWidth() { return adSize.x; }

  public int getAdHeight() { return adSize.y; }

  /** The requested ad size, in pixels. */
  public void setRequestedAdSize(Point adSize) { this.adSize = adSize; }

  /** Pauses auto refresh; this stand-in never refreshes. */
  public void pauseRefresh() {}

  /** Resumes auto refresh; this stand-in never refreshes. */
  public void resumeRefresh() {}

  public void loadAd() {
    // No ad server is contacted here, unlike the SDK; the outcome depends only on the ad unit id.
    MoPub.post(() -> {
      if (adUnitId == null || adUnitId.isEmpty()) {
        view.loadFailUrl(MoPubErrorCode.MISSING_AD_UNIT_ID);
      } else {
        View placeholder = new View(view.getContext());
        placeholder.setBackgroundColor(Color.rgb(245, 124, 0));
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(adSize.x, adSize.y));
        view.setAdContentView(placeholder);
        view.adLoaded();
      }
    });
  }

  /** There is no further URL to try: the failure goes to the view. */
  public boolean loadFailUrl(MoPubErrorCode errorCode) {
    view.adFailed(errorCode);
    return false;
  }

  public void setAdContentView(View content) {
    view.removeAllViews();
    view.addView(content);
  }
}
