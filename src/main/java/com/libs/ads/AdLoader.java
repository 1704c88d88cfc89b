/*
 * Keeps an ordered fallback list of ad networks and matching ad unit ids, read from a JSON config,
 * plus a cursor that subclasses use to pick the network to load. When a load fails they call
 * advanceNetwork to move the cursor on.
 */
package com.libs.ads;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AdLoader {
  protected final Activity activity;

  protected List<String> networks;
  protected List<String> adUnitIds;
  protected int currentIndex;

  AdLoader(Activity activity) {
    this.activity = activity;
    this.networks = new ArrayList<>();
    this.adUnitIds = new ArrayList<>();
    this.currentIndex = 0;
  }

  /**
   * With two networks, index 0 moves to 1 and returns true, then 1 becomes -1 and returns false,
   * which ends the retries.
   */
  protected boolean advanceNetwork() {
    int i = currentIndex + 1;
    if (i < networks.size()) {
      currentIndex = i;
      return true;
    } else {
      currentIndex = -1;
      return false;
    }
  }

  protected void parseNetworks(JSONObject jsonObject) {
    String split = " ";
    String[] networks = {};
    String[] adUnitIds = new String[1];

    if (jsonObject.has("split")) {
      try {
        split = jsonObject.getString("split");
      } catch (JSONException e) {
        Log.e("Ad", e.toString());
      }
    }

    if (jsonObject.has("networks")) {
      try {
        networks = jsonObject.getString("networks").split(split);
      } catch (JSONException e) {
        Log.e("Ad", e.toString());
      }
    }

    if (jsonObject.has("ids")) {
      try {
        adUnitIds = jsonObject.getString("ids").split(split);
      } catch (JSONException e) {
        Log.e("Ad", e.toString());
      }
    }

    // Pairs are matched by position, so unequal counts drop the whole config and both lists stay
    // empty.
    if (networks.length != adUnitIds.length) {
      Log.e("Ad", "Number of networks and ad unit ids don't match");
      return;
    }

    // An unsupported network is skipped together with its id, so the two lists stay aligned.
    for (int i = 0; i < networks.length; ++i) {
      if (AdManager.isSupportedNetwork(networks[i])) {
        this.networks.add(networks[i]);
        this.adUnitIds.add(adUnitIds[i]);
      }
    }
  }
}
