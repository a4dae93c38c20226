package unnamed;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.settings.SettingsScreen;
import dralalio.launcher.util.LauncherDialogs;

/**
 * Colour and wallpaper manager: picks the home theme from the background and text colour modes
 * (automatic modes follow the wallpaper) and hands out the toolbar colours.
 */
public class HomeGrid {
    private static final String TAG = "HomeGrid";
    static final String KEY_TEXT_MODE = "dralalio.launcher.key.DARK_TEXT_MODE";
    static final String KEY_BACKGROUND_MODE = "dralalio.launcher.key.DARK_BACKGROUND_MODE";
    static final String KEY_BLACK_THEME = "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME";

    // Mode values of text_color_mode_value and background_color_mode_value
    public static final int MODE_AUTO = 0;
    public static final int MODE_LIGHT = 1;
    public static final int MODE_DARK = 2;

    protected AppComponents components;
    protected Context context;
    /** null where the platform offers no wallpaper service. */
    protected WallpaperManager wallpaperManager;

    /** Toolbar colours of most modes, and of the hidden-apps and count modes. */
    public ThemeColors primary;
    public ThemeColors secondary;

    private final MutableLiveData<ThemeColors> themeColors = new MutableLiveData<>();

    // What the wallpaper says, read by loadWallpaperColors; used by the automatic modes.
    protected boolean wallpaperDark;
    protected boolean wallpaperSupportsDarkText;
    private boolean wallpaperLoaded;

    private boolean darkBackground;
    private boolean darkText;
    private boolean useBlackAsDarkTheme;
    /** The theme last handed to an activity, 0 before any. */
    private int appliedThemeResId;

    public void init(AppComponents components) {
        this.components = components;
        this.context = components.context;
        try {
            wallpaperManager = WallpaperManager.getInstance(context);
        } catch (LinkageError | RuntimeException e) {
            Log.w(TAG, "no wallpaper service", e);
        }
        useBlackAsDarkTheme = components.prefs.getBoolean(KEY_BLACK_THEME, false);
        loadWallpaperColors();
        wallpaperLoaded = true;
        updateColors();
    }

    /** The base holds no listener; ModernHomeGrid stops its wallpaper-colour listener here. */
    public void release() {
    }

    /**
     * Reads the wallpaper. Without access to its colours the dark theme follows the system's night
     * mode and the text stays light.
     */
    protected void loadWallpaperColors() {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        wallpaperDark = night == Configuration.UI_MODE_NIGHT_YES;
        wallpaperSupportsDarkText = false;
    }

    public int getTextColorMode() {
        return components.prefs.getInt(KEY_TEXT_MODE, MODE_AUTO);
    }

    public int getBackgroundColorMode() {
        return components.prefs.getInt(KEY_BACKGROUND_MODE, MODE_AUTO);
    }

    public boolean hasDarkBackground() {
        return darkBackground;
    }

    public int getThemeResId() {
        appliedThemeResId = peekThemeResId();
        return appliedThemeResId;
    }

    public LiveData<ThemeColors> getThemeColors() {
        return themeColors;
    }

    /** Shows the given toolbar colours and tints the scrollbar icons with them. */
    public void apply(ThemeColors colors) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            themeColors.setValue(colors);
        } else {
            themeColors.postValue(colors);
        }
        if (components.scrollbar != null) {
            components.scrollbar.applyTheme(colors);
        }
    }

    /** Centres the wallpaper behind the home window. */
    public void setWindowToken(IBinder token) {
        if (token == null || wallpaperManager == null) return;
        try {
            wallpaperManager.setWallpaperOffsetSteps(0f, 0f);
            wallpaperManager.setWallpaperOffsets(token, 0.5f, 0.5f);
        } catch (RuntimeException e) {
            Log.w(TAG, "wallpaper offsets not set", e);
        }
    }

    /** Forgets the wallpaper colours, so the next refresh reads them again. */
    public void reset() {
        wallpaperLoaded = false;
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * Re-reads the wallpaper when forced or after reset. A change of theme is sent as a reload,
     * which recreates the home screen.
     */
    public void refresh(boolean force) {
        if (force || !wallpaperLoaded) {
            loadWallpaperColors();
            wallpaperLoaded = true;
        }
        updateColors();
        if (appliedThemeResId != 0 && appliedThemeResId != peekThemeResId()) {
            components.viewModel.fireReload();
        }
    }

    /** The text colour mode was changed in the settings. */
    public void applyTextColor() {
        updateColors();
    }

    /** The background colour mode was changed in the settings. */
    public void reloadColors() {
        updateColors();
    }

    public void setUseBlackAsDarkTheme(boolean useBlack) {
        useBlackAsDarkTheme = useBlack;
        updateColors();
    }

    public void applyBackgroundMode(Activity activity, SettingsScreen settings) {
        LauncherDialogs.showBackgroundColorDialog(components, this, activity, settings);
    }

    /** Position of value in the integer array, or -1. */
    public int indexOfValue(int value, int valuesRes) {
        int[] values = context.getResources().getIntArray(valuesRes);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return -1;
    }

    public int valueAt(int index, int valuesRes) {
        return context.getResources().getIntArray(valuesRes)[index];
    }

    /** The label of value, from the string array parallel to the value array. */
    public String getOptionLabel(int value, int labelsRes, int valuesRes) {
        int index = indexOfValue(value, valuesRes);
        if (index < 0) return null;
        return context.getResources().getStringArray(labelsRes)[index];
    }

    private int peekThemeResId() {
        if (darkBackground) {
            return darkText ? R.style.AppTheme_Dark_DarkText : R.style.AppTheme_Dark;
        }
        return darkText ? R.style.AppTheme_DarkText : R.style.AppTheme;
    }

    /** Works out the theme from the modes and the wallpaper, then the toolbar colours. */
    private void updateColors() {
        int backgroundMode = getBackgroundColorMode();
        darkBackground = backgroundMode == MODE_AUTO ? wallpaperDark : backgroundMode == MODE_DARK;
        int textMode = getTextColorMode();
        darkText = textMode == MODE_AUTO ? wallpaperSupportsDarkText : textMode == MODE_DARK;

        ThemeColors oldPrimary = primary, oldSecondary = secondary;
        int brand = ContextCompat.getColor(context, R.color.primary);
        if (darkBackground) {
            int background = useBlackAsDarkTheme ? Color.BLACK : 0xFF212121;
            primary = new ThemeColors(background, Color.WHITE, ContextCompat.getColor(context, R.color.accent), 0xB3FFFFFF);
            secondary = new ThemeColors(ContextCompat.getColor(context, R.color.primary_dark), Color.WHITE, Color.WHITE, Color.WHITE);
        } else {
            primary = new ThemeColors(Color.WHITE, 0xDE000000, brand, 0x8A000000);
            secondary = new ThemeColors(brand, Color.WHITE, Color.WHITE, Color.WHITE);
        }

        // The colours on show are swapped for their new version.
        ThemeColors shown = themeColors.getValue();
        if (shown != null) {
            if (shown.equals(oldPrimary) && !shown.equals(primary)) apply(primary);
            else if (shown.equals(oldSecondary) && !shown.equals(secondary)) apply(secondary);
        }
    }
}
