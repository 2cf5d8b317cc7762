// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here: see README.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A banner: a plain box with a word once loaded. Like the real one it loads again every 30
 * seconds, after a fill or an error, until its auto refresh is disabled or it is destroyed.
 */
public class AdView extends TextView implements Ad {
    static final long REFRESH_MILLIS = 30000;

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAd;
    private AdListener listener;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(adSize.heightDp * getResources().getDisplayMetrics().density)));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final AdError error = AdError.forLoad(getContext(), placementId);
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onError(this, error);
            } else {
                // Real banners show fetched creatives; this shows fixed text on a fixed colour.
                setBackgroundColor(Color.rgb(59, 89, 152));
                setText("Facebook ad");
                listener.onAdLoaded(this);
            }
            if (autoRefresh) {
                handler.postDelayed(refresh, REFRESH_MILLIS);
            }
        });
    }

    public void disableAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        destroyed = true;
        disableAutoRefresh();
    }
}
