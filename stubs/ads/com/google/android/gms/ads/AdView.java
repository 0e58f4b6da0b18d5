// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real SDK: it shows and fetches
// nothing. Only the members this app calls; ads "load", "open" and "close" on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in banner: a blank view of the banner's height. loadAd posts its result to the main looper
 * and delivers it to the listener set by then; a tap on a loaded banner opens its ad, leaves the app
 * and closes it again after {@link #CLOSE_DELAY_MS}.
 */
public class AdView extends View {

    static final long CLOSE_DELAY_MS = 3000;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean open;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAd();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Without a unit id the load fails with code 0 here, where the SDK throws
        // IllegalStateException.
        final boolean ok = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                if (adListener == null) {
                    return;
                }
                if (ok) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(0);
                }
            }
        });
    }

    private void openAd() {
        if (!loaded || open) {
            return;
        }
        open = true;
        if (adListener != null) {
            adListener.onAdOpened();
        }
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                open = false;
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        }, CLOSE_DELAY_MS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (adSize != null) {
            if (adSize.widthDp > 0) {
                width = resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec);
            }
            height = resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }
}
