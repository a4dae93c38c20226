/*
 * Keeps the launcher's view of active notifications in a NotificationGroupMap and tracks which
 * notification belongs to an active media session. The map is updated from listener callbacks:
 * single posts and removals, plus a full resync in onListenerReset. Other code reads this state
 * through buildItems, findMatchingNotification, findGroupSummary and getGroup. wrapItem and
 * rewrapItem wrap a model item in an ExpandableNotificationItem when its group preview is high
 * priority. Preview changes are batched and handed to the navigator after a short delay. The class
 * also opens the listener and badge settings screens, stores the dots preference, snoozes
 * notifications and builds a debug dump.
 */
package dralalio.launcher.notification;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.BadgeUpdater;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.NotificationKey;
import dralalio.launcher.util.UniqueArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import unnamed.ErrorReporter;
import unnamed.HomeItem;
import unnamed.HomeScreen;
import unnamed.ModelItem;
import unnamed.ModelTypedItem;
import unnamed.NotificationGroupItem;

public class NotificationTracker implements NotificationListener.Callback, BadgeInfo.Listener {

    private final AppComponents launcher;
    private final NotificationGroupMap notificationMap;
    /**
     * The notification tied to a current media session, or null. It is set and cleared only by
     * updatePrimary and onSessionsChanged.
     */
    private NotificationItem2 primaryNotification;
    /**
     * The search session's resume time as last recorded by onListenerReset.
     */
    private long lastSyncTime;
    private final SharedPreferences prefs;
    /**
     * Keys whose preview changed since the last flush. onPreviewChanged relies on the add result
     * to tell whether a key is new to the batch.
     */
    private UniqueArrayList<NotificationKey> pendingKeys = new UniqueArrayList<>();
    /**
     * Starts as an immutable empty list and is replaced as a whole by onSessionsChanged, never
     * changed in place.
     */
    private List<MediaController> mediaControllers = Collections.emptyList();

    public NotificationTracker(AppComponents launcher) {
        this.launcher = launcher;
        this.notificationMap = new NotificationGroupMap(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(launcher.context);
    }

    public static void openListenerSettings(Context context) {
        ComponentName componentName = new ComponentName(context, NotificationListener.class);
        Bundle showFragmentArgs = new Bundle();
        // The component name goes both into a top-level extra and into the nested
        // show_fragment_args bundle under the same key.
        showFragmentArgs.putString(":settings:fragment_args_key", componentName.flattenToString());

        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                .putExtra(":settings:fragment_args_key", componentName.flattenToString())
                .putExtra(":settings:show_fragment_args", showFragmentArgs);
        // When no activity handles this action, an error is shown and reported instead of the
        // exception escaping.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            ErrorReporter.showSettingsError(context);
            ErrorReporter.report(anfe);
        }
    }

    public boolean isBadgingEnabled() {
        // Before Oreo, badging counts as always on. From Oreo on it reads the system
        // notification_badging setting, which defaults to on when unset.
        return !LauncherUtils.atLeastOreo || Settings.Secure.getInt(launcher.context.getContentResolver(),
                "notification_badging", 1) == 1;
    }

    /**
     * Open notification badge setting for the Launcher.
     */
    public static void openBadgeSettings(Context context) {
        Bundle showFragmentArgs = new Bundle();
        showFragmentArgs.putString(":settings:fragment_args_key", "notification_badging");

        Intent intent = new Intent("android.settings.NOTIFICATION_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                .putExtra(":settings:fragment_args_key", "notification_badging")
                .putExtra(":settings:show_fragment_args", showFragmentArgs);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            ErrorReporter.showSettingsError(context);
            ErrorReporter.report(anfe);
        }
    }

    public void requestRefresh() {
        // The refresh is only requested, by posting code 15 to the event bus.
        launcher.viewModel.eventBus.setIntValue(15);
    }

    public boolean isListenerEnabled() {
        // A live connection answers directly. Otherwise the system's enabled-listener list is
        // searched for this listener in either its full or short component form.
        if (NotificationListener.isConnected()) {
            return true;
        }
        Context context = launcher.context;
        String pkgList = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        ComponentName cn = new ComponentName(context, NotificationListener.class);
        return pkgList != null && (pkgList.contains(cn.flattenToString()) || pkgList.contains(cn.flattenToShortString()));
    }

