// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real SDK: it shows and fetches
// nothing. Only the members this app calls; ads "load", "open" and "close" on the main looper.
package com.google.android.gms.ads.reward;

/** Stand-in: the reward passed to onRewarded; the app reads nothing from it. */
public interface RewardItem {
}
