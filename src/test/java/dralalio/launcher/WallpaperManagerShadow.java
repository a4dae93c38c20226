package dralalio.launcher;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The host's wallpaper service: the stock shadow needs android.app.wallpaper.WallpaperDescription,
 * which the SDK 35 android-all lacks, so WallpaperManager could not be had. This one keeps the
 * wallpaper colours a test gives it (per FLAG_SYSTEM / FLAG_LOCK) and, as the platform does, tells
 * the registered colour listeners on their handlers when they change.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    private static final Map<Integer, WallpaperColors> colors = new HashMap<>();
    private static final Map<WallpaperManager.OnColorsChangedListener, Handler> listeners = new LinkedHashMap<>();

    /** The platform reports new colours for the wallpapers named by which. */
    public static void setWallpaperColors(WallpaperColors newColors, int which) {
        boolean changed = false;
        for (int flag : new int[] {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            if ((which & flag) != 0 && !Objects.equals(colors.put(flag, newColors), newColors)) {
                changed = true;
            }
        }
        if (changed) {
            for (Map.Entry<WallpaperManager.OnColorsChangedListener, Handler> listener : listeners.entrySet()) {
                listener.getValue().post(() -> listener.getKey().onColorsChanged(newColors, which));
            }
        }
    }

    @Implementation
    protected WallpaperColors getWallpaperColors(int which) {
        return colors.get(which);
    }

    @Implementation
    protected void addOnColorsChangedListener(WallpaperManager.OnColorsChangedListener listener, Handler handler) {
        listeners.put(listener, handler != null ? handler : new Handler(Looper.getMainLooper()));
    }

    @Implementation
    protected void removeOnColorsChangedListener(WallpaperManager.OnColorsChangedListener listener) {
        listeners.remove(listener);
    }

    /** A new emulated device: Robolectric resets only its own shadows, so LauncherTest calls this. */
    public static void reset() {
        colors.clear();
        listeners.clear();
    }
}
