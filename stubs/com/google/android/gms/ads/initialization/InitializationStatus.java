// Stand-in for the Google Mobile Ads SDK: what MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

/**
 * Has no adapter status map, unlike the SDK's.
 */
public class InitializationStatus {
}
