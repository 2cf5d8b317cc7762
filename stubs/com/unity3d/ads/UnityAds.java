// Stand-in for Unity Ads (com.unity3d.ads), which is not rebuilt here: see README.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Ready once initialized with a game id other than empty or "0" while the network is connected;
 * a shown ad starts, and on the next turn of the main looper is watched to the end.
 */
public class UnityAds {

    /**
     * Only COMPLETED here; Unity Ads also has ERROR and SKIPPED.
     */
    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
    }

    private static Activity activity;
    private static String gameId;
    private static IUnityAdsListener listener;
    private static boolean testMode;
    private static boolean debugMode;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.activity = activity;
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        UnityAds.testMode = testMode;
    }

    public static boolean isInitialized() {
        return gameId != null;
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static void setDebugMode(boolean debugMode) {
        UnityAds.debugMode = debugMode;
    }

    public static boolean isReady() {
        return isReady("video");
    }

    /**
     * placementId is ignored here; Unity Ads tracks readiness per placement.
     */
    public static boolean isReady(String placementId) {
        if (gameId == null || gameId.isEmpty() || gameId.equals("0")) {
            return false;
        }
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void show(Activity activity) {
        show(activity, "video");
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        final IUnityAdsListener shownTo = listener;
        shownTo.onUnityAdsStart(placementId);
        new Handler(Looper.getMainLooper()).post(() -> shownTo.onUnityAdsFinish(placementId, FinishState.COMPLETED));
    }
}
