/*
 * Renders the current home screen's rows in a RecyclerView, choosing a layout and holder class
 * from each row's view type. It keeps two lists: the live list the screen edits in place, which
 * drives counts and binding, and a snapshot of what the RecyclerView was last told, which every
 * notify call retakes and which setItems diffs against. Taps on a row or on its listed child views
 * go to the row's onClick with the view that was hit; a long press either starts a drag,
 * remembered in a weak reference for the touch helper, or is passed to the search session as an
 * item click.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.SwitchCaseException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home list's adapter. It shows the item list of the current screen (the same list object the
 * screen edits, which then reports each change here), binds rows through HomeItem.bind and passes
 * taps to HomeItem.onClick.
 */
public class DropResolver extends RecyclerView.Adapter<DropResolver.Holder> implements ItemAdapter.Rows {

    /** Payload of a media row update: rebind without the change animation. */
    public static final Object MEDIA_SLOT = new Object();

    // child views that take their own taps
    private static final int[] CLICKABLE_IDS = {R.id.clock, R.id.date, R.id.weather_button,
            R.id.action1, R.id.action2, R.id.action3, R.id.action_1_text, R.id.action_2_text,
            R.id.action_3_text, R.id.later_icon, R.id.expand_button};

    private final AppComponents launcher;
    /**
     * The live list shared with the screen; the screen changes it in place before calling a notify
     * method, so diffing it against itself would find nothing, hence the separate snapshot below.
     */
    private List<HomeItem> items = Collections.emptyList();
    // what the RecyclerView was last told, for diffing whole-list changes
    private List<HomeItem> shown = Collections.emptyList();
    /**
     * Weak so a recycled or discarded row can still be garbage-collected while this waits to be
     * read; readers must expect get() to return null.
     */
    private WeakReference<Holder> draggedItem;
    private RecyclerView recyclerView;

    public DropResolver(AppComponents launcher) {
        this.launcher = launcher;
    }

    /** A row: container is the whole row; title, icon and hint views exist only in some layouts. */
    public static class Holder extends RecyclerView.ViewHolder {
        public final View container;
        public TextView titleView;
        public ImageView iconView;
        public View artwork;
        public TextView hintText;

        /**
         * findViewById returns null when the row's layout has no view with that id, so these
         * fields may be null; artwork starts as the icon view and subclasses may point it
         * elsewhere.
         */
        public Holder(View itemView) {
            super(itemView);
            container = itemView;
            titleView = itemView.findViewById(R.id.row_title);
            iconView = itemView.findViewById(R.id.row_icon);
            hintText = itemView.findViewById(R.id.row_hint);
            artwork = iconView;
        }
    }

    public static class InfoHolder extends Holder {
        public final TextView infoText;

        public InfoHolder(View itemView) {
            super(itemView);
            infoText = itemView.findViewById(R.id.row_info);
        }
    }

    public static class ToggleHolder extends Holder {
        public final CheckBox checkBox;

