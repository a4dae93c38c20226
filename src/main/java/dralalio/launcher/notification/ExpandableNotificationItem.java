package dralalio.launcher.notification;

import android.app.Notification;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import unnamed.AppItem;
import unnamed.DropResolver;
import unnamed.ModelItem;
import unnamed.ModelTypedItem;
import unnamed.NotificationProvider;

/**
 * Wraps a model item with its high-priority notification. The typed constructor keeps the inner
 * item's info and sub type; the other uses -1 and 0.
 */
public class ExpandableNotificationItem extends ModelTypedItem implements NotificationProvider {

    private NotificationItem2 entry;
    private ModelItem wrappedItem;
    private Notification.Action primaryAction;

    public ExpandableNotificationItem(AppComponents launcher, ModelItem inner, NotificationItem2 channel) {
        super(launcher, 4, -1, 0, inner.getModel());
        bindEntry(channel, inner);
    }

    public ExpandableNotificationItem(AppComponents launcher, ModelTypedItem inner, NotificationItem2 channel) {
        super(launcher, 4, inner.getInfoType(), inner.getSubType(), inner.getModel());
        bindEntry(channel, inner);
    }

    public ModelItem getWrappedItem() {
        return wrappedItem;
    }

    private void bindEntry(NotificationItem2 channel, ModelItem item2) {
        // Nesting is rejected; rewrapItem unwraps before wrapping again.
        if (item2 instanceof ExpandableNotificationItem) {
            throw new RuntimeException();
        }
        entry = channel;
        // The channel's header and content are prepared at wrap time. The inline action is cached
        // here, so later changes need a rewrap.
        channel.initHeader(true);
        channel.initContent();
        wrappedItem = item2;
        // Adds bit 1 to the inherited span without clearing the other bits.
        span |= 1;
        primaryAction = channel.getInlineAction();
    }

    @Override
    public NotificationItem2 getChannel() {
        return entry;
    }

    @Override
    public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        DropResolver.BodyViewHolder body = (DropResolver.BodyViewHolder) holder;
        entry.bindBody(getModel(), body, primaryAction);
    }

    public void updateCollapsed(DropResolver.Holder holder) {
        DropResolver.BodyViewHolder items = (DropResolver.BodyViewHolder) holder;
        entry.bindSubtext(getModel(), items);
    }

    @Override
    public void onClick(DropResolver.Holder holder, View v) {
        switch (v.getId()) {
            case R.id.expand_button:
                if (holder.artwork != null) {
                    launcher.replyController.startSession(model, holder.artwork);
                }
                break;
            case R.id.action_1_text:
                if (primaryAction != null) {
                    launcher.replyController.startReply(model, v, entry, primaryAction);
                }
                break;
            default:
                // A promoted notification whose content launches also goes to the startup flow for
                // app items. Anything else falls back to the default click.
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
    public void onAction(int action, int flags) {
        // With flags 16, dismissing comes first, and the action runs only if dismissing fails.
        if (flags == 16) {
            if (!entry.dismiss(false)) {
                launcher.viewModel.eventBus.setIntValue(action);
            }
        } else {
            launcher.viewModel.eventBus.setIntValue(action);
        }
    }
}
