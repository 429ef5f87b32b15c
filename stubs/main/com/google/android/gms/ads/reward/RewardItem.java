/*
 * Stand-in for the Google Mobile Ads SDK's reward (see AdListener); the project reads none of it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
