/*
 * Listens for the system broadcasts the launcher reacts to and sends each one to the component it
 * concerns. init copies the needed components from AppComponents, drops any earlier registrations,
 * and registers two receivers plus the legacy shortcut controller; unregisterReceivers undoes all
 * three. Broadcasts reach dispatch, which switches on the action. It keeps two flags that turn the
 * screen off, screen on and user present sequence into calls on the search session.
 */
package unnamed;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.UserHandle;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.legacy_shortcuts.ShortcutsController;
import dralalio.launcher.services.AppReceiver;
import dralalio.launcher.util.Platform;
import timber.log.Timber;

public class LauncherBroadcastManager implements ReceiverDelegate {

    private Context context;
    private LauncherAppsCallback launcherApps;
    private ShortcutsController legacyShortcuts;
    private SearchSessionController searchSession;
    private AppListManager appList;

    /**
     * Both receivers are null while not registered, and unregisterReceivers uses that to know what
     * to undo.
     */
    private AppReceiver profileReceiver = null;

    private ShortcutReceiver shortcutReceiver = null;
    private boolean wasScreenOff = false;
    private boolean userLocked = true;
    private AppComponents launcher;

    public void init(AppComponents launcher) {
        this.launcher = launcher;

        searchSession = launcher.searchSession;
        context = launcher.context;
        launcherApps = launcher.launcherApps;

        legacyShortcuts = launcher.legacyShortcuts;
        appList = launcher.appList;

        // Unregistering first keeps a repeated init from adding a second registration for each
        // receiver. legacyShortcuts must be assigned above this call, or unregisterReceivers skips
        // it.
        unregisterReceivers();
        registerShortcutReceiver();
        registerUserReceiver();
    }

    private void onShortcutReceived(Intent intent) {
        Timber.i("onShortcutReceived");
        String shortcutAction = "dralalio.launcher.InstallShortcutReceiver.BROADCAST_FILTER_";
        if (!shortcutAction.equals(intent.getAction())) {
            return;
        }
    }

    @Override
    public void dispatch(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_WALLPAPER_CHANGED:
            case "com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED":
                // With NO_WALLPAPER_BROADCAST set, the wallpaper action is not registered and a
                // Muzei broadcast does not refresh either; otherwise both refresh the home grid.
                if (!Platform.NO_WALLPAPER_BROADCAST) {
                    launcher.homeGrid.refresh(true);
                }
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                Timber.i("ACTION_LOCALE_CHANGED");
                // Labels are reloaded for a new locale only once startup is ready.
                if (launcher.startup.getReady()) {
                    CacheReset.reset(launcher, 1);
                }
                break;
            case Intent.ACTION_HEADSET_PLUG:
                // Headset and Bluetooth A2DP changes go straight to the home screen's audio card
                // along with the whole intent.
                launcher.navigator.getHomeScreen().audioCard.onHeadsetStateChanged(intent);
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                launcher.navigator.getHomeScreen().audioCard.onBluetoothStateChanged(intent);
                break;
            case Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE:
            case Intent.ACTION_MANAGED_PROFILE_AVAILABLE:
            case Intent.ACTION_MANAGED_PROFILE_UNLOCKED:
                UserHandle user = intent.getParcelableExtra(Intent.EXTRA_USER);
                // A profile state broadcast without EXTRA_USER ends dispatch early.
                if (user == null) {
                    return;
                }
                boolean isManagedProfile = true;
                boolean isManagedProfileApi21 = Intent.ACTION_MANAGED_PROFILE_AVAILABLE.equals(action) ||
                        Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE.equals(action);
                if (isManagedProfileApi21) {
                    isManagedProfile = Intent.ACTION_MANAGED_PROFILE_AVAILABLE.equals(action);
                }
                boolean isManagedProfileApi16 =
                        Intent.ACTION_MANAGED_PROFILE_UNLOCKED.equals(action);
                break;
            // From the starting state (wasScreenOff false, userLocked true), SCREEN_OFF sets them
            // to true and false and calls onScreenOff. A following SCREEN_ON sees that pair and
            // calls onScreenOn, and USER_PRESENT then calls onUserPresent and restores false and
            // true. A USER_PRESENT in the starting state only clears userLocked, and a SCREEN_OFF
            // after it is ignored.
            case Intent.ACTION_SCREEN_ON:
                if (wasScreenOff && !userLocked) {
                    searchSession.onScreenOn();
                }
                break;
            case Intent.ACTION_USER_PRESENT:
                if (!userLocked) {
                    wasScreenOff = false;
                    userLocked = true;
                    searchSession.onUserPresent();
                } else {
                    userLocked = false;
                }
                break;
            case Intent.ACTION_SCREEN_OFF:
                if (userLocked) {
                    wasScreenOff = true;
                    userLocked = false;
                    searchSession.onScreenOff();
                }
                break;
            case Intent.ACTION_MANAGED_PROFILE_ADDED:
            case Intent.ACTION_MANAGED_PROFILE_REMOVED:
                // Adding or removing a managed profile refreshes the profile list first and only
                // then reloads the apps.
                launcher.packageTracker.refreshProfiles();
                AppReloader.reload(launcher);
        }
    }

    /**
     * Any action not added here never reaches dispatch. The platform checks must match the ones
     * in the switch.
     */
    private void registerUserReceiver() {
        // This manager is passed to AppReceiver as its ReceiverDelegate, and the delegate method
        // is dispatch above.
        profileReceiver = new AppReceiver(this);
        IntentFilter userFilter = new IntentFilter();
        userFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        userFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        userFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        userFilter.addAction("com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED");
        userFilter.addAction(Intent.ACTION_SCREEN_ON);
        userFilter.addAction(Intent.ACTION_USER_PRESENT);
        userFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (!Platform.NO_WALLPAPER_BROADCAST) {
            userFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        }
        userFilter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
        userFilter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
        if (Platform.PROFILE_STATE_BROADCASTS) {
            userFilter.addAction(
                    Intent.ACTION_MANAGED_PROFILE_AVAILABLE);
            userFilter.addAction(
                    Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE);
            userFilter.addAction(
                    Intent.ACTION_MANAGED_PROFILE_UNLOCKED);
        }
        // other apps send the Muzei action, which API 33+ only delivers to exported receivers
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(profileReceiver, userFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(profileReceiver, userFilter);
        }
    }

    private void registerShortcutReceiver() {
        shortcutReceiver = new ShortcutReceiver();
        IntentFilter shortcutFilter = new IntentFilter("dralalio.launcher.InstallShortcutReceiver.BROADCAST_FILTER_");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The shortcut action is also registered as exported on API 33 and later.
            context.registerReceiver(shortcutReceiver, shortcutFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(shortcutReceiver, shortcutFilter);
        }
        // The legacy shortcut controller is registered alongside the shortcut receiver and
        // unregistered in unregisterReceivers.
        legacyShortcuts.register();
    }

    public void unregisterReceivers() {
        if (profileReceiver != null) {
            // Each receiver is nulled after unregistering, so a second call does not unregister it
            // again.
            context.unregisterReceiver(profileReceiver);
            profileReceiver = null;
        }
        if (shortcutReceiver != null) {
            context.unregisterReceiver(shortcutReceiver);
            shortcutReceiver = null;
        }
        // null until init ran (release can come first)
        if (legacyShortcuts != null) {
            legacyShortcuts.unregister();
        }
    }

    /**
     * As an inner class, each instance holds its manager and forwards every broadcast to
     * onShortcutReceived.
     */
    class ShortcutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onShortcutReceived(intent);
        }
    }
}
