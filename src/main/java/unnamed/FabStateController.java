/*
 * Holds the toolbar and floating action button state as LiveData for the UI to observe. setMode
 * maps a screen mode to a title, action visibility, FAB visibility and toolbar colors. setFabMode
 * picks the FAB icon. Both use updateFabShown and updateToolbarVisible, which write only on
 * change. init must run before setMode or bindFab, because they use the context, host and icons it
 * sets; bindFab styles those icons to the given size and reapplies the current FAB mode.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import android.content.Context;
import android.graphics.drawable.Drawable;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabStateController
{
    // cached and reused icons
    private Drawable googleIcon, searchIcon;

    private Context context;
    private AppComponents host;

    // UI state
    private int mode = -1;
    /**
     * iconSize stays 0 until bindFab sets it; fabMode 1 hides the FAB.
     */
    private int iconSize, fabMode = 1;
    private boolean selecting = false, showApps;
    private boolean enabled = true;

    public final MutableLiveData<CharSequence> title = new MutableLiveData<>();

    public final MutableLiveData<Boolean> actionVisible = new MutableLiveData<>();

    public final MutableLiveData<Boolean> toolbarSearch = new MutableLiveData<>();

    public final MutableLiveData<Boolean> showFab = new MutableLiveData<>();

    // whether the top bar should be shown or not
    public final MutableLiveData<Boolean> toolbarVisible = new MutableLiveData<>();

    // FAB display properties
    public final MutableLiveData<Boolean> fabShown = new MutableLiveData<>();
    public final MutableLiveData<Drawable> fabIcon = new MutableLiveData<>();

    public void init(AppComponents components)
    {
        this.host = components;
        this.context = host.context;

        googleIcon = context.getDrawable(R.drawable.ic_google);
        searchIcon = context.getDrawable(R.drawable.ic_search_white_24dp);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public MutableLiveData<Boolean> getShowFab()
    {
        return showFab;
    }

    public void setMode(int newMode)
    {
        // A repeated call with the same mode does nothing, so title and visibility are not reset.
        if(mode == newMode) return;
        // mode is stored before the switch because updateTitle reads it for modes 5 and 6.
        mode = newMode;

        boolean fabWasShown = LauncherUtils.isTrue(showFab.getValue());
        // showFabNow defaults to true, so modes 1, 2, 7 and 8 show the FAB.
        boolean showFabNow = true, showAction;

        // compute initial state according to new mode
        switch(newMode)
        {
            case 0:
                showApps = true;
                showAction = LauncherUtils.isTrue(actionVisible.getValue());
                // Mode 0 keeps whatever action and FAB visibility were already set.
                showFabNow = fabWasShown;
                break;
            case 1:
                title.setValue(context.getText(R.string.category_all_apps));
                showApps = true;
                showAction = false;
                break;
            case 2:
                title.setValue("");
                showApps = true;
                showAction = true;
                break;
            case 3:
                title.setValue(context.getText(R.string.category_blacklist));
                showApps = false;
                showFabNow = false;
                showAction = true;
                break;
            case 4:
                title.setValue(host.context.getText(R.string.move_favorites_toolbar));
                showApps = true;
                showFabNow = false;
                showAction = true;
                break;
            case 5:
                updateTitle();
                showApps = true;
                showFabNow = false;
                showAction = false;
                break;
            case 6:
                updateTitle();
                showApps = false;
                showFabNow = false;
                showAction = true;
                break;
            case 7:
                title.setValue(context.getText(R.string.app_options_edit_icon));
                showApps = true;
                showAction = false;
                break;
            case 8:
                title.setValue("");
                showApps = true;
                showAction = false;
                break;
            default:
                throw new SwitchCaseException(newMode);
        }

        // showFab is only updated when showFabNow differs from fabWasShown, or when showFab.getValue()
        // returns null.
        if(showFab.getValue() == null || showFabNow != fabWasShown) showFab.setValue(showFabNow);
        actionVisible.setValue(showAction);
        toolbarSearch.setValue(false);
        // Applies the colors chosen for the new mode to the home grid.
        host.homeGrid.apply(resolveToolbarButton(newMode));
        updateToolbarVisible();
    }

    public ThemeColors resolveToolbarButton(int mode)
    {
        HomeGrid buttons = host.homeGrid;
        // -1, the unset mode, uses the primary colors.
        if(mode == -1) return buttons.primary;
        switch(mode)
        {
            case 3:
            case 6:
                return buttons.secondary;
            // Mode 5 takes its colors from the context theme instead of the grid.
            case 5:
                return ThemeColors.fromContext(context);
            default:
                return buttons.primary;
        }
    }

    public void setSelecting(boolean selecting)
    {
        // Skips when unchanged; the FAB is hidden while selecting.
        if(this.selecting == selecting) return;
        this.selecting = selecting;
        updateFabShown();
    }

    public void updateTitle()
    {
        String s = "";
        // Mode 6 shows the bare count, e.g. "3"; mode 5 shows a fixed string at 0 and otherwise
        // the plural resource formatted with the count.
        int selectionCount = host.navigator.getSelectionCount();
        switch(mode)
        {
            case 6:
                s = String.valueOf(selectionCount);
                break;
            case 5:
                s = (selectionCount == 0) ? context.getString(R.string.add_favorites_toolbar_nothing_selected) :
                    context.getResources().getQuantityString(R.plurals.add_favorites_toolbar, selectionCount, selectionCount);
                break;
            default:
                // Any other mode throws, so this may only be called in mode 5 or 6.
                throw new SwitchCaseException(mode);
        }
        title.setValue(s);
    }

    public void refreshFab()
    {
        // Forces the current mode through setFabMode so the icon is rebuilt, e.g. after bindFab
        // changes iconSize.
        setFabMode(fabMode, true);
    }

    public void setFabModeQuietly(int newMode)
    {
        // Without force, nothing happens unless the FAB mode actually changes.
        setFabMode(newMode, false);
    }

    public void setFabMode(int newFabMode, boolean force)
    {
        if(fabMode == newFabMode && !force) return;
        fabMode = newFabMode;
        int vector;
        // Modes 2, 3 and 4 build a vector styled at iconSize; 5 and 6 reuse the icons styled in
        // bindFab; any other mode keeps the previous icon.
        switch(newFabMode)
        {
            case 4:
                vector = R.drawable.ic_add_white_24dp;
                break;
            case 2:
                vector = R.drawable.ic_check_black_24dp;
                break;
            case 3:
                vector = R.drawable.ic_outline_visibility_off_24px;
                break;
            case 5:
                fabIcon.setValue(searchIcon);
                updateFabShown();
                return;
            case 6:
                fabIcon.setValue(googleIcon);
                updateFabShown();
                return;
            default:
                vector = -1;
                break;
        }
        if(vector != -1)
        {
            fabIcon.setValue(LauncherUtils.styleDrawable(ColorUtils.getDrawable(host.context, vector), iconSize));
        }
        updateFabShown();
    }

    private void updateToolbarVisible()
    {
        // The toolbar hides only in mode 0; a null stored value counts as false, so the first call
        // writes true for any other mode.
        boolean newToolbarVisible = mode != 0;
        if(newToolbarVisible != LauncherUtils.isTrue(toolbarVisible.getValue()))
        {
            toolbarVisible.setValue(newToolbarVisible);
        }
    }

    private void updateFabShown()
    {
        // E.g. fabMode 4 with no selection shows the FAB and starting a selection hides it; a null
        // stored value forces the first write.
        boolean fabShownNow = !selecting && fabMode != 1;
        if(fabShown.getValue() == null || fabShownNow != fabShown.getValue())
        {
            fabShown.setValue(fabShownNow);
        }
    }

    public void bindFab(FloatingActionButton fab, int iconSize, int tint)
    {
        // iconSize is stored and both icons restyled before refreshFab reapplies the mode, so the
        // rebuilt icon uses the new size.
        LauncherUtils.styleFab(tint, fab);
        // Replaces the cached icons with styled ones, so bindFab must come after init loads them.
        googleIcon = LauncherUtils.styleDrawable(googleIcon, iconSize);
        searchIcon = LauncherUtils.styleDrawable(searchIcon, iconSize);
        this.iconSize = iconSize;

        refreshFab();
    }
}
