/*
 * Context wrapper that supplies its own theme, cached resources and layout inflater on top of a
 * base context. The theme comes from the constructor or is built lazily on the first getTheme or
 * setTheme call. A built theme is a new theme from this context's resources, copied from the base
 * context's theme when one exists, with the style resource applied on top. Calls the wrapper does
 * not override go to the base context.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;

public class ThemeContextWrapper extends ContextWrapper {
    private int themeResId;
    private Resources.Theme theme;
    private LayoutInflater layoutInflater;
    private Resources appResources;
    private Configuration overrideConfiguration;

    /**
     * Starts with no base context, so methods that reach the base need one attached first.
     */
    public ThemeContextWrapper() {
        super(null);
    }

    public ThemeContextWrapper(Context base, int themeResId) {
        super(base);
        this.themeResId = themeResId;
    }

    public ThemeContextWrapper(Context base, Resources.Theme theme) {
        super(base);
        this.theme = theme;
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
    }

    @Override
    public Resources getResources() {
        return getAppResources();
    }

    private Resources getAppResources() {
        // Resolved once and cached, so later changes to the base context do not reach it.
        if (appResources == null) {
            if (overrideConfiguration == null) {
                appResources = super.getResources();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    appResources = createConfigurationContext(overrideConfiguration)
                            .getResources();
                }
            }
        }
        return appResources;
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void setTheme(int themeResId) {
        // A new id is applied on top of the existing theme rather than rebuilding it, so the
        // styles accumulate; the same id again does nothing.
        if (this.themeResId != themeResId) {
            this.themeResId = themeResId;
            updateTheme();
        }
    }

    public int getThemeResId() {
        return themeResId;
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme != null) {
            return theme;
        }
        // Without a style id, the AppCompat light theme is used as the default.
        if (themeResId == 0) {
            themeResId = androidx.appcompat.R.style.Theme_AppCompat_Light;
        }
        updateTheme();
        return theme;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Created once by cloning the base context's inflater onto this wrapper, so inflated
            // views use this context's theme and resources.
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(getBaseContext())
                        .cloneInContext(this);
            }
            return layoutInflater;
        }
        return getBaseContext().getSystemService(name);
    }

    /**
     * Hook for subclasses. first is true when the theme was just created. The default ignores it
     * and forces the style's attributes over existing values.
     */
    protected void applyThemeStyle(Resources.Theme theme, int themeResId, boolean first) {
        theme.applyStyle(themeResId, true);
    }

    private void updateTheme() {
        // Only a theme that does not exist yet is built and seeded from the base theme, so the
        // style below overrides only the attributes it defines.
        final boolean newTheme = (theme == null);
        if (newTheme) {
            theme = getResources()
                    .newTheme();
            Resources.Theme baseTheme = getBaseContext()
                    .getTheme();
            if (baseTheme != null) {
                theme.setTo(baseTheme);
            }
        }
        applyThemeStyle(theme, themeResId, newTheme);
    }
}
