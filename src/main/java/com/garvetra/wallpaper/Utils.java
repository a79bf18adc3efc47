/*
 * Writes a bitmap as a JPEG into a Pictures subfolder named by PrefManager's gallery setting, or
 * applies it as the home, lock or both wallpapers on a new thread. Both paths report back through
 * the one main-looper Handler, which shows toasts and closes the caller's progress dialog.
 */
package com.garvetra.wallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the shown wallpaper to the gallery folder and applies it as the device wallpaper.
 */
public class Utils {

    private Context _context;
    /**
     * Bound to the main looper, so toasts and dialog dismissal run on the UI thread whichever
     * thread calls in.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public Utils(Context context) {
        this._context = context;
    }

    /**
     * Runs on the caller's worker thread. Writes a JPEG into the gallery folder under Pictures,
     * with a new file name each time, and toasts where it went on the UI thread.
     */
    public void saveImageToSDCard(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                new PrefManager(_context).getGalleryName());
        String message;
        try {
            // A folder that already exists is fine here; if it can't be made, createTempFile below
            // throws IOException, which becomes the failure toast.
            dir.mkdirs();
            // createTempFile puts a random part between prefix and suffix, so saves never
            // overwrite each other, and the file stays after the app exits.
            File file = File.createTempFile("wallpaper_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 is the highest JPEG setting; the stream is closed before the success
                // message is built.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            message = "Wallpaper saved to " + file.getAbsolutePath();
        } catch (IOException e) {
            message = "Couldn't save wallpaper: " + e.getMessage();
        }
        toast(message);
    }

    /**
     * target: 0 home, 1 lock, 2 both. Works off the UI thread and dismisses the dialog on the UI
     * thread when done.
     */
    public void setAsWallpaper(final Bitmap bitmap, final int target, final ProgressDialog dialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(_context);
                try {
                    // Before API 24 there are no per-screen flags, so target is ignored and the
                    // one-argument setBitmap is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Any target other than 0 or 1 falls through to both flags, so target 2
                        // gives FLAG_SYSTEM | FLAG_LOCK.
                        int which = target == 0 ? WallpaperManager.FLAG_SYSTEM
                                : target == 1 ? WallpaperManager.FLAG_LOCK
                                : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                        // A null crop hint uses the whole bitmap, and true allows the wallpaper to
                        // be backed up.
                        wallpaperManager.setBitmap(bitmap, null, true, which);
                    } else {
                        wallpaperManager.setBitmap(bitmap);
                    }
                } catch (IOException e) {
                    toast("Couldn't set wallpaper: " + e.getMessage());
                }
                // Posted after success and after an IOException alike, so the dialog closes in
                // both cases.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }

    private void toast(final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