    public boolean areDotsEnabled() {
        // Dots are on unless the preference was set to false.
        return prefs.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", true);
    }

    public void setDotsEnabled(boolean enabled) {
        prefs.edit().putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", enabled).apply();
    }


    private static void addItems(AppComponents launcher, List<HomeItem> itemList, List<NotificationItem2> notifications) {
        // With more than one notification, group summaries are left out; a single summary is
        // kept. Null and hidden items are always skipped. For example, [summary A, B] gives B, and
        // [summary A] gives A.
        boolean haveMultipleNotifications = notifications.size() > 1;
        List<HomeItem> candidateList = new ArrayList<>(notifications.size());
        for (NotificationItem2 item : notifications) {
            if (item != null && item.isShown() && (!haveMultipleNotifications || !item.mIsGroupHeader)) {
                candidateList.add(new NotificationGroupItem(launcher, item, false));
            }
        }
        itemList.addAll(candidateList);
    }

    public NotificationItem2 findMatchingNotification(NotificationItem2 newItem) {
        // Only notifications in the same key's group are compared. The first one that matches
        // accepts is returned, or null if none does.
        NotificationKey key = newItem.getWrapper();
        BadgeInfo group = notificationMap.get(key);
        if (group != null) {
            for (NotificationItem2 item : group.getNotifications()) {
                if (newItem.matches(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Splits the group into runs of consecutive notifications that share a non-null group key.
     * Each run goes through addItems, so summary filtering applies per run. For example, keys g,
     * g, null, h give runs [g, g], [null], [h].
     */
    public List<HomeItem> buildItems(NotificationKey key) {
        BadgeInfo group = notificationMap.get(key);
        List<NotificationItem2> candidateItems = new ArrayList<>();
        if (group == null) {
            return Collections.emptyList();
        }
        List<NotificationItem2> groupItems = group.getNotifications();
        if (groupItems.size() == 0) {
            return Collections.emptyList();
        }
        final List<HomeItem> itemList = new ArrayList<>();
        // If there's only a single notification, just show it.
        if (groupItems.size() == 1) {
            addItems(launcher, itemList, groupItems);
        } else {
            String candidateGroup = null;
            for (NotificationItem2 otherItem : groupItems) {
                String otherGroup = otherItem.getGroupKey();
                if (otherGroup != null && candidateGroup != null && candidateGroup.equals(otherGroup)) {
                    // Group match. Add this notification to the group.
                } else {
                    // Check for standalone or different group.
                    if (candidateItems.size() > 0) {
                        // The previous run is flushed before a new one starts, so the output keeps
                        // the group's order.
                        addItems(launcher, itemList, candidateItems);
                        candidateItems.clear();
                    }
                    candidateGroup = otherGroup;
                }
                candidateItems.add(otherItem);
            }
            if (candidateItems.size() > 0) {
                addItems(launcher, itemList, candidateItems);
                candidateItems.clear();
            }
        }
        // Positions are indices in the combined list, set after all runs are added. The cast holds
        // because addItems adds only NotificationGroupItem instances.
        for (int i = 0; i < itemList.size(); i++) {
            ((NotificationGroupItem) itemList.get(i)).setPosition(i);
        }
        return itemList;
    }

    private NotificationItem2 getGroupPreview(NotificationKey key) {
        if (key == null) {
            return null;
        }
        BadgeInfo group = notificationMap.get(key);
        // Preview of the key's group, or null when the key or the group is absent.
        return group == null ? null : group.getPreview();
    }

    public NotificationItem2 findGroupSummary(NotificationItem2 newItem) {
        // Returns the first summary of the same group, unless another non-summary one is in it.
        NotificationKey key = newItem.getWrapper();
        BadgeInfo group = notificationMap.get(key);
        if (group != null && group.getNotifications().size() != 1) {
            NotificationItem2 result = null;
            for (NotificationItem2 item : group.getNotifications()) {
                // Only consider notifications in the same group.
                if (newItem.getGroupKey().equals(item.getGroupKey())) {
                    if (item.mIsGroupHeader) {
                        // Only take the first summary.
                        if (result == null) {
                            result = item;
                        }
                    } else {
                        // Any non-summary member other than newItem makes the result null. For
                        // example, [summary S, newItem N] returns S, while [S, N, M] returns null.
                        if (!newItem.equals(item)) {
                            return null;
                        }
                    }
                }
            }
            return result;
        }
        return null;
    }

    @Override
    public void onListenerReady() {
        // Badge updates run only when a home screen exists. The reply session refresh and the full
        // resync run regardless.
        HomeScreen homeScreen = launcher.navigator.getHomeScreen();
        if (homeScreen != null) {
            BadgeUpdater badgeUpdater = homeScreen.badgeUpdater;
            badgeUpdater.update(2);
            badgeUpdater.update(3);
        }
        launcher.replyController.refreshSession();
        onListenerReset();
    }

    @Override
    public void onNotificationChanged(StatusBarNotification sbn, boolean post) {
        // With dots off, single changes are ignored. The map is emptied only through
        // onListenerReset.
        if (!areDotsEnabled()) {
            return;
        }
        NotificationKey key = NotificationKey.from(sbn);
        if (post) {
            NotificationItem2 info = new NotificationItem2(sbn, launcher);
            // Notifications with priority none never enter the map.
            if (info.isPriorityNone()) {
                return;
            }
            notificationMap.addEntry(info);
            // A posted item may replace the current primary media notification or become it.
            updatePrimary(info, true);
        } else {
            NotificationItem2 otherItem = null;
            BadgeInfo groupInfo = notificationMap.get(key);
            if (groupInfo != null) {
                // A removal is matched by key against the group's items. An unmatched removal
                // leaves the map unchanged but still notifies the reply controller.
                for (NotificationItem2 item : groupInfo.getNotifications()) {
                    if (item.matchesKey(sbn)) {
                        otherItem = item;
                        break;
                    }
                }
            }
            if (otherItem != null) {
                notificationMap.removeEntry(otherItem);
                updatePrimary(otherItem, false);
            }
        }
        launcher.replyController.onNotificationChanged(key);
    }

    @Override
    public void onPreviewChanged(NotificationKey key) {
        // Only the first key of a batch schedules the flush, so changes within the next 250 ms are
        // delivered together. A key already queued is not queued again.
        if (pendingKeys.add(key) && pendingKeys.size() == 1) {
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one.
            new Handler().postDelayed(() -> flushPendingKeys(), 250);
        }
    }

    private void flushPendingKeys() {
        // The navigator gets a copy, so clearing the queue afterwards does not empty the list it
        // received.
        UniqueArrayList<NotificationKey> keys = new UniqueArrayList<>(pendingKeys.size());
        keys.addAll(pendingKeys);
        launcher.navigator.submitKeys(keys);
        pendingKeys.clear();
    }

    private void clearNotifications() {
        // The reply session is refreshed only when something was actually removed.
        if (!notificationMap.isEmpty()) {
            notificationMap.clear();
            launcher.replyController.refreshSession();
        }
    }

    @Override
    public void onListenerReset() {
        if (!areDotsEnabled()) {
            clearNotifications();
            return;
        }
        NotificationListener listener = NotificationListener.getInstance();
        if (listener == null) {
            clearNotifications();
            return;
        }
        StatusBarNotification[] notifications;
        try {
            // A null array leaves the map untouched. A SecurityException returns silently, while
            // any other failure is reported.
            notifications = listener.getActiveNotifications();
            if (notifications == null) {
                return;
            }
        } catch (SecurityException e) {
            return;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return;
        }
        // One timestamp marks every notification seen in this pass, and items still holding
        // another timestamp afterwards are removed. For example, if the map holds A and B and the
        // system reports only A, A gets now while B keeps its older stamp and is removed.
        long now = System.currentTimeMillis();
        List<NotificationItem2> removeList = new ArrayList<>();
        for (int i = 0, l = notifications.length; i < l; i++) {
            StatusBarNotification sbn = notifications[i];

            NotificationKey key = NotificationKey.from(sbn);
            BadgeInfo groupInfo = notificationMap.get(key);
            boolean isFound = false;
            if (groupInfo != null) {
                for (NotificationItem2 item : groupInfo.getNotifications()) {
                    if (item.matchesKeyAndTime(sbn)) {
                        // A matched item counts as found only before Oreo, when it is silent, or
                        // when the listener does not hide its badge. Otherwise it keeps its old
                        // stamp and is replaced by a fresh item created below.
                        if (!LauncherUtils.atLeastOreo || item.isSilent() || !listener.shouldHideBadge(sbn)) {
                            isFound = true;
                            item.setTimestamp(now);
                        }
                        break;
                    }
                }
            }
            if (!isFound) {
                // New items are created with now, so they survive the removal pass.
                NotificationItem2 item = new NotificationItem2(sbn, launcher, now);
                if (!item.isPriorityNone()) {
                    notificationMap.addEntry(item);
                    updatePrimary(item, true);
                }
            }
        }
        boolean sinceLast = launcher.searchSession.getResumeTime() == lastSyncTime;
        if (!sinceLast) {
            lastSyncTime = launcher.searchSession.getResumeTime();
        }
        // Items are collected first and removed afterwards, because removeEntry can drop keys from
        // the map being iterated.
        for (NotificationKey key : notificationMap.keySet()) {
            BadgeInfo groupInfo = notificationMap.get(key);
            if (groupInfo != null) {
                for (NotificationItem2 item : groupInfo.getNotifications()) {
                    if (now != item.getTimestamp()) {
                        removeList.add(item);
                    }
                }
            }
        }
        for (NotificationItem2 item : removeList) {
            notificationMap.removeEntry(item);
            updatePrimary(item, false);
        }
        launcher.replyController.refreshSession();
    }

    public NotificationItem2 getPrimaryNotification() {
        return primaryNotification;
    }

    private void updatePrimary(NotificationItem2 newItem, boolean posted) {
        if (posted) {
            // Without active media sessions, a posted notification never becomes primary.
            if (mediaControllers.size() == 0)
                return;

            // A newer post matching the current primary replaces it without changing the home
            // screen's controller.
            if (primaryNotification != null && newItem.matches(primaryNotification)) {
                primaryNotification = newItem;
                return;
            }
            for (MediaController controller : mediaControllers) {
                // The first session whose package matches the notification's package makes it
                // primary and hands that controller to the home screen.
                if (Objects.equals(newItem.getWrapper().getPackageName(), controller.getPackageName())) {
                    primaryNotification = newItem;
                    launcher.navigator.getHomeScreen().setMediaController(controller);
                    return;
                }
            }
        } else if (primaryNotification != null && primaryNotification.matches(newItem)) {
            HomeScreen homeScreen = launcher.navigator.getHomeScreen();
            primaryNotification = null;
            if (mediaControllers.size() == 0) {
                homeScreen.setMediaController(null);
                return;
            }
            for (MediaController controller : mediaControllers) {
                // Each session's group is looked up by its package under the package tracker's
                // user.
                NotificationKey wrapper = new NotificationKey(controller.getPackageName(), launcher.packageTracker.getUser());
                BadgeInfo badgeInfo = notificationMap.get(wrapper);
                if (badgeInfo == null) {
                    continue;
                }
                for (NotificationItem2 otherItem : badgeInfo.getNotifications()) {
                    if (otherItem.isMedia()) {
                        primaryNotification = otherItem;
                        homeScreen.setMediaController(controller);
                        return;
                    }
                }
            }
            homeScreen.setMediaController(null);
        }
    }

    @Override
    public void onSessionsChanged(List<MediaController> activeControllers) {
        // Nothing to do when there were no sessions before and there are none now.
        if ((activeControllers == null || activeControllers.size() == 0) && mediaControllers.size() == 0) {
            return;
        }
        HomeScreen homeScreen = launcher.navigator.getHomeScreen();
        mediaControllers = activeControllers == null ? Collections.emptyList() : activeControllers;
        // The primary is recomputed from scratch against the new session list.
        primaryNotification = null;

        if (mediaControllers.size() == 0) {
            homeScreen.setMediaController(null);
            return;
        }
        // Same search as on primary removal: the first media notification in a session package's
        // group wins.
        for (MediaController controller : mediaControllers) {
            NotificationKey wrapper = new NotificationKey(controller.getPackageName(), launcher.packageTracker.getUser());
            BadgeInfo badgeInfo = notificationMap.get(wrapper);
            if (badgeInfo == null) {
                continue;
            }
            for (NotificationItem2 entry : badgeInfo.getNotifications()) {
                if (entry.isMedia()) {
                    primaryNotification = entry;
                    homeScreen.setMediaController(controller);
                    return;
                }
            }
        }
        homeScreen.setMediaController(null);
    }

    public ModelItem wrapItem(ModelItem item) {
        // Typed items go through rewrapItem, which also unwraps existing wrappers.
        if (item instanceof ModelTypedItem) {
            return rewrapItem((ModelTypedItem) item);
        }
        NotificationItem2 primary = getGroupPreview(item.getModel().getKey());
        // Untyped items are wrapped only when their group preview is high priority. Otherwise they
        // are returned unchanged.
        return primary != null && primary.isHighPriority() ? new ExpandableNotificationItem(launcher, item, primary) : item;
    }

    public ModelItem rewrapItem(ModelTypedItem item) {
        NotificationItem2 primary = getGroupPreview(item.getModel().getKey());
        // An existing wrapper is peeled back to its inner item first, so the result is never
        // nested and picks up the current preview.
        ModelItem inner = item instanceof ExpandableNotificationItem ? ((ExpandableNotificationItem) item).getWrappedItem() : item;

        if (primary != null && primary.isHighPriority()) {
            return inner instanceof ModelTypedItem ? new ExpandableNotificationItem(launcher, (ModelTypedItem) inner, primary) : new ExpandableNotificationItem(launcher, inner, primary);
        }
        // When the preview no longer qualifies, the bare inner item is returned, dropping any old
        // wrapper.
        return inner != item ? inner : item;
    }

    public BadgeInfo getGroup(NotificationKey key) {
        return notificationMap.get(key);
    }

    public void snooze(NotificationItem2 item) {
        NotificationListener notificationListener = NotificationListener.getInstance();
        // Snoozing needs a listener instance and Oreo or later. Otherwise the failure is reported
        // and shown to the user.
        if (notificationListener == null || !LauncherUtils.atLeastOreo) {
            ErrorReporter.report(new RuntimeException("notificationListener == null || !LauncherUtil.ATLEAST_OREO"));
            ErrorReporter.showSnoozeError(launcher.context);
        } else {
            // 900000 ms is 15 minutes.
            notificationListener.snooze(item.getKey(), 900000L);
            Toast.makeText(launcher.context, launcher.context.getText(R.string.notification_snoozed), Toast.LENGTH_LONG).show();
        }
    }

    public StringBuilder buildDebugLog() {
        NotificationListener notificationListener = NotificationListener.getInstance();
        StringBuilder writer = new StringBuilder();
        if (notificationListener == null) {
            // Without a listener instance, the log holds only an error message.
            return writer.append("Error - Make sure Niagara has notification access. Also, restarting your device could fix the bug");
        }
        StatusBarNotification[] notifications;
        try {
            notifications = notificationListener.getActiveNotifications();
        } catch (Exception e) {
            ErrorReporter.report(e);
            // A failure to read notifications returns the exception message as the whole log.
            return writer.append(e.getMessage());
        }
        writer.append("DISCLAIMER - THIS LOG COULD INCLUDE PERSONAL INFORMATION - " +
                "PLEASE CHECK THE LOG AND REMOVE DATA IF YOU DON'T WANT TO SEND THAT TO THE DEVELOPER.\n\n");
        // Each active notification is appended after the notice, and a null array leaves only the
        // notice.
        if (notifications != null) {
            for (StatusBarNotification notification : notifications) {
                NotificationHelper.dumpNotification(notification, writer, notificationListener);
            }
        }
        return writer;
    }
}
