// Stand-in for the MoPub SDK.
package com.mopub.mobileads;

/**
 * Only one of the SDK's many error codes.
 */
public enum MoPubErrorCode {
  MISSING_AD_UNIT_ID
}
