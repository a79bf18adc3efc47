/*
 * Checks that PrefManager reads grid columns and gallery name from the iPhoneWallpapers
 * preferences file, with defaults 3 and AppConst.SDCARD_DIR_NAME, while AppConst's rating flag
 * starts true and lives in the default shared preferences.
 */
package com.garvetra.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsReadTheirOwnStores() {
        assertEquals(3, new PrefManager(context).getNoOfGridColumns());
        assertEquals(AppConst.SDCARD_DIR_NAME, new PrefManager(context).getGalleryName());
        context.getSharedPreferences("iPhoneWallpapers", Context.MODE_PRIVATE).edit()
                .putInt("no_of_columns", 4).putString("gallery_name", "Mine").commit();
        assertEquals(4, new PrefManager(context).getNoOfGridColumns());
        assertEquals("Mine", new PrefManager(context).getGalleryName());

        assertTrue(AppConst.getRatingDailoge(context));
        AppConst.setRatingDailoge(context, false);
        assertFalse(AppConst.getRatingDailoge(context));
        // Reading the default store directly shows the flag was written there under
        // RATING_DIALOUGE_ONETIME, not in iPhoneWallpapers.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(AppConst.RATING_DIALOUGE_ONETIME, true));
    }
}
