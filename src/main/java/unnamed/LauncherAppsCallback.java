/*
 * Connects the launcher to the platform LauncherApps service. initialize stores the shared
 * components and registers this object for package and shortcut callbacks, so it must run before
 * the other methods. Package events become lists of PackageUser, each a package name plus a user
 * serial. dispatchToDb hands these lists to background insert or remove tasks once startup is
 * ready. Their results come back through onInsertFinished and onRemoveFinished, which push the
 * changes into the app list and its listeners. Other methods wrap activity listing, launching, app
 * details and shortcut queries across the tracked users. Shortcut change callbacks are collected
 * for one second and then passed to the shortcut loader as one batch.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.widget.Toast;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.PackageUser;
import dralalio.launcher.util.SwitchCaseException;
import dralalio.launcher.util.UniqueArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import timber.log.Timber;

public class LauncherAppsCallback extends LauncherApps.Callback {
    private LauncherApps launcherApps;
    private Context context;
    private AppComponents launcher;
    private AppListManager appList;
    /**
     * Packages whose shortcuts changed since the last flush. The field is null when no flush is
     * scheduled.
     */
    private UniqueArrayList<PackageUser> pendingUpdates;
    /**
     * Makes the next onPackagesAvailable run a full reload instead of a per-package insert, and is
     * cleared by that call.
     */
    private boolean reloadPending;

    public void initialize(AppComponents launcher) {
        this.launcher = launcher;
        this.context = launcher.context;
        this.appList = launcher.appList;
        // The callback is registered only when the service is returned.
        this.launcherApps = (LauncherApps)context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps != null) {
            launcherApps.registerCallback(this);
        }
    }

    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    /**
     * Launches the component for the user stored in the key. Unlike startAppDetails, there is no
     * exception handling here.
     */
    public void startActivity(ComponentUserKey key, Rect toBounds, Bundle options) {
        launcherApps.startMainActivity(key.getComponentName(), key.getUserHandle(), toBounds, options);
    }

    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        return launcherApps.getActivityList(packageName, user);
    }

    /**
     * With one tracked user, the service's list is returned directly. Otherwise the per-user lists
     * are concatenated in getUsers order.
     */
    public List<LauncherActivityInfo> getAllActivities() {
        List<UserHandle> users = launcher.packageTracker.getUsers();
        if (users.size() == 1) {
            return launcherApps.getActivityList(null, users.get(0));
        } else {
            List<LauncherActivityInfo> result = new ArrayList<>();
            for (UserHandle user : users) {
                result.addAll(launcherApps.getActivityList(null, user));
            }
            return result;
        }
    }

    /**
     * Lists only the target package for the key's user, through launcher.launcherApps rather than
     * this class's field. Returns the first entry with an equal component, skipping null entries,
     * or null when none matches.
     */
    public LauncherActivityInfo getActivityInfo(ComponentUserKey key) {
        ComponentName target = key.getComponentName();
        List<LauncherActivityInfo> list = launcher.launcherApps.getActivityList(target.getPackageName(), key.getUserHandle());
        for (LauncherActivityInfo info : list) {
            if (info == null) {
                continue;
            }
            ComponentName cn = info.getComponentName();
            if (Objects.equals(cn, target)) {
                return info;
            }
        }
        return null;
    }

    private void dispatchPackage(PackageUser packageUser, int eventType) {
        dispatchToDb(Collections.singletonList(packageUser), eventType);
    }

    /**
     * Every package name is paired with the same serial, the one for the given user.
     */
    public void dispatchPackages(String[] packageNames, UserHandle user, int eventType) {
        long userSerial = launcher.packageTracker.getSerial(user);
        UniqueArrayList<PackageUser> packages = new UniqueArrayList<>();
        for (String packageName : packageNames) {
            packages.add(new PackageUser(packageName, userSerial));
        }
        dispatchToDb(packages, eventType);
    }

    // eventType: 1 inserts or updates the packages, 2 removes them
    public void dispatchToDb(List<PackageUser> packages, int eventType) {
        // Events that arrive before startup is ready are dropped, not queued. The eventType check
        // is reached only after this test.
        if (launcher.startup.getReady()) {
            switch (eventType) {
                case 1:
                    InsertToDbTask insertTask = new InsertToDbTask();
                    insertTask.execute(new InsertToDbTask.InsertParams(launcher, packages));
                    break;
                case 2:
                    RemoveFromDbTask removeTask = new RemoveFromDbTask();
                    removeTask.execute(new RemoveFromDbTask.RemoveParams(launcher, packages));
                    break;
                default:
                    throw new SwitchCaseException(eventType);
            }
        }
    }

    /**
     * Tells the requester first, then applies the changed and removed items, and finally starts a
     * whitelist update when the task asks for one.
     */
    public void onInsertFinished(InsertToDbTask.InsertResult result) {
        result.callback.onFinished();
        Timber.i("onInsertToDBFinished: insert %s remove: %s update: %s whitelistNeedsUpdate: %s",
                result.inserted, result.changed, result.removed, result.whitelistNeedsUpdate);
        onItemsChanged(result.changed);
        onItemsRemoved(result.removed);
        if (result.whitelistNeedsUpdate) {
            new WhitelistUpdateTask()
                    .execute(new WhitelistUpdateTask.WhitelistUpdateParams(launcher));
        }
    }

    public void onRemoveFinished(RemoveFromDbTask.RemoveResult result) {
        Timber.i("onRemoveFromDBFinished: %s", result);
        onItemsRemoved(result.items);
    }

    /**
     * Shortcut data is invalidated before listeners hear of the change, and the list is refreshed
     * before the changed items are applied. An empty list does nothing.
     */
    public void onItemsChanged(List<LaunchableItem> changed) {
        if (!changed.isEmpty()) {
            launcher.appShortcuts.invalidate(changed);
            for (AppListener appListener : appList.getListeners()) {
                if (appListener != null) {
                    appListener.onItemsChanged(changed);
                }
            }
            appList.refresh();
            appList.updateItems(changed);
        }
    }

    public void onItemsRemoved(List<LaunchableItem> removed) {
        if (!removed.isEmpty()) {
            appList.removeItems(removed);
        }
    }

    /**
     * Failures during unregistration are reported and swallowed.
     */
    public void unregister() {
        if (launcherApps != null) {
            try {
                launcherApps.unregisterCallback(this);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        Timber.i("onPackageAdded: " + packageName +
                " user: " + user + " isDefaultUser: " + user.equals(Process.myUserHandle()));
        dispatchPackage(new PackageUser(packageName, launcher.packageTracker.getSerial(user)),
                1);
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        Timber.i("onPackageChanged: %s", packageName);
        dispatchPackage(new PackageUser(packageName, launcher.packageTracker.getSerial(user)),
                1);
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        Timber.i("onPackageRemoved: %s", packageName);
        dispatchPackage(new PackageUser(packageName, launcher.packageTracker.getSerial(user)),
                2);
    }

    @Override
    public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        Timber.i("onPackagesAvailable: %s", Arrays.toString(packageNames));
        // A pending reload consumes this event for all packages and clears itself, so only the
        // first availability event after setReloadPending(true) reloads.
        if (reloadPending) {
            reloadPending = false;
            AppReloader.reload(launcher);
        } else {
            dispatchPackages(packageNames, user, 1);
        }
    }

    /**
     * Only logged: no records are removed.
     */
    @Override
    public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        Timber.i("onPackagesUnavailable: %s", Arrays.toString(packageNames));
    }

    @Override
    public void onPackagesSuspended(String[] packageNames, UserHandle user) {
        super.onPackagesSuspended(packageNames, user);
        Timber.i("onPackagesSuspended: %s", Arrays.toString(packageNames));
    }

    /**
     * Unsuspended packages go through the insert path again, while suspension itself is only
     * logged.
     */
    @Override
    public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
        super.onPackagesUnsuspended(packageNames, user);
        Timber.i("onPackagesUnsuspended");
        dispatchPackages(packageNames, user, 1);
    }

    /**
     * Any failure is logged and yields null.
     */
    public Drawable getShortcutIcon(ShortcutInfo shortcutInfo, int density) {
        try {
            return launcherApps.getShortcutIconDrawable(shortcutInfo, density);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * FLAG_GET_KEY_FIELDS_ONLY limits this all-user listing to key fields. The per-user and
     * per-package queries below fetch full details.
     */
    public List<ShortcutDetails> getAllShortcuts() {
        List<UserHandle> users = launcher.packageTracker.getUsers();
        if (users.size() == 1) {
            return queryShortcuts(LauncherApps.ShortcutQuery.FLAG_GET_DYNAMIC |
                    LauncherApps.ShortcutQuery.FLAG_GET_MANIFEST |
                    LauncherApps.ShortcutQuery.FLAG_GET_PINNED |
                    LauncherApps.ShortcutQuery.FLAG_GET_KEY_FIELDS_ONLY, null, null, null,
                    users.get(0));
        } else {
            List<ShortcutDetails> result = new ArrayList<>();
            for (UserHandle user : users) {
                result.addAll(queryShortcuts(LauncherApps.ShortcutQuery.FLAG_GET_DYNAMIC |
                        LauncherApps.ShortcutQuery.FLAG_GET_MANIFEST |
                        LauncherApps.ShortcutQuery.FLAG_GET_PINNED |
                        LauncherApps.ShortcutQuery.FLAG_GET_KEY_FIELDS_ONLY, null, null, null,
                        user));
            }
            return result;
        }
    }

    public List<ShortcutDetails> getShortcutsForUser(UserHandle user) {
        return queryShortcuts(LauncherApps.ShortcutQuery.FLAG_GET_DYNAMIC |
                LauncherApps.ShortcutQuery.FLAG_GET_MANIFEST |
                LauncherApps.ShortcutQuery.FLAG_GET_PINNED,
                null, null, null, user);
    }

    public List<ShortcutDetails> getShortcutsForPackage(String packageName, UserHandle user) {
        return queryShortcuts(LauncherApps.ShortcutQuery.FLAG_GET_DYNAMIC |
                        LauncherApps.ShortcutQuery.FLAG_GET_MANIFEST |
                        LauncherApps.ShortcutQuery.FLAG_GET_PINNED,
                packageName, null, null, user);
    }

    /**
     * The activity and id filters are set only together with a package name. Without a package,
     * componentName and shortcutFilter are ignored.
     */
    private List<ShortcutDetails> queryShortcuts(int queryFlags, String packageName,
                                                 ComponentName componentName,
                                                 List<String> shortcutFilter, UserHandle user) {
        List<ShortcutInfo> queried = null;
        if (LauncherUtils.SHORTCUTS_SUPPORTED) {
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
            query.setQueryFlags(queryFlags);
            if (packageName != null) {
                query.setPackage(packageName);
                query.setActivity(componentName);
                query.setShortcutIds(shortcutFilter);
            }
            // A SecurityException or IllegalStateException leaves queried null, which becomes an
            // empty list.
            try {
                queried = launcherApps.getShortcuts(query, user);
            } catch (SecurityException | IllegalStateException e) {
                // no access to shortcuts: treated as none
            }
            if (queried == null) {
                return Collections.emptyList();
            }
            List<ShortcutDetails> result = new ArrayList<>(queried.size());
            for (ShortcutInfo shortcutInfo : queried) {
                result.add(new ShortcutInfoWrapper(launcher, shortcutInfo, this));
            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns true when shortcuts are unsupported. A failing call is reported and gives false.
     */
    public boolean hasShortcutPermission() {
        if (LauncherUtils.SHORTCUTS_SUPPORTED) {
            try {
                return launcherApps.hasShortcutHostPermission();
            } catch (SecurityException | IllegalStateException e) {
                ErrorReporter.reportWithMessage("Failed to make shortcut manager call", e);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * A missing activity or denied access shows a short toast instead of throwing.
     */
    public void startAppDetails(ComponentUserKey item, Rect sourceBounds, Bundle opts) {
        try {
            launcherApps.startAppDetailsActivity(item.getComponentName(), item.getUserHandle(), sourceBounds, opts);
        } catch (SecurityException | ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false and shows the shared error message when the launch fails.
     */
    public boolean startShortcut(String packageName, String shortcutId, Rect sourceBounds,
                                 Bundle opts, UserHandle user) {
        try {
            launcherApps.startShortcut(packageName, shortcutId, sourceBounds, opts, user);
            return true;
        } catch (SecurityException | IllegalStateException | ActivityNotFoundException e) {
            ErrorReporter.showError(context);
            return false;
        }
    }

    @Override
    public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
        super.onShortcutsChanged(packageName, shortcuts, user);
        if (LauncherUtils.SHORTCUTS_SUPPORTED) {
            if (pendingUpdates == null) {
                pendingUpdates = new UniqueArrayList<>();
            }
            // the first pending package schedules one batched flush
            if (pendingUpdates.add(new PackageUser(packageName, launcher.packageTracker.getSerial(user)))) {
                // Only the add that makes the list one element long posts the flush. Packages
                // arriving within the next 1000 ms join the same batch, and a duplicate package
                // posts nothing.
                if (pendingUpdates.size() == 1) {
                    // A Handler created without arguments uses the calling thread's Looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flushPendingUpdates();
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Clearing the field after handing over the list means the next change starts a new list and a
     * new timer, rather than adding to the delivered one.
     */
    private void flushPendingUpdates() {
        launcher.shortcutLoader.onShortcutsChanged(pendingUpdates);
        pendingUpdates = null;
    }
}
