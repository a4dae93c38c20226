/*
 * Connects screen, lifecycle and home-button events to the launcher's search and navigation state.
 * attach stores the components and the input method service, and most handlers do nothing unless
 * attached and marked visible. pauseSearch and resumeSearch turn background importing,
 * notification listening and the database off or on, with searchPaused keeping them paired. Home
 * input either opens a search or returns to the first section, and hides the keyboard.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.NotificationListener;
import dralalio.launcher.ui.HomeActivity;

public class SearchSessionController
{
    private InputMethodManager inputMethods;
    private long lastResumeTime;

    private LauncherBroadcastManager broadcastManager;
    private AppComponents core;

    private boolean attached = false, visible = false;

    public void attach(AppComponents components)
    {
        // A second attach keeps the first components until detach runs.
        if(attached) return;
        this.core = components;

        broadcastManager = core.broadcastManager;

        inputMethods = (InputMethodManager) core.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        attached = true;
    }

    /** The activity is gone: nothing is handled until attach runs again. */
    public void detach()
    {
        attached = false;
        inputMethods = null;
    }

    /** The screen turned off: an open popup closes and home is shown for the next unlock. */
    public void onScreenOff()
    {
        if(!attached || !visible) return;
        core.replyController.closeSession();
        core.navigator.showSection(0);
    }

    public void onScreenOn()
    {
        // The time is stamped only when attached and visible; getResumeTime returns it.
        recordResumeTime();
    }

    public void onUserPresent()
    {
        if(!attached || !visible) return;
        HomeScreen homeScreen = core.navigator.getHomeScreen();
        if(homeScreen != null) {
            homeScreen.onUserReturn();
        }
    }

    public void markVisible()
    {
        visible = true;
    }

    public void onStart() { }

    public void onStop()
    {
        if(!attached || !visible) return;
        onHomePressed(false);
    }

    public void onResume() { }

    // Paused until the first resumeSearch (AppStartup.completeSetup), which starts the clock.
    private boolean searchPaused = true;
    /**
     * Stamped at the end of every resumeSearch call; onHomeInput compares against it.
     */
    private long lastHideTime;

    public void onHomePressed(boolean alreadyInHome)
    {
        // Opens all apps in navigator mode 0 when home search failed or the press came while
        // already home.
        if(!tryHomeSearch(alreadyInHome) || alreadyInHome) {
            if(core.navigator.getMode() == 0) {
                core.scrollbar.openAllApps();
            }
        }
    }

    public boolean tryHomeSearch(boolean alreadyInHome)
    {
        // A drag on the scrollbar blocks home search.
        if(core.scrollbar.isDragging()) return false;

        // Closing an open reply session counts as handled unless already home; otherwise the
        // result is whether section 0 could be shown.
        if(core.replyController.closeSession() && !alreadyInHome) {
            return true;
        }
        return core.navigator.showSection(0);
    }

    public void onHomeInput(HomeActivity homeActivity, boolean isOngoing)
    {
        if(!attached || !visible) return;

        if(isOngoing)
        {
            // A failed home search falls back to section 5 when the HOME_SEARCH preference is on,
            // or to all apps otherwise.
            if(!tryHomeSearch(false)) {
                if(core.prefs.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)) {
                    core.navigator.showSection(5);
                } else {
                    core.scrollbar.openAllApps();
                }
            }
            return;
        }

        // Needs search running and more than 3000 ms since the last resumeSearch; e.g. input 2000
        // ms after a resume is ignored and 3500 ms after is acted on.
        if(!searchPaused && System.currentTimeMillis() > lastHideTime + 3000)
        {
            int state = core.navigator.getMode();
            // Only modes 0, 1 and 5 are reset.
            if(state == 0 || state == 1 || state == 5) {
                tryHomeSearch(true);
                core.viewModel.fireReset();
            }
        }

        // hide the soft keyboard
        IBinder windowToken = homeActivity.getWindowToken();
        if(windowToken != null) {
            inputMethods.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public void restoreSearch()
    {
        if(!attached || !visible) return;

        // Acts only while search runs; pauseSearch comes last, after the scrollbar and navigator
        // changes.
        if(!searchPaused) {
            core.scrollbar.openWidgets();
            core.scrollbar.openSearch();
            core.navigator.closeAll();
            pauseSearch();
        }
    }

    public void showAppsPage()
    {
        if(!attached || !visible) return;

        core.navigator.showSection(0);
    }

    public void pauseSearch()
    {
        // An early return when already paused keeps the shutdown from repeating.
        if(!attached || !visible || searchPaused) return;
        searchPaused = true;

        HomeScreen homeScreen = core.navigator.getHomeScreen();
        // Clearing the listener stops notifications reaching the tracker while paused.
        NotificationListener.setListener(null);
        if(homeScreen != null) {
            homeScreen.onHide();
        }
        core.shortcutLoader.save();
        core.importer.stop();
        core.importer.setHidden(true);
        core.launcherDb.setActive(false);
    }

    public void resumeSearch()
    {
        // The resume steps run once per pause, but the listener and lastHideTime below are updated
        // on every call.
        if(attached && visible && searchPaused) {
            searchPaused = false;
            core.replyController.closeSession();
            core.importer.start();
            core.launcherDb.setActive(true);
            // counterpart of homeScreen.onHide() in pauseSearch
            core.appList.addScreen(core.navigator.getHomeScreen());
            core.importer.setHidden(false);
            core.clearSettings();
        }

        // Set to the tracker only when attached and visible, otherwise cleared.
        NotificationListener.setListener(attached && visible ? core.notificationTracker : null);
        lastHideTime = System.currentTimeMillis();
    }

    public boolean handleItemClick(ItemClick.Source source, HomeItem item)
    {
        // Returns true only when the item's model is an AppItem and its details were shown; any
        // other item gives false.
        if(item instanceof ModelProvider)
        {
            LaunchableItem launchableItem = ((ModelProvider) item).getModel();
            if(launchableItem instanceof AppItem) {
                core.details.show(source, item, (AppItem) launchableItem);
                return true;
            }
        } else {
            boolean basicSource = source instanceof ItemClick.BasicSource;
        }
        return false;
    }

    public void refreshSettings()
    {
        if(!attached || !visible) return;

        // Reapplies home handling as if already home, then the most used limit preference, which
        // defaults to true.
        onHomePressed(true);
        core.iconLoader.setLimitMostUsedApps(core.prefs.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", true));
    }

    public void recordResumeTime()
    {
        if(!attached || !visible) return;
        lastResumeTime = System.currentTimeMillis();
    }

    public long getResumeTime()
    {
        // 0 until recordResumeTime first stamps a time.
        return lastResumeTime;
    }
}
