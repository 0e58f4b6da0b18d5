// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real SDK: it shows and fetches
// nothing. Only the members this app calls; ads "load", "open" and "close" on the main looper.
package com.google.android.gms.ads;

/** Stand-in: every callback does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
