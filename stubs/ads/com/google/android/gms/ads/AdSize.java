// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real SDK: it shows and fetches
// nothing. Only the members this app calls; ads "load", "open" and "close" on the main looper.
package com.google.android.gms.ads;

/** Stand-in: a banner size in dp; a width of -1 means the full width of the parent. */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * Fixed 50 dp; SDK's height varies.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
