// Stand-in for the MoPub SDK: the reward a rewarded ad reports on completion.
package com.mopub.common;

/**
 * Carries no amount or label, unlike the SDK's.
 */
public class MoPubReward {
}
