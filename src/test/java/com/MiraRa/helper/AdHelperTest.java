/*
 * Drives AdHelper through a real Home under Robolectric. idle advances the main looper's clock,
 * and online switches the shadowed ConnectivityManager's active network on and off, so the ad
 * loads succeed or fail when a test chooses. HomeWithSettings answers chosen string and
 * string-array resource ids from a shared static map, which lets a test change values the app
 * reads before the activity is built. Ad state outlives a single test, so setUp resets it and
 * empties that map first. A typical test launches Home, idles past the start loading, then checks
 * which network's ad object is loaded, shown or left alone.
 */
package com.MiraRa.helper;

import static com.weldavia.HomeTest.idle;
import static com.weldavia.HomeTest.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.top.R;
import com.weldavia.Home;
import com.weldavia.HomeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * Taken from the application so its shadow can swap the active network at any time during a
     * test.
     */
    private final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    /**
     * Captured while the default network is still connected, so online(true) can restore it after
     * a test turned it off.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    /** Home built with some of AdHelper's settings changed. */
    public static class HomeWithSettings extends Home {
        /**
         * Static because Robolectric builds the activity itself, so nothing can be passed to it.
         * Keys are resource ids. Each value must be a String or a String[] to match the getter
         * that reads it, or the cast below throws ClassCastException.
         */
        static final Map<Integer, Object> settings = new HashMap<>();
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and cached. The map is consulted on every call and not copied, so entries
            // put before launch are seen whenever the app reads them.
            if (resources == null) {
                Resources built = super.getResources();
                // Reuses the original assets, metrics and configuration, so any id missing from
                // the map resolves exactly as it would without the wrapper.
                resources = new Resources(built.getAssets(), built.getDisplayMetrics(), built.getConfiguration()) {
                    @Override public String getString(int id) {
                        return settings.containsKey(id) ? (String) settings.get(id) : super.getString(id);
                    }
                    @Override public String[] getStringArray(int id) {
                        return settings.containsKey(id) ? (String[]) settings.get(id) : super.getStringArray(id);
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void setUp() {
        // Ad state and the settings map are static and survive from the previous test, so both are
        // reset before anything launches.
        HomeTest.resetAds();
        HomeWithSettings.settings.clear();
    }

    /**
     * The entry is stored before the activity is built, so the resources wrapper already answers
     * with it during setup. Other entries can be put into the map beforehand, as the Unity
     * fallback test does.
     */
    private static Home launchWith(int setting, Object value) {
        HomeWithSettings.settings.put(setting, value);
        return Robolectric.buildActivity(HomeWithSettings.class).setup().get();
    }

    /**
     * false removes the active network entirely (null). true puts back the connected network
     * captured when the test instance was made.
     */
    private void online(boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
    }

    /** Lets the start ads load, then ends the loading offline, so that an ad shown then is not loaded again. */
    private void endLoadingOffline() {
        // 3000 + 1100 = 4100 ms in all, the same span the other tests wait after launch for the
        // loading to end.
        idle(3000);
        online(false);
        idle(1100);
    }

    /**
     * The back press opens a confirmation dialog, and OkButton on the latest dialog answers yes.
     */
    private static void exitWithYes(Activity home) {
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(com.weldavia.R.id.OkButton).performClick();
    }

    @Test
    public void startInterstitialIsShownWhenTheLoadingEndsFacebookFirst() {
        // Facebook's start ad is no longer loaded because it was shown and the network was already
        // gone, so it could not reload. AdMob's ad was never shown and is still loaded.
        Home home = launch();
        AdHelper.MyInterstitial start = AdHelper.getInstance(home).startAd;
        endLoadingOffline();
        assertFalse(start.facebookAd.isAdLoaded());
        assertTrue(start.adMobAd.isLoaded());
    }

    @Test
    public void startInterstitialFallsBackToAdMob() {
        // With this setting at "0", AdMob's start ad is not loaded once the loading has ended.
        Home home = launchWith(R.color.material_grey_100, "0");
        endLoadingOffline();
        assertFalse(AdHelper.getInstance(home).startAd.adMobAd.isLoaded());
    }

    @Test
    public void bannerIsFacebooksAndNetworkErrorsNeitherFallBackNorCount() {
        // Offline from launch, so every banner request fails with a network error.
        online(false);
        Home home = launch();
        idle(4100);
        ViewGroup holder = home.findViewById(com.weldavia.R.id.rlAdViewHolder);
        // Five minutes of failures still leave exactly one child, Facebook's AdView. No AdMob view
        // replaces it.
        idle(5 * 60 * 1000);
        assertEquals(1, holder.getChildCount());
        View banner = holder.getChildAt(0);
        assertTrue(banner instanceof com.facebook.ads.AdView);
        // After a minute back online, the same view object is still in place and now shows its
        // loaded text.
        online(true);
        idle(60 * 1000);
        assertSame(banner, holder.getChildAt(0));
        assertEquals("Facebook ad", ((TextView) banner).getText().toString());
    }

    @Test
    public void bannerFallsBackToAdMobAndFacebookStopsAfterTheFourthError() {
        // With this setting at "0", the holder shows AdMob's AdView after the loading ends.
        Home home = launchWith(R.color.material_grey_800, "0");
        idle(4100);
        ViewGroup holder = home.findViewById(com.weldavia.R.id.rlAdViewHolder);
        assertEquals(1, holder.getChildCount());
        assertTrue(holder.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // 90 seconds is three 30-second rounds. After them, the looper has nothing scheduled with
        // a positive time, so Facebook's banner is no longer reloading.
        idle(3 * 30 * 1000);
        assertFalse("Facebook's banner still refreshes", shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    @Test
    public void nativeAdShowsTheFirstOfThree() {
        // Three native ads are held. Only the first is bound into nativeAdLayout: its title, body
        // and call to action, a drawable icon, and an AdChoicesView in rlMustViewHolder.
        Home home = launch();
        idle(4100);
        NativeAd first = AdHelper.getInstance(home).getNativeAds().get(0);
        assertEquals(3, AdHelper.getInstance(home).getNativeAds().size());
        ViewGroup holder = home.findViewById(com.weldavia.R.id.nativeAdLayout);
        assertEquals(1, holder.getChildCount());
        assertEquals(first.getAdTitle(), ((TextView) holder.findViewById(com.weldavia.R.id.nativeAdTitle)).getText().toString());
        assertEquals(first.getAdBody(), ((TextView) holder.findViewById(com.weldavia.R.id.nativeAdBody)).getText().toString());
        assertEquals(first.getAdCallToAction(), ((TextView) holder.findViewById(com.weldavia.R.id.nativeAdButton)).getText().toString());
        assertNotNull(((ImageView) holder.findViewById(com.weldavia.R.id.nativeAdIcon)).getDrawable());
        assertTrue(((ViewGroup) holder.findViewById(com.weldavia.R.id.rlMustViewHolder)).getChildAt(0) instanceof AdChoicesView);
    }

    @Test
    public void exitShowsTheFacebookAdAndFinishesAsItIsDisplayed() {
        // Facebook's exit ad loaded during launch. Answering yes shows it and the activity is
        // already finishing at that moment.
        Home home = launch();
        idle(4100);
        exitWithYes(home);
        assertTrue(AdHelper.isInterstitialDisplayed);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitShowsUnityWhenFacebookFailedAndFinishesWhenItEnds() {
        // Offline at launch makes Facebook's exit ad fail. Back online before exit, another ad is
        // shown and the activity finishes only after idle(10) lets that ad end. The second half
        // repeats this on a fresh helper after onDestroy, so the path also works after the first
        // ad has been used.
        online(false);
        Home home = launch();
        idle(4100);
        online(true);
        exitWithYes(home);
        assertTrue(AdHelper.isInterstitialDisplayed);
        assertFalse(home.isFinishing());
        idle(10);
        assertTrue(home.isFinishing());

        AdHelper.getInstance(home).onDestroy();
        online(false);
        Home next = launch();
        idle(4100);
        online(true);
        exitWithYes(next);
        idle(10);
        assertTrue(next.isFinishing());
    }

    @Test
    public void exitFinishesAtOnceWithNoAdReadyOrAnAdOnScreenOrExitAdsOff() {
        // Three cases, with resetAds between them because the flags are static. Offline at launch
        // means no ad is ready. With isInterstitialDisplayed forced true, the activity finishes
        // and Facebook's exit ad stays loaded, unspent. With the exit setting at "NO",
        // appExit_facebook is never created.
        online(false);
        Home offline = launch();
        idle(4100);
        exitWithYes(offline);
        assertTrue(offline.isFinishing());

        HomeTest.resetAds();
        online(true);
        Home adOnScreen = launch();
        idle(4100);
        AdHelper.isInterstitialDisplayed = true;
        exitWithYes(adOnScreen);
        assertTrue(adOnScreen.isFinishing());
        assertTrue(AdHelper.getInstance(adOnScreen).appExit_facebook.isAdLoaded());

        HomeTest.resetAds();
        Home exitAdsOff = launchWith(R.color.secondary_text_default_material_light, "NO");
        idle(4100);
        exitWithYes(exitAdsOff);
        assertTrue(exitAdsOff.isFinishing());
        assertNull(AdHelper.getInstance(exitAdsOff).appExit_facebook);
    }

    /** The exit ad's load fails offline; the network comes back after the given number of answers. */
    private boolean exitAdLoadsWhenOnlineAfter(Home home, int failures) {
        HomeTest.resetAds();
        online(false);
        AdHelper helper = AdHelper.getInstance(home);
        helper.onReload(AdHelper.EXIT_AD_ONLY);
        for (int i = 0; i < failures; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        online(true);
        idle(10);
        return helper.appExit_facebook.isAdLoaded();
    }

    @Test
    public void exitAdRetriesThreeTimes() {
        Home home = launch();
        idle(4100);
        assertTrue(exitAdLoadsWhenOnlineAfter(home, 2));
        assertFalse(exitAdLoadsWhenOnlineAfter(home, 3));
    }

    @Test
    public void actionAdsFireOnEveryNthCallAndBlockOthersUntilClosed() {
        // Traced from the asserts: the first "save" call returns false and the second fires, using
        // Facebook's ad, while AdMob's stays loaded. While that ad is on screen, three "share"
        // calls are refused. Once idle(10) closes the ad, "share" again needs three calls: false,
        // false, then true.
        Home home = launch();
        AdHelper helper = AdHelper.getInstance(home);
        helper.onReload(AdHelper.ACTION_AD_ONLY);
        idle(4100);
        assertFalse(helper.showInterstitalForActionName("save"));
        assertTrue(helper.showInterstitalForActionName("save"));
        assertFalse(helper.actionsAd.get(0).facebookAd.isAdLoaded());
        assertTrue(helper.actionsAd.get(0).adMobAd.isLoaded());
        for (int i = 0; i < 3; i++) {
            assertFalse(helper.showInterstitalForActionName("share"));
        }
        idle(10);
        assertFalse(helper.showInterstitalForActionName("share"));
        assertFalse(helper.showInterstitalForActionName("share"));
        assertTrue(helper.showInterstitalForActionName("share"));
    }

    @Test
    public void actionAdsFallBackToUnityThenAdMobOnItsOwnFireCount() {
        // Both settings are in the map before launch, the array one through launchWith. "save"
        // fires on its second call while AdMob's ad is still loaded afterwards, so another network
        // was shown. The next pair fires AdMob's ad, which then is not loaded. Action ads never
        // finish the activity.
        HomeWithSettings.settings.put(R.color.material_blue_grey_900, "4");
        Home home = launchWith(R.layout.abc_action_bar_up_container, new String[]{"0", "0"});
        AdHelper helper = AdHelper.getInstance(home);
        helper.onReload(AdHelper.ACTION_AD_ONLY);
        idle(4100);
        AdHelper.MyInterstitial save = helper.actionsAd.get(0);
        assertFalse(helper.showInterstitalForActionName("save"));
        assertTrue(helper.showInterstitalForActionName("save"));
        assertTrue(save.adMobAd.isLoaded());
        idle(10);
        assertFalse(helper.showInterstitalForActionName("save"));
        assertTrue(helper.showInterstitalForActionName("save"));
        assertFalse(save.adMobAd.isLoaded());
        idle(10);
        assertFalse(home.isFinishing());
    }

    @Test
    public void actionAdsNeedArraysOfOneLength() {
        // With this setting replaced by a one-element array, LOAD_ALL builds no action ads at all.
        Home home = launchWith(R.layout.abc_action_menu_item_layout, new String[]{"save"});
        AdHelper helper = AdHelper.getInstance(home);
        helper.onReload(AdHelper.LOAD_ALL);
        assertTrue(helper.actionsAd.isEmpty());
    }

    @Test
    public void rewardedVideoNeedsTheNetwork() {
        // The video is ready after the loading. Showing it sets isInterstitialDisplayed, and the
        // flag clears once idle(10) lets the video end, with the activity still open. Going
        // offline makes isVideoReady false at once, with no new load needed.
        Home home = launch();
        idle(4100);
        assertTrue(AdHelper.isVideoReady());
        AdHelper.showRewardedVideo(home);
        assertTrue(AdHelper.isInterstitialDisplayed);
        idle(10);
        assertFalse(AdHelper.isInterstitialDisplayed);
        assertFalse(home.isFinishing());
        online(false);
        assertFalse(AdHelper.isVideoReady());
    }

    @Test
    public void stopClearsTheShownAdOnlyWhenFinishingAndDestroyDropsTheHelper() {
        // Built through a controller without the launcher intent so the lifecycle can be stepped
        // by hand. A stop without finishing keeps the displayed flag, and only a stop after
        // finish() clears it. onDestroy drops the helper, so getInstance then returns a new
        // object, and it leaves the old exit ad unloaded.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        idle(4100);
        AdHelper.isInterstitialDisplayed = true;
        controller.pause().stop();
        assertTrue(AdHelper.isInterstitialDisplayed);
        controller.restart().resume();
        controller.get().finish();
        controller.pause().stop();
        assertFalse(AdHelper.isInterstitialDisplayed);

        AdHelper helper = AdHelper.getInstance(controller.get());
        com.facebook.ads.InterstitialAd exitAd = helper.appExit_facebook;
        helper.onDestroy();
        assertNotSame(helper, AdHelper.getInstance(controller.get()));
        assertFalse(exitAd.isAdLoaded());
    }
}
