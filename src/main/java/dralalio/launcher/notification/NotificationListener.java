/*
 * Forwards notification and media session events from the system to a single static callback. The
 * service instance and its connected flag are held statically, and getInstance exposes the
 * instance only while the system has the service connected. Posted and removed notifications are
 * redispatched through a handler, and the delivery methods recheck the connection and the callback
 * when they run. Ranking lookups reuse one shared Ranking object.
 */
package dralalio.launcher.notification;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Collections;
import java.util.List;

/** Listens to all incoming notifications, bridging them to the launcher. */
public class NotificationListener extends NotificationListenerService
        implements MediaSessionManager.OnActiveSessionsChangedListener {

    /**
     * Set by onListenerConnected and cleared by onListenerDisconnected; getInstance and the
     * delivery methods gate on it.
     */
    public static boolean connected;
    /**
     * Set in the constructor, so it points at the latest created service even before it connects.
     */
    private static NotificationListener instance;

    /**
     * Static, so a callback registered before the service exists still receives events once the
     * service starts.
     */
    private static Callback listener;

    /**
     * Reused by every lookup, so a returned Ranking is overwritten by the next call.
     */
    private Ranking ranking = new Ranking();

    /**
     * Bound to the looper of the thread that constructs the service, which for Android services is
     * the main thread, so the redispatched callbacks run there.
     */
    private Handler handler = new Handler();

    private ComponentName componentName;

    private MediaSessionManager sessionManager;

    public NotificationListener() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        componentName = new ComponentName(getPackageName(), getClass().getName());
        sessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
        // getActiveSessions can throw a SecurityException without notification access; any
        // exception here is swallowed so service creation continues.
        try {
            if (sessionManager != null) {
                sessionManager.addOnActiveSessionsChangedListener(this, componentName);
                if (listener != null)
                    listener.onSessionsChanged(sessionManager.getActiveSessions(componentName));
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sessionManager != null) {
            sessionManager.removeOnActiveSessionsChangedListener(this);
        }
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        if (listener != null)
            listener.onSessionsChanged(controllers);
    }

    public static NotificationListener getInstance() {
        return connected ? instance : null;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setListener(Callback listener) {
        NotificationListener.listener = listener;
        // A new callback first gets a reset, then the current sessions if a service instance
        // exists. If that lookup fails, it gets an empty list instead.
        if (listener != null) {
            listener.onListenerReset();
            if (instance != null) {
                try {
                    listener.onSessionsChanged(instance.sessionManager.getActiveSessions(instance.componentName));
                } catch (Exception ignored) {
                    listener.onSessionsChanged(Collections.emptyList());
                }
            }
        }
    }

    public Ranking getRanking(StatusBarNotification notification) {
        // Unlike getImportance, this does not null-check the ranking map.
        if (getCurrentRanking().getRanking(notification.getKey(), ranking)) {
            return ranking;
        }
        return null;
    }

    public boolean shouldHideBadge(StatusBarNotification notification) {
        // True only when the key is ranked and its ranking disallows badges, so an unranked
        // notification keeps its badge.
        return getCurrentRanking().getRanking(notification.getKey(), ranking) && !ranking.canShowBadge();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        connected = true;
        // Deferred to the handler so the callback runs on its thread; connected is checked again
        // when the task runs.
        handler.post(NotificationListener::notifyListenerReady);
    }

    private static void notifyListenerReady() {
        if (connected && listener != null)
            listener.onListenerReady();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        connected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        super.onNotificationPosted(notification);
        if (notification == null) {
            return;
        }
        if (listener != null) {
            // The listener is checked now and again inside notifyPosted, since it may be replaced,
            // or the service disconnected, before the posted task runs.
            handler.post(() -> notifyPosted(notification));
        }
    }

    private static void notifyPosted(StatusBarNotification notification) {
        if (connected && listener != null)
            listener.onNotificationChanged(notification, true);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        super.onNotificationRemoved(notification);
        if (notification == null) {
            return;
        }
        if (listener != null) {
            handler.post(() -> notifyRemoved(notification));
        }
    }

    private static void notifyRemoved(StatusBarNotification notification) {
        if (connected && listener != null)
            listener.onNotificationChanged(notification, false);
    }

    public int getImportance(String key) {
        RankingMap currentRanking = getCurrentRanking();
        if (currentRanking != null && currentRanking.getRanking(key, ranking)) {
            return ranking.getImportance();
        }
        // Returned when no ranking map is available, or the key is not in it.
        return NotificationManager.IMPORTANCE_UNSPECIFIED;
    }

    public void snooze(String key, long until) {
        snoozeNotification(key, until);
    }

    /** Callback for notification changes. */
    public interface Callback {
        /**
         * Called through the handler after the system connects, and only if the service is still
         * connected then.
         */
        void onListenerReady();
        /**
         * Called synchronously from setListener each time a non-null callback is set.
         */
        void onListenerReset();
        /**
         * posted is true for a newly posted or updated notification and false for a removal.
         */
        void onNotificationChanged(StatusBarNotification notification, boolean posted);
        /**
         * Also receives an empty list when the session lookup in setListener fails.
         */
        void onSessionsChanged(List<MediaController> sessions);
    }
}