        public ToggleHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.row_check);
        }
    }

    public static class ClockHolder extends Holder {
        public final TextView timeView, dateView;
        private final View weatherButton;
        private final TextView temperatureView, conditionView;
        public WeatherRepository.WeatherInfo currentForecast;

        public ClockHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.clock);
            dateView = itemView.findViewById(R.id.date);
            weatherButton = itemView.findViewById(R.id.weather_button);
            temperatureView = itemView.findViewById(R.id.weather_temperature);
            conditionView = itemView.findViewById(R.id.weather_condition);
        }

        /** Shows the reading, or hides the weather button when there is none. */
        public void setForecast(WeatherRepository.WeatherInfo forecast) {
            currentForecast = forecast;
            if (forecast == null) {
                weatherButton.setVisibility(View.GONE);
                return;
            }
            weatherButton.setVisibility(View.VISIBLE);
            // The unit suffix follows the reading's metric flag; only the first condition string
            // is shown, and a null or empty array hides the condition view so no old text stays
            // visible.
            temperatureView.setText(forecast.getTemperature() + (forecast.isMetric() ? "°C" : "°F"));
            String[] conditions = forecast.getConditions();
            boolean hasCondition = conditions != null && conditions.length > 0;
            conditionView.setVisibility(hasCondition ? View.VISIBLE : View.GONE);
            if (hasCondition) {
                conditionView.setText(conditions[0]);
            }
        }
    }

    public static class MediaViewHolder extends Holder {
        public final TextView subtitleView;
        /**
         * Hides Holder.artwork with a field of the narrower type; the constructor also sets the
         * inherited field, so code that only knows Holder reaches the same media artwork view.
         */
        public final ImageView artwork;
        public final ImageView[] controlViews;
        public final AnimatedVectorDrawableCompat playIcon, pauseIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);
            // This layout has its own title id, so the field Holder filled from row_title is
            // replaced.
            titleView = itemView.findViewById(R.id.media_title);
            subtitleView = itemView.findViewById(R.id.media_subtitle);
            artwork = itemView.findViewById(R.id.media_artwork);
            super.artwork = artwork;
            controlViews = new ImageView[]{itemView.findViewById(R.id.action1),
                    itemView.findViewById(R.id.action2), itemView.findViewById(R.id.action3)};
            playIcon = AnimatedVectorDrawableCompat.create(itemView.getContext(), R.drawable.avd_play_to_pause);
            pauseIcon = AnimatedVectorDrawableCompat.create(itemView.getContext(), R.drawable.avd_pause_to_play);
        }
    }

    public static class BodyViewHolder extends Holder {
        public final TextView timeView, contentTitleView, labelView, actionView, textView;
        public final View timeDivider, labelContainer;

        public BodyViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.body_time);
            timeDivider = itemView.findViewById(R.id.body_time_divider);
            contentTitleView = titleView;
            labelContainer = itemView.findViewById(R.id.body_label_container);
            labelView = itemView.findViewById(R.id.body_label);
            actionView = itemView.findViewById(R.id.action_1_text);
            textView = itemView.findViewById(R.id.body_text);
        }
    }

    public static class ContentViewHolder extends Holder {
        public final TextView timeView, subTextView, contentTitleView, textView;
        public final TextView actionOne, actionTwo, actionThree;
        public final ImageView smallIconView, largeIconView, pictureView;
        public final View timeDivider, subTextDivider, accentView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            // Replaces the titleView Holder found with this layout's own title view.
            titleView = itemView.findViewById(R.id.notification_title);
            timeView = itemView.findViewById(R.id.notification_time);
            timeDivider = itemView.findViewById(R.id.notification_time_divider);
            subTextView = itemView.findViewById(R.id.notification_sub_text);
            subTextDivider = itemView.findViewById(R.id.notification_sub_text_divider);
            contentTitleView = itemView.findViewById(R.id.notification_content_title);
            textView = itemView.findViewById(R.id.notification_text);
            smallIconView = itemView.findViewById(R.id.notification_small_icon);
            largeIconView = itemView.findViewById(R.id.notification_large_icon);
            pictureView = itemView.findViewById(R.id.notification_picture);
            accentView = itemView.findViewById(R.id.notification_accent);
            actionOne = itemView.findViewById(R.id.action_1_text);
            actionTwo = itemView.findViewById(R.id.action_2_text);
            actionThree = itemView.findViewById(R.id.action_3_text);
        }
    }

    /**
     * Shows another list. When it is the list already shown, only the changes found by comparing
     * with what was shown before are reported.
     */
    public void setItems(List<HomeItem> newItems) {
        // Captured before the fields change, so the callback compares the old snapshot with the
        // new one. Example: shown [A, B, C] and new [A, C, D] give a removal at position 1 and an
        // insertion at position 2; a row that isSameItem but not isSameContent is reported as
        // changed.
        final List<HomeItem> old = shown;
        items = newItems;
        // A copy, not the caller's list, so later in-place edits by the screen cannot change what
        // the next diff starts from.
        shown = new ArrayList<>(newItems);
        // The diff is computed on the calling thread before any update is dispatched, and its work
        // grows with both list sizes.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return shown.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                return old.get(oldPos).isSameItem(shown.get(newPos));
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                return old.get(oldPos).isSameContent(shown.get(newPos));
            }
        }).dispatchUpdatesTo(this);
    }

    /** Shows a list that has nothing in common with the previous one. */
    public void replaceItems(List<HomeItem> newItems) {
        items = newItems;
        shown = new ArrayList<>(newItems);
        // No positions are reported, so every row is rebound and no item animations run.
        notifyDataSetChanged();
    }

    public HomeItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Each notify method is called after the screen has already edited the live list; the snapshot
     * is retaken first so the next setItems diff starts from what the RecyclerView now shows.
     */
    public void notifyInserted(int position) {
        shown = new ArrayList<>(items);
        notifyItemInserted(position);
    }

    public void notifyChanged(int position) {
        shown = new ArrayList<>(items);
        notifyItemChanged(position);
    }

    public void notifyRemoved(int position) {
        shown = new ArrayList<>(items);
        notifyItemRemoved(position);
    }

    public void notifyMoved(int from, int to) {
        shown = new ArrayList<>(items);
        notifyItemMoved(from, to);
    }

    /** Rebinds one row with a payload (MEDIA_SLOT) instead of a full change. */
    public void setDropState(int position, Object payload) {
        // Unlike the other notify methods this keeps the snapshot, since the list itself has not
        // changed; RecyclerView hands the payload to the three-argument bind.
        notifyItemChanged(position, payload);
    }

    /** Position of the row showing this model item, or -1. */
    public int findPosition(LaunchableItem item) {
        // Linear scan over rows that implement ModelProvider; the first equal model wins. item
        // must not be null, as its equals is called.
        for (int i = 0; i < items.size(); i++) {
            HomeItem row = items.get(i);
            if (row instanceof ModelProvider && item.equals(((ModelProvider) row).getModel())) {
                return i;
            }
        }
        return -1;
    }

    /** The row last long-pressed for a drag; HomeRecyclerBinder hands it to the ItemTouchHelper. */
    public WeakReference<Holder> getDraggedItem() {
        return draggedItem;
    }

    public void scrollTo(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Cleared only when the same view detaches, so a late detach from an older RecyclerView
        // does not drop the current one.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen before the holder, so an unknown view type throws from layoutFor
        // and no holder is built.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutFor(viewType), parent, false);
        final Holder holder;
        // Types 2 to 6 and 16 get holders that look up their extra views; every other known type
        // (0, 1, 7, 8, 17, 19, 20, 21) uses the base Holder.
        switch (viewType) {
            case 2:
                holder = new ClockHolder(view);
                break;
            case 3:
                holder = new InfoHolder(view);
                break;
            case 4:
                holder = new BodyViewHolder(view);
                break;
            case 5:
                holder = new ContentViewHolder(view);
                break;
            case 6:
                holder = new MediaViewHolder(view);
                break;
            case 16:
                holder = new ToggleHolder(view);
                break;
            default:
                holder = new Holder(view);
        }
        // Only types 0, 16 and 17 (the row_app, row_toggle and row_plain layouts) get their icon
        // resized, and only when the layout has a row_icon view.
        if ((viewType == 0 || viewType == 16 || viewType == 17) && holder.iconView != null) {
            // the icon size setting
            launcher.iconEncoder.apply(holder.iconView);
        }
        // One listener serves the row and its tappable children and passes the view actually
        // tapped, so HomeItem.onClick can tell the clock from the date or one action button from
        // another.
        View.OnClickListener click = v -> onRowClicked(holder, v);
        view.setOnClickListener(click);
        for (int id : CLICKABLE_IDS) {
            View child = view.findViewById(id);
            if (child != null) {
                child.setOnClickListener(click);
            }
        }
        // a toggle row's checkbox toggles like the row
        if (holder instanceof ToggleHolder && ((ToggleHolder) holder).checkBox != null) {
            ((ToggleHolder) holder).checkBox.setOnClickListener(click);
        }
        // The returned value decides whether the long press is consumed; a consumed long press is
        // not followed by a click.
        view.setOnLongClickListener(v -> onRowLongClicked(holder));
        return holder;
    }

    /**
     * Types 1 and 7 share the padding row; any value not listed, such as 9 or 18, throws
     * SwitchCaseException.
     */
    private static int layoutFor(int viewType) {
        switch (viewType) {
            case 0:
                return R.layout.row_app;
            case 1:
            case 7:
                return R.layout.row_padding;
            case 2:
                return R.layout.row_clock;
            case 3:
                return R.layout.row_info;
            case 4:
                return R.layout.row_notification_body;
            case 5:
                return R.layout.row_notification_content;
            case 6:
                return R.layout.row_media;
            case 8:
                return R.layout.row_section;
            case 16:
                return R.layout.row_toggle;
            case 17:
                return R.layout.row_plain;
            case 19:
                return R.layout.row_divider;
            case 20:
                return R.layout.row_icon;
            case 21:
                return R.layout.row_hint;
            default:
                throw new SwitchCaseException(viewType);
        }
    }

    private void onRowClicked(Holder holder, View view) {
        // NO_POSITION while the row is being removed or before a pending layout places it; the
        // size check guards a tap that arrives after the screen shortened the live list but before
        // the RecyclerView caught up.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && position < items.size()) {
            items.get(position).onClick(holder, view);
        }
    }

    /**
     * In the reorder screen a long press starts dragging the row (menu action 0); elsewhere an
     * app row opens its details popup.
     */
    private boolean onRowLongClicked(Holder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= items.size()) {
            return false;
        }
        HomeItem item = items.get(position);
        // Rows that cannot be dragged on the current screen go to the search session as an item
        // click with this row's view as source, and its answer becomes the return value.
        if (!launcher.navigator.canDrag(item)) {
            return launcher.searchSession.handleItemClick(new ItemClick.BasicSource(holder.itemView), item);
        }
        // Stored before the event is posted, so whoever handles event 0 can already read this
        // holder.
        draggedItem = new WeakReference<>(holder);
        launcher.viewModel.eventBus.setIntValue(0);
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        items.get(position).bind(holder);
    }

    /**
     * RecyclerView calls this three-argument form for every bind, with an empty list for full
     * changes, so this override does all the binding and the two-argument one is reached only when
     * called directly; payload contents are never inspected.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        // every payload (MEDIA_SLOT) rebinds in place, without the change animation
        items.get(position).bind(holder);
    }
}
