/*
 * Exercises Home's screen under Robolectric: the timed loading overlay, the gallery and camera
 * flows through runtime permissions into Editor, the more-apps and privacy links, the back dialog,
 * pressed colours and a few static helpers. launch, idle and resetAds are public so AdHelperTest
 * builds on the same launch and clock. MediaProvider is registered under MediaStore's authority so
 * content queries and scans get answers without a device. Its static data field is what any picked
 * content Uri resolves to.
 */
package com.weldavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MiraRa.helper.AdHelper;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        resetAds();
    }

    /** The ad helper and the ad services keep their state for the process, as they would on a device. */
    public static void resetAds() {
        // onDestroy drops the helper, so the next getInstance builds a fresh one, as the destroy
        // test in AdHelperTest checks.
        AdHelper.getInstance(null).onDestroy();
        UnityAds.initialize(null, null, null, false);
        // Both static flags are cleared as well, since tests such as the exit and stop ones set
        // them directly.
        AdHelper.isInterstitialDisplayed = false;
        AdHelper.isInterstitialFired = false;
    }

    /**
     * MAIN with the LAUNCHER category, as a home screen sends it. Compare the BROUGHT_TO_FRONT
     * intent in the loading test, which makes Home finish during create.
     */
    public static Home launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Home.class, launcher).setup().get();
    }

    /**
     * Advances the paused main looper's clock by millis and runs each task that falls due, so the
     * loading timer, ad loads and retries all happen inside this call.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The device's media store as far as Home meets it: a query gives the data column, a scan a content Uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance. It stays null until a test
         * sets it, so a query then returns a row whose data column is null.
         */
        static String data;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row for any Uri or selection. The row has a single value, so exactly one
         * requested column is expected, as getPath asks for. More columns would make addRow throw
         * IllegalArgumentException.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{data});
            return cursor;
        }
        /**
         * Every call, whatever its method name, gets the same content Uri under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The provider must be registered before launch so it is in place when Home queries it.
     * idle(4000) runs the loading to its end, and external storage is then marked mounted for the
     * gallery and camera checks.
     */
    private Home loaded() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Home home = launch();
        idle(4000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return home;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Drains the queue of started activities until an Editor intent appears, so any earlier
     * intents are consumed. Implicit intents have no component, hence the null check. It returns
     * null when the queue empties without an Editor intent.
     */
    private static Intent editorStarted(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Editor.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheLoadingThenHidesIt() {
        Home home = launch();
        View loading = home.findViewById(R.id.loading);
        idle(2000);
        assertEquals("50 %", ((TextView) home.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(loading.performClick());
        idle(2000);
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // A MAIN intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT makes the new Home finish during
        // create.
        Intent again = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(Home.class, again).create().get().isFinishing());
    }

    @Test
    public void galleryAsksPermissionThenOpensThePickedImage() throws Exception {
        Home home = loaded();
        ShadowActivity shadow = shadowOf(home);
        click(home, R.id.Gallery);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Clears anything the click itself started, so the null check below sees only what the
        // empty answer starts.
        shadow.getNextStartedActivityForResult();

        home.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertNull(shadow.getNextStartedActivityForResult());
        home.onRequestPermissionsResult(101, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission denied", shadowOf(denied).getTitle().toString());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertNotSame(asked, shadow.getLastRequestedPermission());
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);

        home.onRequestPermissionsResult(101, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(1, picker.requestCode);

        File photo = File.createTempFile("picked", ".jpg");
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = editorStarted(home);
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(1, editor.getIntExtra("requestCode", -1));
    }

    @Test
    public void galleryRefusesAWebImageAndAnUnmountedStorage() {
        Home home = loaded();
        ShadowActivity shadow = shadowOf(home);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.Gallery);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        MediaProvider.data = "https://example.com/photo.jpg";
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(home.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
        assertNull(editorStarted(home));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(home, R.id.Gallery);
        assertEquals(home.getString(R.string.external_storage_message) + Environment.MEDIA_REMOVED,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cameraSavesThePhotoAndOpensIt() {
        Home home = loaded();
        ShadowActivity shadow = shadowOf(home);
        click(home, R.id.Camera);
        assertEquals(home.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.Camera);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(0, capture.requestCode);
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File photo = new File(scan.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        Intent editor = editorStarted(home);
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(0, editor.getIntExtra("requestCode", -1));
    }

    @Test
    public void cameraKeepsItsRequestAndPhotoWhenTheScreenIsRecreated() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        click(controller.get(), R.id.Camera);
        controller.recreate();
        controller.get().onRequestPermissionsResult(101, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        File photo = new File(editorStarted(controller.get()).getStringExtra("selectedImagePath"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorShowsThePhotoFromItsPathOrItsUri() {
        File photo = new File("src/main/res/drawable/yes.png");
        Intent byPath = new Intent(app, Editor.class).putExtra("selectedImagePath", photo.getPath())
                .putExtra("imageUri", Uri.parse("file:///missing.png"));
        Intent byUri = new Intent(app, Editor.class).putExtra("imageUri", Uri.fromFile(photo));
        Intent missing = new Intent(app, Editor.class).putExtra("selectedImagePath", "/missing.png")
                .putExtra("imageUri", Uri.fromFile(photo));
        assertNotNull(shownIn(byPath));
        assertNotNull(shownIn(byUri));
        assertNull(shownIn(missing));
    }

    /**
     * setContentView with a bare ImageView makes it the only child of android.R.id.content.
     */
    private static Object shownIn(Intent intent) {
        Editor editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
        ImageView photo = (ImageView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        return photo.getDrawable();
    }

    @Test
    public void moreAppsOpensTheStoreOrTheWebOrSaysWhy() {
        Home home = loaded();
        ShadowActivity shadow = shadowOf(home);
        String publisher = home.getString(R.string.moreAppsPublisher);
        click(home, R.id.Apps);
        assertEquals("market://search?q=pub:" + publisher, shadow.getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(true);
        click(home, R.id.Apps);
        assertEquals(home.getString(R.string.errorMoreApps), ShadowToast.getTextOfLatestToast());
        Intent web = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/search?q=pub:" + publisher));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(home, R.id.Apps);
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());

        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(home, R.id.Apps);
        assertEquals(home.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void privacyPolicyLinkOpensTheUrl() {
        Home home = loaded();
        click(home, R.id.privacyPolicyTextView);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(home.getString(R.string.privacyUrl), browser.getDataString());
    }

    @Test
    public void backDuringLoadingThenNoLeavesAUsableScreen() {
        Home home = launch();
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.CancelButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle(4000);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.loading).getVisibility());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.rlAdViewHolder)).getChildCount());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
        idle(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void pressedButtonShowsTheOnclickColour() {
        Home home = loaded();
        int pressed = ((ColorDrawable) home.getResources().getDrawable(R.color.onclick)).getColor();
        int normal = ((ColorDrawable) home.getResources().getDrawable(R.color.orange_dark)).getColor();
        for (int id : new int[]{R.id.Gallery, R.id.Camera, R.id.Apps}) {
            View button = home.findViewById(id);
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals(pressed, ((ColorDrawable) button.getBackground()).getColor());
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            assertEquals(normal, ((ColorDrawable) button.getBackground()).getColor());
        }
    }

    @Test
    public void publicHelpersAnswer() {
        Home home = loaded();
        assertEquals("Internal error", Home.getErrorReason(0));
        assertEquals("Invalid request", Home.getErrorReason(1));
        assertEquals("Network Error", Home.getErrorReason(2));
        assertEquals("No fill", Home.getErrorReason(3));
        assertEquals("", Home.getErrorReason(9));
        // Robolectric's screen: 320 x 470 pixels at 160 dpi.
        assertEquals(Math.hypot(2, 470 / 160.0), Home.getScreenSizeInInch(home), 1e-9);
        assertTrue(home.isNetworkAvailable(home));
        // With a null active network, isNetworkAvailable turns false at once.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(home.isNetworkAvailable(home));
    }
}
