/*
 * A home-screen list item that wraps one notification and routes user input to it.
 * bindNotification prepares the notification's header and content and sets the span from its
 * dismissible flag. Clicks trigger notification actions, snooze the notification or open its
 * content, and the swipe action dismisses it and tells the reply controller. Hashing and identity
 * checks delegate to the wrapped notification.
 */
package dralalio.launcher.notification;

import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import java.util.Objects;

import unnamed.DropResolver;
import unnamed.HomeItem;
import unnamed.NotificationProvider;
import unnamed.OpenableItem;
import unnamed.ReplyController;

public abstract class NotificationItem extends HomeItem
        implements NotificationProvider {

    protected NotificationItem2 info;
    /**
     * Taken from the constructor; bindNotification sets the span from the notification's own
     * dismissible flag, not from this field.
     */
    protected final boolean dismissible;

    public NotificationItem(AppComponents launcher, NotificationItem2 item, int type, boolean dismissible) {
        super(launcher, type);
        this.dismissible = dismissible;
        bindNotification(item);
    }

    /**
     * Binds the notification shown by this item.
     */
    public void bindNotification(NotificationItem2 item) {
        // Can be called again to rebind, and hashCode follows the bound notification.
        this.info = item;
        item.initHeader(true);
        item.initContent();
        span = item.dismissible ? 3 : 0;
    }

    @Override
    public void onClick(DropResolver.Holder holder, View anchor) {
        switch (anchor.getId()) {
            // The three action text views map to action indices 0, 1 and 2.
            case R.id.action_1_text:
                info.performAction(0, null, anchor);
                break;
            case R.id.action_2_text:
                info.performAction(1, null, anchor);
                break;
            case R.id.action_3_text:
                info.performAction(2, null, anchor);
                break;
            case R.id.later_icon:
                launcher.notificationTracker.snooze(info);
                break;
            default:
                // An open is logged only when launching the content succeeded, the item is
                // openable and a reply session is active; the logged pair is the session's item
                // and this item.
                if (info.launchContent() && this instanceof OpenableItem) {
                    ReplyController.ReplySession session = launcher.replyController.getSession();
                    if (session != null)
                        launcher.analytics.logOpenAction(session.item, this);
                }
                break;
        }
    }

    @Override
    public void onAction(int position, int direction) {
        // The position is forwarded only when dismiss reports success.
        if (info.dismiss(false)) {
            launcher.replyController.onItemDismissed(position);
        }
    }

    @Override
    public NotificationItem2 getNotification() {
        return info;
    }

    @Override public int hashCode() {
        return Objects.hash(info);
    }

    @Override
    public boolean isSameItem(HomeItem other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NotificationItem)) {
            return false;
        }
        NotificationItem o = (NotificationItem) other;
        // matches decides identity, while isSameContent uses matchesNotification to decide whether
        // the shown content is unchanged.
        return info.matches(o.info);
    }

    @Override
    public boolean isSameContent(HomeItem other) {
        // The cast has no type check, so other must be a NotificationItem or a ClassCastException
        // is thrown.
        NotificationItem o = (NotificationItem) other;
        return info.matchesNotification(o.info);
    }
}
