/*
 * Wraps a private SharedPreferences file for gallery settings, returning the grid column count and
 * the gallery name, with AppConst values as fallbacks when nothing is stored.
 */
package com.garvetra.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // LogCat tag
    private static final String TAG = PrefManager.class.getSimpleName();

    // Shared preferences file name
    private static final String PREF_NAME = "iPhoneWallpapers";

    private static final String KEY_NO_OF_COLUMNS = "no_of_columns";
    private static final String KEY_GALLERY_NAME = "gallery_name";

    private static final String KEY_ALBUMS = "albums";

    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;


    /**
     * MODE_PRIVATE limits access to the file to this app.
     */
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);

    }

    public int getNoOfGridColumns() {
        // Returns AppConst.NUM_OF_COLUMNS, which is 3, when the key is absent.
        return pref.getInt(KEY_NO_OF_COLUMNS, AppConst.NUM_OF_COLUMNS);
    }

    public String getGalleryName() {
        // Falls back to AppConst.SDCARD_DIR_NAME if no name is stored.
        return pref.getString(KEY_GALLERY_NAME, AppConst.SDCARD_DIR_NAME);
    }



}
