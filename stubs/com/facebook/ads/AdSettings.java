// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here: see README.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    static final Set<String> testDevices = new HashSet<>();

    /**
     * Only recorded here; no test ads follow.
     */
    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
