/*
 * Robolectric tests that drive FullScreenActivity end to end against a loopback WallpaperServer.
 * Each test writes a 40×30 PNG named wall.png into a temporary folder, serves that folder and
 * routes the JVM's HTTP traffic to the server by naming it as the proxy. Tests open the activity
 * with an image_name extra and wait for the options bar as the sign the image loaded. They then
 * click views and check dialogs, toasts, saved files, wallpapers and started intents. Loading and
 * the work behind clicks finish on other threads, so await pumps the main looper in a polling loop
 * instead of asserting at once.
 */
package com.garvetra.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.garvetra.R;
import com.garvetra.stubs.WallpaperServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WallpaperServer server;
    private FullScreenActivity activity;

    @Before
    public void startServer() throws Exception {
        // A blank image is enough, because tests only compare the decoded bitmap with what is
        // later saved or set.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", new File(folder.getRoot(), "wall.png"));
        server = new WallpaperServer(folder.getRoot());
        // Every plain-HTTP request from the app, whatever its host, goes to the server, which
        // answers by path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        // Glide keeps a process-wide singleton with caches and threads; tearing it down stops one
        // test's loaded image or pools from carrying into the next.
        Glide.tearDown();
        server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds. Each round runs the tasks posted to the
        // main looper, such as Utils' toasts and dialog dismissal, then sleeps so background
        // threads can progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails the test here instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    private FullScreenActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class);
        // A null name sends no extra at all, which openFailsWithToast uses for the missing-name
        // path.
        if (name != null) {
            intent.putExtra("image_name", name);
        }
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and loading has begun.
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    private Bitmap openLoaded() throws InterruptedException {
        activity = open("wall.png");
        // The options bar turning visible is taken as the sign that loading succeeded;
        // openFailsWithToast checks that it stays GONE on failure.
        await(() -> activity.findViewById(R.id.options_rl).getVisibility() == View.VISIBLE);
        // The decoded bitmap that the other tests compare saved files and wallpapers against.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgFullscreen)).getDrawable()).getBitmap();
    }

    /** Clicks a view and waits for the progress dialog that the click shows to close. */
    private void clickAndAwaitProgress(View view) throws InterruptedException {
        view.performClick();
        // The latest dialog is taken to be the progress dialog this click opened; it must be
        // showing before the wait for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
    }

    @Test
    public void opensWallpaperFromServer() throws Exception {
        openLoaded();
        // After a successful load, the latest dialog, the loading one, must already be closed.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertFalse(hud.isShowing());
    }

    @Test
    public void openFailsWithToast() throws Exception {
        // Without an image name, the activity toasts msg_unknown_error at once, with no loading to
        // wait for.
        open(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_unknown_error),
                ShadowToast.getTextOfLatestToast());

        activity = open("missing.png");
        Dialog hud = ShadowDialog.getLatestDialog();
        await(() -> !hud.isShowing());
        // The server's 404 ends Glide's load with a GlideException, whose text reaches the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("GlideException"));
        assertEquals(View.GONE, activity.findViewById(R.id.options_rl).getVisibility());
    }

    @Test
    public void pullToRefreshLoadsAgain() throws Exception {
        openLoaded();
        ImageView image = activity.findViewById(R.id.imgFullscreen);
        // Clearing the drawable first makes the await below prove that a new load happened, rather
        // than seeing the old image.
        image.setImageDrawable(null);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its listener, so the listener is read from
        // the private mListener field and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The refresh handler turns the spinner off at once, before the new load finishes.
        assertFalse(swipe.isRefreshing());
        await(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void setsHomeLockOrBothWallpapers() throws Exception {
        Bitmap bitmap = openLoaded();
        int[] choices = {R.id.home_tv, R.id.lock_tv, R.id.both_home_lock};
        for (int target = 0; target < 3; target++) {
            // Clears the shadow's stored wallpapers so each round sees only what that round set.
            ShadowWallpaperManager.reset();
            activity.findViewById(R.id.set_tv).performClick();
            Dialog chooser = ShadowDialog.getLatestDialog();
            assertTrue(chooser.isShowing());
            clickAndAwaitProgress(chooser.findViewById(choices[target]));
            assertFalse(chooser.isShowing());
            ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(activity));
            // Home (FLAG_SYSTEM) is set for targets 0 and 2, lock for 1 and 2: target 1 expects
            // false here and true on the next line.
            assertEquals(target != 1, bitmap.sameAs(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)));
            assertEquals(target != 0, bitmap.sameAs(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK)));
        }
    }

    @Test
    public void savesToGalleryFolderOnceGranted() throws Exception {
        Bitmap bitmap = openLoaded();
        activity.findViewById(R.id.save_tv).performClick();
        // Without the permission, the first click only asks for it with request code 100, and
        // nothing is saved.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // With the permission granted, the second click does the save behind a progress dialog.
        clickAndAwaitProgress(activity.findViewById(R.id.save_tv));
        // Exactly one file must be in the default gallery folder, and matching widths show it
        // holds the loaded image.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConst.SDCARD_DIR_NAME).listFiles();
        assertEquals(1, saved.length);
        assertEquals(bitmap.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void sharesThroughChooser() throws Exception {
        openLoaded();
        // Granted before the click, so the share goes straight to work with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        clickAndAwaitProgress(activity.findViewById(R.id.share_rl));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is a content URI from the media store, not a file path.
        assertEquals("content", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());

        // A media store that takes no image: the dialog closes with a toast and no chooser.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // Inserts into the replaced provider return null, which the activity reports as
        // msg_unknown_error.
        clickAndAwaitProgress(activity.findViewById(R.id.share_rl));
        assertEquals(activity.getString(R.string.msg_unknown_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveAndShareDeniedShowToasts() throws Exception {
        openLoaded();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.findViewById(R.id.save_tv).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric does not call the result callback by itself, so the denial is delivered by
        // hand with the matching request code.
        activity.onRequestPermissionsResult(100, new String[]{WRITE}, denied);
        assertEquals("Until you grant the permission, we can't save wallpaper", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.share_rl).performClick();
        // Share asks with its own code, 300, so the result handler can tell which action was
        // denied.
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(300, new String[]{WRITE}, denied);
        assertEquals("Until you grant the permission, we can't share wallpaper", ShadowToast.getTextOfLatestToast());
    }
}
