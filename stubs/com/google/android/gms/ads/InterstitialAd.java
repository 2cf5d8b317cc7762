// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not rebuilt here: see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Shown, it reports itself opened, and on the next turn of the main looper closed by the user. */
public class InterstitialAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final int error = AdRequest.errorFor(context, adUnitId);
        handler.post(() -> {
            if (error != AdRequest.NO_ERROR) {
                listener.onAdFailedToLoad(error);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onAdOpened();
        // Closed on the next looper turn here; real ads close only when the user dismisses them.
        handler.post(listener::onAdClosed);
    }
}
