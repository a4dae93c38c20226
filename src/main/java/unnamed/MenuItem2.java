/*
 * Menu row for one of three launcher actions (settings, wallpaper, hidden apps), each with its own
 * title and tinted icon from static lookups. The row belongs to the scrollbar's settings section,
 * and a click posts an event or opens a section and logs an analytics event.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

public class MenuItem2 extends TitledIconItem {
    private final int action;
    public MenuItem2(AppComponents launcher, int action) {
        // View type 3, as InfoItem uses, so the holder is an InfoHolder; an action outside 1 to 3
        // throws in titleFor before the field is set.
        super(launcher, 3, titleFor(launcher.context, action),
                iconFor(launcher.context, action));
        this.action = action;
    }

    @Override public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        // Menu rows never show info text, so the view is hidden in case the holder was last bound
        // to an InfoItem that showed it.
        LauncherUtils.setVisible(((DropResolver.InfoHolder) holder).infoText, false);
    }

    @Override public ScrollManager.Section getScrollbarState() {
        // Ties the row to the scrollbar's settings section, so during a drag it stays visible only
        // while that section is current.
        return launcher.scrollbar.settingsSection;
    }

    @Override public void onClick(DropResolver.Holder holder, View view) {
        super.onClick(holder, view);
        // Action 1 posts event 1, action 2 posts event 17 and action 3 shows navigator section 2;
        // each then logs its own analytics name.
        switch (action) {
            case 1:
                launcher.viewModel.eventBus.setIntValue(1);
                launcher.analytics.logEvent("menu_open_settings");
                break;
            case 2:
                launcher.viewModel.eventBus.setIntValue(17);
                launcher.analytics.logEvent("menu_open_wallpaper");
                break;
            case 3:
                launcher.navigator.showSection(2);
                launcher.analytics.logEvent("menu_open_hidden_apps");
                break;
            default:
                // Reachable only if action is outside 1 to 3, which the constructor already
                // rejects.
                throw new SwitchCaseException(action);
        }
    }

    /**
     * Maps 1, 2 and 3 to the settings, wallpaper and hidden-apps strings; other values throw.
     */
    protected static CharSequence titleFor(Context c, int action) {
        int resId;
        switch (action) {
            case 1: resId = R.string.pref_title; break;
            case 2: resId = R.string.wallpaper_button_text; break;
            case 3: resId = R.string.category_blacklist; break;
            default:
                throw new SwitchCaseException(action);
        }
        return c.getResources().getString(resId);
    }

    /**
     * Same three actions as titleFor, mapped to icons tinted through ColorUtils.
     */
    protected static Drawable iconFor(Context c, int action) {
        int resId;
        switch (action) {
            case 1: resId = R.drawable.ic_outline_settings_24px; break;
            case 2: resId = R.drawable.ic_wallpaper_white_24dp; break;
            case 3: resId = R.drawable.ic_outline_visibility_off_24px; break;
            default:
                throw new SwitchCaseException(action);
        }
        return ColorUtils.getTintedDrawable(c, resId);
    }
}
