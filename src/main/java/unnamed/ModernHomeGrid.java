/*
 * Makes HomeGrid read light or dark wallpaper from the platform's WallpaperColors, and refreshes
 * the theme whenever the home-screen wallpaper's colours change. The listener is registered in
 * init and removed in release. loadWallpaperColors falls back to the base reading whenever no
 * colours are available.
 */
package unnamed;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import dralalio.launcher.core.AppComponents;

/**
 * HomeGrid for platforms that report the wallpaper's colours: the automatic modes follow them, and
 * a change of wallpaper colours refreshes the theme.
 */
public class ModernHomeGrid extends HomeGrid {
    private final WallpaperManager.OnColorsChangedListener colorsListener = (colors, which) -> {
        // Only changes that include the system wallpaper count, so a change to the lock-screen
        // wallpaper alone is ignored.
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            refresh(true);
        }
    };

    @Override
    public void init(AppComponents components) {
        super.init(components);
        if (wallpaperManager == null) return;
        // Callbacks are posted to the main looper, so refresh runs on the UI thread.
        wallpaperManager.addOnColorsChangedListener(colorsListener, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void release() {
        if (wallpaperManager != null) {
            wallpaperManager.removeOnColorsChangedListener(colorsListener);
        }
        super.release();
    }

    @Override
    protected void loadWallpaperColors() {
        WallpaperColors colors = wallpaperManager == null ? null
                : wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
        if (colors == null) {
            super.loadWallpaperColors();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int hints = colors.getColorHints();
            wallpaperDark = (hints & WallpaperColors.HINT_SUPPORTS_DARK_THEME) != 0;
            wallpaperSupportsDarkText = (hints & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0;
        } else {
            // Without hints, the primary colour decides: a luminance of 0.3 gives wallpaperDark
            // true and dark text false, and 0.7 gives the reverse.
            float luminance = Color.luminance(colors.getPrimaryColor().toArgb());
            wallpaperDark = luminance < 0.5f;
            wallpaperSupportsDarkText = !wallpaperDark;
        }
    }
}
