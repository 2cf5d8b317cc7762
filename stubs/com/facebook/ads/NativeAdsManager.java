// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here: see README.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds `count` numbered ads on the main looper without fetching any over the network, unlike the
 * real Audience Network SDK, which downloads its native ads from its servers.
 */
public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        final AdError error = AdError.forLoad(context, placementId);
        AdError.later(() -> {
            if (error != null) {
                listener.onAdError(error);
                return;
            }
            ads.clear();
            for (int number = 1; number <= count; number++) {
                ads.add(new NativeAd(placementId, number));
            }
            listener.onAdsLoaded();
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** The loaded ads in turn, from the first again after the last. */
    public NativeAd nextNativeAd() {
        return ads.get(next++ % ads.size());
    }
}
