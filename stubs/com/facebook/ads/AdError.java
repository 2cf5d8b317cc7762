// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here: see README.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdError {
    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * What a load for this placement meets now: 1000 where the device has no connected network,
     * 1001 (no fill) for an empty or "0" id, null where it is filled.
     */
    static AdError forLoad(Context context, String placementId) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new AdError(1000);
        }
        // The SDK's servers decide fill; here only the placement id does.
        return placementId == null || placementId.isEmpty() || placementId.equals("0") ? new AdError(1001) : null;
    }

    /** Answers later on the main looper, as the network would. */
    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
