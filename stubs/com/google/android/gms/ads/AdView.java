// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not rebuilt here: see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A banner: a plain box with a word once loaded. */
public class AdView extends TextView {
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(adSize.heightDp * getResources().getDisplayMetrics().density)));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is never read here, so its test devices change nothing, unlike Google Mobile
     * Ads, which sends the request's settings with the ad request.
     */
    public void loadAd(AdRequest request) {
        final int error = AdRequest.errorFor(getContext(), adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (error != AdRequest.NO_ERROR) {
                listener.onAdFailedToLoad(error);
            } else {
                setBackgroundColor(Color.rgb(15, 157, 88));
                setText("AdMob ad");
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
