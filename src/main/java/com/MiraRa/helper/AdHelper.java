/*
 * Manages interstitial, banner and native ads from the Facebook Audience Network, AdMob and Unity
 * Ads SDKs for whichever Activity last called getInstance, reading ad ids and YES/no switches from
 * string resources. A host calls onReload to build the exit interstitial, set up Unity and build
 * the per-action interstitial list. It then calls showInterstitalForActionName or
 * showAppExitInterstitial, and onDestroy to release the Facebook ads. The static flags
 * isInterstitialDisplayed and isInterstitialFired are shared by every ad kind: show paths refuse
 * while they are set, and SDK display and dismiss callbacks set and clear them. Each interstitial
 * retries a failed load a fixed number of times and preloads its next ad once one is closed.
 */
package com.MiraRa.helper;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.top.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

/**
 * Kept as a lazily created singleton; every SDK listener below is an inner or anonymous class
 * reading mContext and the static flags, so a callback acts on whichever Activity is current when
 * it arrives.
 */
public class AdHelper {

    /**
     * Cleared by onDestroy, so the next getInstance builds a fresh helper with an empty action
     * list and no exit ad.
     */
    private static AdHelper mInstance;
    Activity mContext;
    InterstitialAd appExit_facebook;
    /**
     * Only ever incremented, so the exit interstitial gets at most four load attempts over the
     * helper's life.
     */
    int appExit_facebook_tryCounter = 0;
    /**
     * True from an SDK reporting an ad on screen until its dismissal; every show path checks it so
     * ads don't stack.
     */
    public static boolean isInterstitialDisplayed = false;
    /**
     * Holds the result of the last action request and is cleared only by dismiss, close or Unity
     * finish callbacks; while true, showInterstitalForActionName returns false for every name.
     */
    public static boolean isInterstitialFired = false;
    /**
     * Looked up by name case-insensitively, first match wins.
     */
    ArrayList<MyInterstitial> actionsAd = new ArrayList<MyInterstitial>();
    /**
     * Values for onReload's type argument; LOAD_ALL runs both the exit-ad and the action-ad parts.
     */
    public static int EXIT_AD_ONLY = 1;
    public static int ACTION_AD_ONLY = 2;
    public static int LOAD_ALL = 3;

    UnityAdsListener unityAdsListener;
    /**
     * Set true only when Unity stands in for the exit ad, so onUnityAdsFinish closes the Activity;
     * action shows set it false so an action video leaves the Activity open.
     */
    boolean unityExit = false;

    /**
     * Uses the fixed placement rewardedVideo, separate from the default placement used for exit
     * and action ads.
     */
    public static boolean isVideoReady() {
        return UnityAds.isReady("rewardedVideo");
    }

    /**
     * Silently does nothing when the placement isn't ready, so callers needing to know should
     * check isVideoReady first.
     */
    public static void showRewardedVideo(Activity mContext) {
        if (isVideoReady()) {
            UnityAds.show(mContext, "rewardedVideo");
        }
    }


    /**
     * One listener serves every Unity placement and mirrors the interstitial flags, so a Unity
     * video blocks other shows while it plays.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {
        }

        @Override
        public void onUnityAdsStart(String s) {
            isInterstitialDisplayed = true;
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Both flags are cleared whatever the finish state, freeing later shows.
            isInterstitialDisplayed = false;
            isInterstitialFired = false;
            if (mContext != null && !mContext.isFinishing() && unityExit) {
                mContext.finish();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }


    public static boolean nativeAdsLoaded = false;
    NativeAdsManager manager;
    ArrayList<NativeAd> nativeAds;

    public interface AdsListener {
        void nativeListen();
    }

    AdsListener adsListener;

    /**
     * Created only by loadStartInterstitial when its switch reads YES; null is treated by
     * showStartInterstitial as nothing to show.
     */
    MyInterstitial startAd;
    String testDeviceHash = "0";
    String testRequestId = "0";
    boolean testAds = false;

    public static boolean isRewarded = false;


    public AdHelper(Activity context) {
        this.mContext = context;

    }

    /**
     * Synchronized so two threads can't both build an instance; the context is replaced on every
     * call so later SDK calls and finish() target the newest Activity, while ads built earlier
     * were built with the earlier context.
     */
    public static synchronized AdHelper getInstance(Activity context) {
        if (mInstance == null) {
            mInstance = new AdHelper(context);
        }
        mInstance.mContext = context;
        return mInstance;
    }

    /**
     * When the Activity is closing, the displayed flag is cleared so a flag left set by an ad tied
     * to this Activity does not block ads in the next one.
     */
    public void onStop() {
        if (mContext.isFinishing()) {
            isInterstitialDisplayed = false;
        }
    }

