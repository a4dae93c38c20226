package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.NotificationItem;
import dralalio.launcher.notification.NotificationItem2;

/**
 * One notification of an app's popup list (view type 5), shown with its content and action
 * buttons. position is its index in the list NotificationTracker.buildItems returned.
 */
public class NotificationGroupItem extends NotificationItem implements OpenableItem {

    public static final int VIEW_TYPE = 5;

    private int position;

    public NotificationGroupItem(AppComponents launcher, NotificationItem2 item, boolean dismissible) {
        super(launcher, item, VIEW_TYPE, dismissible);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        info.bind((DropResolver.ContentViewHolder) holder, true);
    }

    @Override
    public String toString() {
        return "NotificationGroupItem{" + position + ", " + info + "}";
    }
}
