/*
 * Holds app-wide constants: the server base URL and the relative paths joined onto it for
 * thumbnails and full images, grid layout numbers, retry and timeout limits, and helpers for a
 * rating-dialog flag kept in the default shared preferences.
 */
package com.garvetra.wallpaper;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppConst {

    public static final String SDCARD_DIR_NAME = "Iphone12 Wallpapers";

    public static final String BASE_URL = "http://wallpapers.example/apis/theme/";
    /**
     * Relative paths: a full URL is BASE_URL plus one of these plus a file name, as
     * fetchFullResolutionImage builds it.
     */
    public static final String THUMNAIL_URL="images/iphone12/thumbs/";
    public static final String IMAGE_URL="images/iphone12/wallpapers/";

    public static final String RATING_DIALOUGE_ONETIME="RATING_DIALOUGE_ONETIME";

    public static final int NUM_OF_COLUMNS = 3;
    public static final int GRID_PADDING = 4;
    public static final int MAX_RETRY = 2;
    public static final int MY_SOCKET_TIMEOUT_MS = 10000;

    /**
     * Returns true until setRatingDailoge stores another value.
     */
    public static boolean getRatingDailoge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RATING_DIALOUGE_ONETIME, true);
    }
    public static void setRatingDailoge(Context context, boolean show) {
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(RATING_DIALOUGE_ONETIME, show).apply();
    }

}
