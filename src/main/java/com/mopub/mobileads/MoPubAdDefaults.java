/*
 * Supplies the default bodies of MoPubAd's methods as static functions that take the ad as their
 * first argument. Every call looks up ad.getAdViewController() afresh, so a controller attached or
 * removed later is seen at the next call and nothing is cached here. Getters and setters pass
 * straight to that controller. loadAd first pushes the ad's resolved size to the controller and
 * then starts the load. The on* callbacks do not touch the controller; they forward to
 * BannerInteractionDefaults or AdLifecycleDefaults.
 */
package com.mopub.mobileads;

import android.location.Location;
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Static default implementations for MoPubAd that delegate to its AdViewController. When there is
 * no controller, getters return 0, null or an empty map and setters do nothing.
 */
public final class MoPubAdDefaults {
    /**
     * With no controller the result is 0, the same as a controller that reports zero height, so
     * callers cannot tell the two cases apart from this value.
     */
    public static int $default$getAdHeight(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        return adViewController != null ? adViewController.getAdHeight() : 0;
    }

    /**
     * Returns null when there is no controller, so a unit id set while detached is never read
     * back: the detached-ad test sets "unit" and then gets null.
     */
    public static String $default$getAdUnitId(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            return adViewController.getAdUnitId();
        }
        return null;
    }

    public static int $default$getAdWidth(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        return adViewController != null ? adViewController.getAdWidth() : 0;
    }

    public static String $default$getKeywords(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            return adViewController.getKeywords();
        }
        return null;
    }

    /**
     * Never returns null. With no controller, or a controller without extras, it returns a new
     * empty map.
     */
    public static Map $default$getLocalExtras(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            Map<String, Object> localExtras = adViewController.getLocalExtras();
            if (localExtras != null) {
                return localExtras;
            }
        }
        // A new map is created on each call, so writes to it are not kept by the ad.
        return new TreeMap<String, Object>();
    }

    public static Location $default$getLocation(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            return adViewController.getLocation();
        }
        return null;
    }

    /**
     * Returns null without consulting the controller when MoPub reports that personal information
     * may not be collected, even if keywords were set earlier.
     */
    public static String $default$getUserDataKeywords(MoPubAd ad) {
        if (MoPub.canCollectPersonalInformation()) {
            AdViewController adViewController = ad.getAdViewController();
            if (adViewController != null) {
                return adViewController.getUserDataKeywords();
            }
        }
        return null;
    }

    public static void $default$loadAd(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            // The ad size is resolved and passed on before loadAd, so the request uses the ad's
            // current size.
            adViewController.setRequestedAdSize(ad.resolveAdSize());
            adViewController.loadAd();
        }
    }

    /**
     * Returns false when there is no controller to handle the failure.
     */
    public static boolean $default$loadFailUrl(MoPubAd ad, MoPubErrorCode errorCode) {
        // The null check runs before the controller lookup, so a null error code throws even for
        // an ad with no controller.
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            return adViewController.loadFailUrl(errorCode);
        }
        return false;
    }

    public static void $default$onAdCollapsed(MoPubAd ad) {
        // Banner expand, collapse and auto-refresh callbacks go to BannerInteractionDefaults,
        // while completion and dismissal go to AdLifecycleDefaults; none of them use this ad's
        // controller here.
        BannerInteractionDefaults.$default$onAdCollapsed(ad);
    }

    public static void $default$onAdComplete(MoPubAd ad, MoPubReward reward) {
        AdLifecycleDefaults.$default$onAdComplete(ad, reward);
    }

    public static void $default$onAdDismissed(MoPubAd ad) {
        AdLifecycleDefaults.$default$onAdDismissed(ad);
    }

    public static void $default$onAdExpanded(MoPubAd ad) {
        BannerInteractionDefaults.$default$onAdExpanded(ad);
    }

    public static void $default$onAdPauseAutoRefresh(MoPubAd ad) {
        BannerInteractionDefaults.$default$onAdPauseAutoRefresh(ad);
    }

    public static void $default$onAdResumeAutoRefresh(MoPubAd ad) {
        BannerInteractionDefaults.$default$onAdResumeAutoRefresh(ad);
    }

    /**
     * A pause or resume is silently dropped when the ad has no controller.
     */
    public static void $default$pauseAutoRefresh(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            adViewController.pauseRefresh();
        }
    }

    public static void $default$resumeAutoRefresh(MoPubAd ad) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            adViewController.resumeRefresh();
        }
    }

    /**
     * A null view is refused before the controller lookup, so it throws even when the ad has no
     * controller.
     */
    public static void $default$setAdContentView(MoPubAd ad, View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            adViewController.setAdContentView(view);
        }
    }

    public static void $default$setAdUnitId(MoPubAd ad, String adUnitId) {
        // Passing null throws NullPointerException here, as the defaults test checks, rather than
        // reaching the controller.
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            adViewController.setAdUnitId(adUnitId);
        }
    }

    /**
     * Unlike the unit id, view and extras setters, keywords have no null check, so null is passed
     * on to the controller as is.
     */
    public static void $default$setKeywords(MoPubAd ad, String keywords) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            adViewController.setKeywords(keywords);
        }
    }

    /**
     * The map is handed over as given. The defaults test shows a later getLocalExtras returning
     * this same instance, so changes to it are visible through the ad.
     */
    public static void $default$setLocalExtras(MoPubAd ad, Map localExtras) {
        Intrinsics.checkNotNullParameter(localExtras, "localExtras");
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            adViewController.setLocalExtras(localExtras);
        }
    }

    /**
     * No null check here either; a null value goes to the controller, and reads are still filtered
     * by the personal-information check in getUserDataKeywords.
     */
    public static void $default$setUserDataKeywords(MoPubAd ad, String userDataKeywords) {
        AdViewController adViewController = ad.getAdViewController();
        if (adViewController != null) {
            adViewController.setUserDataKeywords(userDataKeywords);
        }
    }
}
