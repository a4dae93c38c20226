/*
 * Tracks the notification popup for one launchable item at a time. A session holds the item, the
 * screen centre of the view it was opened from and its sub-action panel. Two LiveData flags tell
 * observers whether the popup is shown and whether it lists a dismissible notification.
 * startSession opens an item's notification list, startReply opens the popup as a reply or turns
 * the open one into a reply, and closeSession hides it. Draft text is remembered with its app
 * component and time, so a later reply to the same app within ten minutes can restore it.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.Objects;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.BadgeInfo;
import dralalio.launcher.notification.NotificationItem2;
import dralalio.launcher.util.ComponentUserKey;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.NotificationKey;
import timber.log.Timber;

public class ReplyController implements ConfigListener {
    private AppComponents core;

    /**
     * The popup-shown flag. isReplying reads it, so "replying" here means the popup is open in
     * either list or reply mode.
     */
    private final MutableLiveData<Boolean> visible = new MutableLiveData<>();
    /**
     * True while the session's list holds at least one dismissible notification; set by the
     * session on each list refresh.
     */
    private final MutableLiveData<Boolean> hasActive;

    /**
     * The live session, or null when the popup is closed; each successful start replaces it.
     */
    private ReplySession session;
    /**
     * The last non-empty draft, kept across sessions until it is cleared or dropped by begin.
     */
    private RememberedReply lastReply;

    public ReplyController() {
        visible.setValue(false);

        hasActive = new MutableLiveData<>();
        hasActive.setValue(false);
    }

    /**
     * Must be called before any session starts, since sessions, the scrollbar and analytics are
     * all reached through core.
     */
    public void setCore(AppComponents core) {
        this.core = core;
    }

    public MutableLiveData<Boolean> getVisible() {
        return visible;
    }

    public MutableLiveData<Boolean> getHasActive() {
        return hasActive;
    }

    /**
     * A flag that was never set, or was set to null, counts as not shown.
     */
    public boolean isReplying() {
        return visible.getValue() != null && visible.getValue();
    }

    public RememberedReply getLastReply() {
        return lastReply;
    }

    public ReplySession getSession() {
        return session;
    }

    /**
     * Works only while no popup is shown; otherwise it returns false and changes nothing. The
     * session is started first, which keys the panel and fills it. Popup items are loaded for app
     * items, and visible is set true last.
     */
    public boolean startSession(LaunchableItem item, View source) {
        if (!isReplying()) {
            session = new ReplySession(core, item, source);
            session.start();

            core.scrollbar.openSearch();

            if (item instanceof AppItem) {
                new LoadPopupItemsTask().execute(new LoadPopupItemsTask.Params(core, (AppItem) item));
            }

            visible.setValue(true);

            core.analytics.logAppOpen();

            return true;
        }

        return false;
    }

    /**
     * With no popup shown, this builds a session without start, so the panel is neither cleared
     * nor keyed. It then sets the pending action and returns true. With a popup already open, the
     * existing session becomes a reply and the method returns false. A null item with no popup
     * returns false and does nothing. begin refuses a second action, so an open reply keeps its
     * first action.
     */
    public boolean startReply(LaunchableItem item, View source, NotificationItem2 notification, Notification.Action action) {
        if (!isReplying()) {
            if (item != null) {
                session = new ReplySession(core, item, source);

                core.scrollbar.openSearch();

                if (item instanceof AppItem) {
                    new LoadPopupItemsTask().execute(new LoadPopupItemsTask.Params(core, (AppItem) item));
                }

                session.begin(notification, action);
                visible.setValue(true);

                return true;
            }
        } else if (session != null) {
            session.begin(notification, action);
            visible.setValue(true);
        }

        return false;
    }

    /**
     * Dropping the session makes later refresh and onItemDismissed calls do nothing; the remembered
     * draft is kept.
     */
    public boolean closeSession() {
        if (isReplying()) {
            Timber.i("close");

            visible.setValue(false);
            session = null;

            return true;
        }

        return false;
    }

    /**
     * Only non-empty text from a session on an AppItem is kept. It overwrites any earlier draft
     * and is stamped with the current wall-clock time.
     */
    public void rememberText(CharSequence text) {
        if (text != null && !text.toString().isEmpty() && session != null && session.item instanceof AppItem) {
            lastReply = new RememberedReply(((AppItem) session.item).getComponentKey(), System.currentTimeMillis(), text);
        }
    }

    public void clearLastReply() {
        lastReply = null;
    }

    /**
     * Only a change (post or removal) whose key matches the session item triggers a refresh,
     * which may close the popup when nothing is left to show.
     */
    public void onNotificationChanged(NotificationKey key) {
        // A closed session ignores every change.
        if (session != null) {
            if (Objects.equals(key, session.item.getKey())) {
                session.refresh();
            }
        }
    }

    public void refreshSession() {
        if (session != null) {
            session.refresh();
        }
    }

    /**
     * The position is passed through to the session's panel unchanged.
     */
    public void onItemDismissed(int position) {
        if (session != null) {
            session.subPanel.onItemDismissed(position);
        }
    }

    /**
     * A load result is used only while the popup is open in list mode, and only for the item the
     * session still shows. A result for an item whose session was replaced or closed is dropped.
     */
    public void onReplyResult(LoadPopupItemsTask.Result result) {
        if (isReplying() && session != null && session.getPendingAction() == null && result.params.item.equals(session.item)) {
            session.subPanel.setItems(result.items, result.extraItems);
        }
    }

    @Override
    public void onHeightChanged(HeightUtil size) {

    }

    /**
     * Pairs a notification with one of its actions; action is the only field that can be
     * reassigned.
     */
    public static class ReplyAction {
        public final NotificationItem2 notification;
        public Notification.Action action;

        public ReplyAction(NotificationItem2 n, Notification.Action a) {
            notification = n;
            action = a;
        }

        /**
         * Puts the same text into every free-form remote input and fires the action's intent. It
         * returns early when the action has no inputs or no intent. text must not be null. False
         * means the intent was cancelled: the app got nothing, and an error shows.
         */
        public boolean sendReply(AppComponents core, CharSequence text) {
            Bundle resultsBundle = new Bundle();

            PendingIntent actionIntent = action.actionIntent;
            RemoteInput[] inputs = action.getRemoteInputs();

            if (inputs == null || actionIntent == null) {
                return true;
            }

            for (RemoteInput remoteInput : inputs) {
                if (remoteInput.getAllowFreeFormInput()) {
                    // Each free-form input gets the same string. Inputs that do not allow free
                    // form get no value, but all inputs are still passed to addResultsToIntent.
                    resultsBundle.putString(remoteInput.getResultKey(), text.toString());
                }
            }
            Intent fillInIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            RemoteInput.addResultsToIntent(action.getRemoteInputs(), fillInIntent, resultsBundle);
            try {
                actionIntent.send(core.context, 0, fillInIntent);
            } catch (PendingIntent.CanceledException e) {
                Timber.i(e, "Unable to send remote input result");
                ErrorReporter.showError(core.context);
                return false;
            }

            // Only a send that reached the app is logged, under the notification's package name.
            core.analytics.logQuickReplySent(notification.getWrapper().getPackageName());
            return true;
        }
    }

    /**
     * source identifies the app component and user the draft was typed for; timestamp is
     * wall-clock milliseconds, used for the ten-minute age test in begin.
     */
    public static class RememberedReply {
        public final ComponentUserKey source;
        public final long timestamp;
        public final CharSequence text;

        public RememberedReply(ComponentUserKey key, long time, CharSequence t) {
            source = key;
            timestamp = time;
            text = t;
        }
    }

    /**
     * Holds the state of one popup. The item and the anchor position are fixed for its life. The
     * panel is made fresh for each session, and the pending action, once set, switches it from
     * list mode to reply mode.
     */
    public static class ReplySession {
        private final ReplyController controller;
        private final AppComponents core;
        private ReplyAction pendingAction;
        public final LaunchableItem item;
        public final int[] position;
        public final SubActionPanel subPanel;

        private ReplySession(AppComponents core, LaunchableItem item, View source) {
            this.core = core;
            // The controller is read from core.replyController, so core must already hold it before
            // a session is built.
            this.controller = core.replyController;
            this.item = item;

            // The anchor is the centre of the source view in screen coordinates. For example, a
            // view at (100, 400) sized 80 by 60 gives (140, 430). Odd sizes are truncated, so a
            // width of 81 adds 40.
            position = new int[2];
            source.getLocationOnScreen(position);
            position[0] += (int) (source.getWidth() / 2F);
            position[1] += (int) (source.getHeight() / 2F);

            subPanel = new SubActionPanel(core);
        }

        /**
         * Only app items clear the panel and key it by component before the first refresh.
         */
        private void start() {
            if (item instanceof AppItem) {
                subPanel.clear();
                subPanel.setKey(((AppItem) item).getComponentKey());
            }

            refresh();
        }

        /**
         * Only the first action is taken; a later call returns false and keeps it. For example, a
         * draft saved at 12:00:00 is dropped by a begin at 12:10:00, since an age of exactly ten
         * minutes already counts.
         */
        public boolean begin(NotificationItem2 notification, Notification.Action action) {
            if (pendingAction == null) {
                RememberedReply lastReply = controller.lastReply;
                // a remembered draft is dropped after ten minutes or when it belongs to another app
                if (lastReply != null && (System.currentTimeMillis() - lastReply.timestamp >= 10L * DateUtils.MINUTE_IN_MILLIS
                        || !(item instanceof AppItem) || !lastReply.source.equals(((AppItem) item).getComponentKey()))) {
                    controller.clearLastReply();
                }

                pendingAction = new ReplyAction(notification, action);
                refresh();

                return true;
            }

            return false;
        }

        public ReplyAction getPendingAction() {
            return pendingAction;
        }

        /**
         * In reply mode it shows the current version of the pending notification, and closes the
         * popup once that notification is gone. In list mode it rebuilds the items for the item's
         * key. An empty new list closes the popup only when the panel is already empty. Otherwise
         * the panel is set to the empty list and stays open until a later refresh finds both
         * empty.
         */
        private void refresh() {
            if (pendingAction != null) {
                NotificationItem2 notificationItem = core.notificationTracker.findMatchingNotification(pendingAction.notification);
                if (notificationItem != null) {
                    subPanel.setNotification(notificationItem);
                } else if (core.replyController.isReplying()) {
                    core.replyController.closeSession();
                }
            } else {
                List<HomeItem> items = core.notificationTracker.buildItems(item.getKey());
                if (items.isEmpty() && subPanel.isEmpty()) {
                    core.replyController.closeSession();
                } else {
                    subPanel.setItems(items);

                    // Only items that provide a notification are checked, and the first
                    // dismissible one settles the flag.
                    boolean hasActive = false;
                    for (HomeItem homeItem : items) {
                        if (homeItem instanceof NotificationProvider) {
                            if (((NotificationProvider) homeItem).getNotification().isDismissible()) {
                                hasActive = true;
                                break;
                            }
                        }
                    }

                    core.replyController.hasActive.setValue(hasActive);
                }
            }
        }

        /**
         * Dismisses every notification in the item's group; an item with no group does nothing.
         */
        public void markRead() {
            BadgeInfo badgeInfo = core.notificationTracker.getGroup(item.getKey());
            if (badgeInfo != null) {
                for (NotificationItem2 notification : badgeInfo.getNotifications()) {
                    notification.dismiss(false);
                }
            }
        }
    }
}
