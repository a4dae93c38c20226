/*
 * Shows a high-priority notification's body in place of a model item. One constructor copies info
 * type and subtype from a typed inner item, and the other uses -1 and 0 for an untyped one.
 * bindEntry prepares the notification once and caches its inline action, and bind, updateCollapsed
 * and onClick then draw from and act on that cached entry. getWrappedItem hands back the inner
 * item, so callers can peel the wrapper off and rebuild it instead of nesting.
 */
package dralalio.launcher.notification;

import android.app.Notification;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import unnamed.AppItem;
import unnamed.DropResolver;
import unnamed.ModelItem;
import unnamed.ModelTypedItem;
import unnamed.NotificationProvider;

public class ExpandableNotificationItem extends ModelTypedItem implements NotificationProvider {

    private NotificationItem2 entry;
    private ModelItem wrappedItem;
    private Notification.Action primaryAction;

    public ExpandableNotificationItem(AppComponents launcher, ModelItem inner, NotificationItem2 notification) {
        super(launcher, 4, -1, 0, inner.getModel());
        bindEntry(notification, inner);
    }

    public ExpandableNotificationItem(AppComponents launcher, ModelTypedItem inner, NotificationItem2 notification) {
        super(launcher, 4, inner.getInfoType(), inner.getSubType(), inner.getModel());
        bindEntry(notification, inner);
    }

    public ModelItem getWrappedItem() {
        return wrappedItem;
    }

    private void bindEntry(NotificationItem2 notification, ModelItem item) {
        // Wrapping a wrapper is refused, so a chain is only ever one level deep. Rewrapping must
        // unwrap through getWrappedItem first.
        if (item instanceof ExpandableNotificationItem) {
            throw new RuntimeException();
        }
        entry = notification;
        // Its header and content are prepared at wrap time. The inline action is cached
        // here, so later changes need a rewrap.
        notification.initHeader(true);
        notification.initContent();
        wrappedItem = item;
        // Sets the lowest bit of the inherited span field and leaves its other bits as they were.
        span |= 1;
        primaryAction = notification.getInlineAction();
    }

    @Override
    public NotificationItem2 getNotification() {
        return entry;
    }

    @Override
    public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        // The cast assumes the holder was built for a body layout. Any other holder type throws
        // ClassCastException here.
        DropResolver.BodyViewHolder body = (DropResolver.BodyViewHolder) holder;
        entry.bindBody(getModel(), body, primaryAction);
    }

    public void updateCollapsed(DropResolver.Holder holder) {
        DropResolver.BodyViewHolder body = (DropResolver.BodyViewHolder) holder;
        entry.bindSubtext(getModel(), body);
    }

    @Override
    public void onClick(DropResolver.Holder holder, View v) {
        switch (v.getId()) {
            case R.id.expand_button:
                // The session is started from the artwork view, so a holder without one makes the
                // expand button do nothing.
                if (holder.artwork != null) {
                    launcher.replyController.startSession(model, holder.artwork);
                }
                break;
            case R.id.action_1_text:
                // When the notification has no inline action, this button does nothing.
                if (primaryAction != null) {
                    launcher.replyController.startReply(model, v, entry, primaryAction);
                }
                break;
            default:
                // launchContent is tried only for promoted notifications. If either check fails
                // the click falls through to the inherited behavior, and a successful open is
                // logged only when the model is an AppItem.
                if (entry.isPromoted() && entry.launchContent()) {
                    if (model instanceof AppItem) {
                        launcher.analytics.logOpenAction(model, this);
                    }
                } else {
                    super.onClick(holder, v);
                }
                break;
        }
    }

    @Override
    public void onAction(int action, int direction) {
        // A swipe to the start dismisses first; the action runs only if dismissing fails.
        if (direction == ItemTouchHelper.START) {
            if (!entry.dismiss(false)) {
                launcher.viewModel.eventBus.setIntValue(action);
            }
        } else {
            launcher.viewModel.eventBus.setIntValue(action);
        }
    }
}
