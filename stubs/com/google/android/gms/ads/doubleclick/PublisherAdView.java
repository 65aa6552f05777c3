// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView of Google Mobile Ads (old API), which no
// registry here serves. No network: loadAd shows a plain placeholder (a grey box with the word "Ad") and reports the
// ad loaded to its AdListener on the main thread; a tap on it reports the ad opened.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;

/**
 * A FrameLayout holding one hidden placeholder TextView, as tall in pixels as the first ad size's
 * dp height, which loadAd reveals.
 */
public final class PublisherAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView placeholder;
    private String adUnitId;
    private AdSize[] adSizes = {AdSize.BANNER};
    private AdListener adListener;
    private Correlator correlator;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
        placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setVisibility(View.GONE);
        placeholder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
        addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(adSizes[0].getHeight())));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
        placeholder.getLayoutParams().height = dp(adSizes[0].getHeight());
        placeholder.requestLayout();
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public Correlator getCorrelator() {
        return correlator;
    }

    public void setCorrelator(Correlator correlator) {
        this.correlator = correlator;
    }

    /**
     * The request and ad unit id are ignored and never checked, unlike the SDK, which throws
     * IllegalStateException when the unit id or size is unset.
     */
    public void loadAd(PublisherAdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                placeholder.setVisibility(View.VISIBLE);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Empty here; in the SDK, pause and resume stop and restart the ad's work.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
