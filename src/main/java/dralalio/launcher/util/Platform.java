package dralalio.launcher.util;

import android.os.Build;

/**
 * Platform feature gates by SDK level.
 */
public class Platform {

    /** ACTION_WALLPAPER_CHANGED is deprecated from O_MR1, where wallpaper colour listeners take over. */
    public static final boolean NO_WALLPAPER_BROADCAST = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    /** Managed-profile available/unavailable/unlocked broadcasts exist from N. */
    public static final boolean PROFILE_STATE_BROADCASTS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    /** LauncherApps shortcut queries (per user) exist from N_MR1. */
    public static final boolean PER_USER_SHORTCUTS = LauncherUtils.SHORTCUTS_SUPPORTED;
    public static final boolean supportsNShortcuts = LauncherUtils.SHORTCUTS_SUPPORTED;
}
