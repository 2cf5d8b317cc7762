// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not rebuilt here: see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    static final int NO_ERROR = -1;

    final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }

    /**
     * The error code that a load for this ad unit meets now: 2 where the device has no connected
     * network, 3 (no fill) for an empty or "0" id, NO_ERROR where it is filled.
     */
    static int errorFor(Context context, String adUnitId) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return 2;
        }
        // AdMob's servers decide fill; here only the ad unit id does.
        return adUnitId == null || adUnitId.isEmpty() || adUnitId.equals("0") ? 3 : NO_ERROR;
    }
}
