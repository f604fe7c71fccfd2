package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this class of SDK 36, which SDK 35 lacks, so that without it
 * WallpaperManager fails to load in tests. An empty class is enough: the SDK 35 code never makes one.
 */
public final class WallpaperDescription {
}
