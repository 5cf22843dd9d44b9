package android.app.wallpaper;

/** Robolectric 4.18.1 at sdk 35 loads this class in WallpaperManager, and android-all 35 lacks it. */
public class WallpaperDescription {
}
