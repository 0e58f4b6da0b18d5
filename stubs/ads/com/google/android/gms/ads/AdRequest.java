// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real SDK: it shows and fetches
// nothing. Only the members this app calls; ads "load", "open" and "close" on the main looper.
package com.google.android.gms.ads;

/** Stand-in: an ad request carries nothing. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