    /**
     * The singleton is dropped first so getInstance won't hand out this released helper; Facebook
     * interstitials are destroyed and the action list emptied, while AdMob and Unity objects are
     * left as they are.
     */
    public void onDestroy() {
        mInstance = null;
        mContext = null;
        if (appExit_facebook != null) {
            appExit_facebook.destroy();
        }
        if (startAd != null) {
            startAd.facebookAd.destroy();
        }
        for (MyInterstitial actionAd : actionsAd) {
            actionAd.facebookAd.destroy();
        }
        actionsAd.clear();
    }

    /**
     * Reuses MyInterstitial with Unity id "0", so no Unity setup runs, and actionFire 1.
     */
    public void loadStartInterstitial() {
        if (mContext.getString(R.color.secondary_text_disabled_material_dark).equalsIgnoreCase("YES")) {
            startAd = new MyInterstitial("start", mContext.getString(R.color.material_grey_100), mContext.getString(R.color.material_deep_teal_500),
                    "0", 1);
        }
    }

    /**
     * Tries Facebook first and AdMob only when Facebook isn't loaded, ignoring fire counters and
     * the displayed flag; a Facebook show that throws returns false without trying AdMob.
     */
    public boolean showStartInterstitial() {
        if (startAd != null) {
            if (startAd.facebookAd != null && startAd.facebookAd.isAdLoaded()) {
                try {
                    startAd.facebookAd.show();
                    return true;
                } catch (Exception ex) {
                    //nothing
                }
            } else if (startAd.adMobAd != null && startAd.adMobAd.isLoaded()) {
                startAd.adMobAd.show();
                return true;
            }
        }
        return false;
    }


    /**
     * Repeated calls don't build twice: the exit ad is created only while null and the action list
     * filled only while empty.
     */
    public void onReload(int type) {
        if (type == EXIT_AD_ONLY || type == LOAD_ALL) {
            // The exit ad needs its switch set to YES and an id other than "0".
            if (mContext.getString(R.color.secondary_text_default_material_light).equalsIgnoreCase("YES") && !mContext.getString(R.color.material_deep_teal_200).equalsIgnoreCase("0")) {
                if (appExit_facebook == null) {
                    appExit_facebook = new InterstitialAd(mContext, mContext.getString(R.color.material_deep_teal_200));
                    appExit_facebook.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Finishing as soon as the ad appears means dismissing it returns to
                            // whatever lies beneath this Activity rather than to it.
                            if (mContext != null && !mContext.isFinishing()) {
                                isInterstitialDisplayed = true;
                                mContext.finish();
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            isInterstitialDisplayed = false;
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Errors one to three raise the counter to 1, 2, 3 and reload; the
                            // fourth makes it 4 and stops, so four loads in all including the
                            // first.
                            appExit_facebook_tryCounter++;
                            if (appExit_facebook_tryCounter < 4 && appExit_facebook != null) {
                                appExit_facebook.loadAd();
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    if (testAds) {
                        AdSettings.addTestDevice(testDeviceHash);
                    }
                    appExit_facebook.loadAd();
                }
            }
        }

        // Action ads with their own Unity id initialize the SDK again in their constructors and
        // replace this listener.
        if (!UnityAds.isInitialized()) {
            unityAdsListener = new UnityAdsListener();
            UnityAds.initialize(mContext, mContext.getString(R.color.switch_thumb_disabled_material_dark), unityAdsListener, testAds);
            UnityAds.setListener(unityAdsListener);
            UnityAds.setDebugMode(testAds);
        } else if (unityAdsListener == null) {
            // A helper built after onDestroy takes Unity's callbacks over from the dropped one.
            unityAdsListener = new UnityAdsListener();
            UnityAds.setListener(unityAdsListener);
        }
        if (type == ACTION_AD_ONLY || type == LOAD_ALL) {
            if (actionsAd.size() == 0) {
                // Five parallel arrays: entry i of each gives the name, Facebook id, AdMob id,
                // Unity id and fire interval of one action.
                String[] actionNames = mContext.getResources().getStringArray(R.layout.abc_action_menu_item_layout);
                String[] actionFacebook = mContext.getResources().getStringArray(R.layout.abc_action_bar_up_container);
                String[] actionAdMob = mContext.getResources().getStringArray(R.layout.abc_action_bar_title_item);
                String[] actionUnityAd = mContext.getResources().getStringArray(R.layout.abc_action_menu_layout);
                String[] actionFire = mContext.getResources().getStringArray(R.layout.abc_action_bar_view_list_nav_layout);
                // On any length mismatch no action ads are built; a non-numeric interval makes
                // Integer.valueOf throw, leaving earlier actions already added.
                if (actionNames.length == actionFacebook.length && actionNames.length == actionAdMob.length &&
                        actionNames.length == actionUnityAd.length && actionNames.length == actionFire.length) {
                    for (int i = 0; i < actionNames.length; i++) {
                        actionsAd.add(new MyInterstitial(actionNames[i], actionFacebook[i], actionAdMob[i], actionUnityAd[i], Integer.valueOf(actionFire[i])));
                    }
                }
            }
        }
    }

    /**
     * Closes the Activity directly or through an ad callback: a loaded Facebook exit ad first,
     * then any ready Unity ad, otherwise finish at once; with the switch off or an ad on screen it
     * just finishes.
     */
    public void showAppExitInterstitial() {
        if (mContext.getString(R.color.secondary_text_default_material_light).equalsIgnoreCase("YES") && !isInterstitialDisplayed) {
            if (appExit_facebook != null && appExit_facebook.isAdLoaded()) {
                try {
                    appExit_facebook.show();
                } catch (Exception ex) {
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();
                    }
                }
            } else {
                if (UnityAds.isReady()) {
                    unityExit = true;
                    UnityAds.show(mContext);
                } else {
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();
                    }
                }
            }
        } else {
            if (mContext != null && !mContext.isFinishing()) {
                mContext.finish();
            }
        }
    }

