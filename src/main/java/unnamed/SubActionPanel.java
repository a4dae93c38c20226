package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.NotificationItem2;
import dralalio.launcher.util.ComponentUserKey;

/**
 * Adapter of an app's popup: its notification rows first, then the rows loaded in the background
 * (shortcuts, then extra entries). Row views come from the home list adapter by view type.
 */
public class SubActionPanel extends RecyclerView.Adapter<DropResolver.Holder> implements ItemAdapter.Rows {

    private static final int[] CLICK_IDS = {R.id.action_1_text, R.id.action_2_text, R.id.action_3_text, R.id.later_icon};

    private final AppComponents core;
    private final List<HomeItem> notificationItems = new ArrayList<>();
    private final List<HomeItem> loadedItems = new ArrayList<>();
    private final List<HomeItem> items = new ArrayList<>();
    private ComponentUserKey key;

    public SubActionPanel(AppComponents core) {
        this.core = core;
    }

    /** Drops all rows and the app key. */
    public void clear() {
        key = null;
        notificationItems.clear();
        loadedItems.clear();
        publish();
    }

    /** The app whose shortcuts this popup shows; shortcut results only apply while it is set. */
    public void setKey(ComponentUserKey key) {
        this.key = key;
    }

    /** True while no background-loaded rows are held; notification rows do not count. */
    public boolean isEmpty() {
        return loadedItems.isEmpty();
    }

    /** Replaces the notification rows. */
    public void setItems(List<HomeItem> notifications) {
        notificationItems.clear();
        notificationItems.addAll(notifications);
        publish();
    }

    /** Replaces the background-loaded rows with the app's shortcuts and extra entries. */
    public void setItems(List<ShortcutItem> shortcuts, List<PopupEntry> extras) {
        if (key == null) {
            return;
        }
        loadedItems.clear();
        for (ShortcutItem shortcut : shortcuts) {
            loadedItems.add(new ReplyItemPrimary(core, shortcut));
        }
        for (PopupEntry entry : extras) {
            loadedItems.add(new ReplyItemSecondary(core, entry));
        }
        publish();
    }

    /** Reply mode: only the notification being answered is shown. */
    public void setNotification(NotificationItem2 notification) {
        notificationItems.clear();
        notificationItems.add(new NotificationGroupItem(core, notification, false));
        loadedItems.clear();
        publish();
    }

    /** The row at position was dismissed: it leaves the list at once. */
    public void onItemDismissed(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        HomeItem item = items.remove(position);
        if (!notificationItems.remove(item)) {
            loadedItems.remove(item);
        }
        notifyItemRemoved(position);
    }

    public HomeItem getItem(int position) {
        return items.get(position);
    }

    /** Rebuilds the shown list and animates the difference to the old one. */
    private void publish() {
        final List<HomeItem> old = new ArrayList<>(items);
        items.clear();
        items.addAll(notificationItems);
        items.addAll(loadedItems);
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override public int getOldListSize() {
                return old.size();
            }

            @Override public int getNewListSize() {
                return items.size();
            }

            @Override public boolean areItemsTheSame(int oldPos, int newPos) {
                HomeItem a = old.get(oldPos);
                HomeItem b = items.get(newPos);
                return a.getClass() == b.getClass() && a.isSameItem(b);
            }

            @Override public boolean areContentsTheSame(int oldPos, int newPos) {
                return old.get(oldPos).isSameContent(items.get(newPos));
            }
        }).dispatchUpdatesTo(this);
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override public DropResolver.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return core.navigator.getDropResolver().onCreateViewHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(@NonNull DropResolver.Holder holder, int position) {
        items.get(position).bind(holder);
        // Clicks go to this list's row, whatever the home list set on these views; a long press
        // does nothing here.
        View.OnClickListener listener = v -> onRowClick(holder, v);
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setOnLongClickListener(null);
        for (int id : CLICK_IDS) {
            View view = holder.itemView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    private void onRowClick(DropResolver.Holder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && position < items.size()) {
            items.get(position).onClick(holder, view);
        }
    }
}
