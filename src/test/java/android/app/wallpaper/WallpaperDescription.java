package android.app.wallpaper;

/**
 * Gap of the test host: Robolectric's ShadowWallpaperManager names this API 36 class, which the
 * SDK 35 android-all jar lacks. Empty, so that WallpaperManager loads in tests.
 */
public class WallpaperDescription {
}