    /**
     * Only the first case-insensitive name match is tried and its result stored in
     * isInterstitialFired; unknown names return false.
     */
    public boolean showInterstitalForActionName(String actionName) {
        for (int i = 0; i < actionsAd.size(); i++) {
            if (actionsAd.get(i).name.equalsIgnoreCase(actionName) && !isInterstitialFired) {
                isInterstitialFired = actionsAd.get(i).showInterstitial();
                return isInterstitialFired;
            }
        }
        return false;
    }

    /**
     * Shows a Facebook banner in viewR and loads it; Facebook errors swap in an AdMob banner and a
     * later Facebook load swaps back, each swap checking viewR holds exactly one child of the
     * other kind.
     */
    public void addBanner(final ViewGroup viewR) {
        if (testAds) {
            AdSettings.addTestDevice(testDeviceHash);
        }
        // Removing existing children first makes a repeat call replace the banner rather than
        // stack another.
        if (viewR != null && mContext.getString(R.color.secondary_text_disabled_material_light).equalsIgnoreCase("YES")) {
            viewR.removeAllViews();
            final com.google.android.gms.ads.AdView adViewAdMob = new com.google.android.gms.ads.AdView(mContext);
            adViewAdMob.setAdUnitId(mContext.getString(R.color.material_grey_600));
            adViewAdMob.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            final com.facebook.ads.AdView adViewFacebook = new com.facebook.ads.AdView(mContext, mContext.getString(R.color.material_grey_800), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adViewFacebook.setAdListener(new com.facebook.ads.AdListener() {
                int facebookBannerTryCounter = 0;

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (adError != null) {
                        // Errors with code 1000 are ignored: they neither trigger the AdMob
                        // fallback nor count toward the limit.
                        if (adError.getErrorCode() != 1000) {
                            // fall back to an AdMob banner while the Facebook banner is still shown
                            if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.facebook.ads.AdView && adViewAdMob != null) {
                                adViewAdMob.setAdListener(new com.google.android.gms.ads.AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.facebook.ads.AdView && adViewAdMob != null) {
                                            viewR.removeAllViews();
                                            viewR.addView(adViewAdMob);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);
                                    }
                                });
                                AdRequest adRequest = new AdRequest.Builder().addTestDevice(testRequestId).build();
                                adViewAdMob.loadAd(adRequest);
                            }
                            // On the fourth counted error the Facebook view stops refreshing and
                            // is destroyed, but it is not removed from viewR here.
                            facebookBannerTryCounter++;
                            if (facebookBannerTryCounter > 3 && adViewFacebook != null) {
                                adViewFacebook.disableAutoRefresh();
                                adViewFacebook.destroy();
                            }
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // If the AdMob fallback is the only child, Facebook takes the slot back and
                    // the AdMob view is destroyed.
                    facebookBannerTryCounter = 0;
                    if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof AdView && adViewFacebook != null) {
                        viewR.removeAllViews();
                        viewR.addView(adViewFacebook);
                        if (adViewAdMob != null) {
                            adViewAdMob.destroy();
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            if (viewR != null) {
                viewR.addView(adViewFacebook);
            }
            adViewFacebook.loadAd();
        }
    }

    /**
     * Each call starts a fresh list and manager, dropping earlier ads and replacing the listener;
     * nativeListen fires only after a load yields at least one ad, and errors report nothing.
     */
    public void initializeNativeAds(int nativeAdsNum, AdsListener _adsListener) {
        adsListener = _adsListener;
        if (testAds) {
            AdSettings.addTestDevice(testDeviceHash);
        }
        nativeAds = new ArrayList<NativeAd>();
        nativeAdsLoaded = false;
        manager = new NativeAdsManager(mContext, mContext.getString(R.color.primary_text_disabled_material_light),
                nativeAdsNum);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {

                // Takes one ad per unique ad the manager reports, e.g. a request for 5 that yields
                // 3 unique ads adds 3.
                for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
                    nativeAds.add(manager.nextNativeAd());
                }
                nativeAdsLoaded = nativeAds != null && nativeAds.size() > 0;
                if (nativeAdsLoaded) {
                    adsListener.nativeListen();
                }
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
        manager.loadAds();
    }

    /**
     * Returns the live list, not a copy; null before initializeNativeAds and possibly empty until
     * nativeListen fires.
     */
    public ArrayList<NativeAd> getNativeAds() {
        return this.nativeAds;
    }

    /**
     * One interstitial slot holding a Facebook ad, an AdMob ad and optionally Unity, each
     * preloaded in the constructor and reloaded after closing; showInterstitial rations shows by
     * counting calls.
     */
    public class MyInterstitial {
        String name;
        InterstitialAd facebookAd;
        com.google.android.gms.ads.InterstitialAd adMobAd;
        int currentActionFire = 0;
        int actionFire;
        int facebookAdTryCounter = 0;
        int adMobAdTryCounter = 0;

        /**
         * Read from one shared resource, so every action uses the same AdMob interval.
         */
        int adMobFire = 0;
        boolean unityAdEnabled = false;

        public MyInterstitial(String name, String facebookId, String adMobId, String unityAd, int actionFire) {
            this.name = name;
            this.actionFire = actionFire;

            if (testAds) {
                AdSettings.addTestDevice(testDeviceHash);
            }

            // Any Unity id other than "0" re-initializes the SDK and makes this action's listener
            // the one receiving all Unity callbacks.
            if (!unityAd.equals("0")) {
                unityAdsListener = new UnityAdsListener();
                UnityAds.initialize(mContext, unityAd, unityAdsListener, testAds);
                UnityAds.setListener(unityAdsListener);
                unityAdEnabled = true;
                UnityAds.setDebugMode(testAds);
            }
            facebookAd = new InterstitialAd(mContext, facebookId);
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    isInterstitialDisplayed = true;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                    // Resetting gives the next ad a full four load attempts, and the load preloads
                    // it for the next show.
                    facebookAdTryCounter = 0;
                    if (facebookAd != null) {
                        facebookAd.loadAd();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    facebookAdTryCounter++;
                    if (facebookAdTryCounter < 4 && facebookAd != null) {
                        facebookAd.loadAd();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            facebookAd.loadAd();

            // A non-numeric resource makes parseInt throw, aborting construction after the
            // Facebook ad has started loading.
            adMobFire = Integer.parseInt(mContext.getString(R.color.material_blue_grey_900));
            adMobAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            adMobAd.setAdUnitId(adMobId);
            adMobAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adMobAdTryCounter = 0;
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(testRequestId).build();
                    if (adMobAd != null) {
                        adMobAd.loadAd(adRequest);
                    }
                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Same limit as Facebook: four loads in all, reset by onAdClosed.
                    adMobAdTryCounter++;
                    if (adMobAdTryCounter < 4 && adMobAd != null) {
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testRequestId).build();
                        adMobAd.loadAd(adRequest);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    isInterstitialDisplayed = true;
                }
            });
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(testRequestId).build();
            adMobAd.loadAd(adRequest);
        }

        /**
         * Facebook is preferred, then AdMob, then Unity. With actionFire 3 and adMobFire 2, calls
         * 3, 9 and 15 can show only Facebook or Unity, while calls 6 and 12 can also show AdMob,
         * since AdMob needs both counters to divide the call count.
         */
        public boolean showInterstitial() {
            // actionFire 0 disables this action entirely, as an AdMob fire count of 0 disables
            // AdMob for it; both avoid a modulo by zero below.
            if (actionFire != 0) {
                // Counted even when an ad is on screen or nothing is loaded, so an eligible call
                // that shows nothing is lost, not deferred.
                currentActionFire++;
                if (currentActionFire % actionFire == 0 && !isInterstitialDisplayed) {
                    if (facebookAd != null && facebookAd.isAdLoaded()) {
                        try {
                            facebookAd.show();
                            return true;
                        } catch (Exception ex) {
                            // A throwing Facebook show ends the call with false instead of falling
                            // through to AdMob or Unity.
                            return false;
                        }
                    } else if (adMobAd != null && adMobAd.isLoaded() && adMobFire != 0 && currentActionFire % adMobFire == 0) {
                        adMobAd.show();
                        return true;
                    } else if (UnityAds.isReady() && unityAdEnabled) {
                        unityExit = false;
                        UnityAds.show(mContext);
                        return true;
                    }
                }
            }
            return false;
        }

    }

}
