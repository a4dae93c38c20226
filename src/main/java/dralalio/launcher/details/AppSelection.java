package dralalio.launcher.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.util.IntOneShotLiveData;
import dralalio.launcher.util.LauncherUtils;

import unnamed.AppItem;
import unnamed.HomeItem;
import unnamed.ItemClick;

/**
 * The app whose details popup (DetailsActivity) is open or about to open. Selecting an app posts
 * event 2; HomeActivity answers with show(activity), which starts the popup.
 */
public class AppSelection {

    /** Action codes the popup's rows send through AppEntry.actions. */
    public static final int ACTION_RENAME = 23;
    public static final int ACTION_EDIT_ICON = 24;

    private AppComponents launcher;
    private final MutableLiveData<Boolean> visibility = new MutableLiveData<>();
    private final MutableLiveData<Boolean> enabled = new MutableLiveData<>(true);
    private AppEntry entry;
    private boolean active;
    private boolean editing;

    public void init(AppComponents launcher) {
        this.launcher = launcher;
    }

    /** True while the popup is shown; false or null tells it to close. */
    public LiveData<Boolean> getVisibility() {
        return visibility;
    }

    /** Whether the home list may track touches: false while the popup is shown or an app is edited. */
    public LiveData<Boolean> getEnabled() {
        return enabled;
    }

    public AppEntry getEntry() {
        return entry;
    }

    /** Set once a home activity exists to show the popup from. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        updateEnabled();
    }

    /** Selects the app clicked in the list, then asks the home activity to show it (event 2). */
    public void show(ItemClick.Source source, HomeItem item, AppItem app) {
        View view = source != null ? source.getView() : null;
        int anchorY = 0;
        Bundle options = null;
        if (view != null) {
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            anchorY = pos[1] + view.getHeight() / 2;
            options = LauncherUtils.getActivityOptions(view);
        }
        entry = new AppEntry(launcher, app, anchorY, options);
        if (active) {
            launcher.viewModel.eventBus.setIntValue(2);
        }
    }

    /** Starts the popup for the selected app. */
    public void show(HomeActivity activity) {
        if (entry == null) {
            return;
        }
        visibility.setValue(true);
        updateEnabled();
        activity.startActivity(new Intent(activity, DetailsActivity.class), entry.options);
    }

    /**
     * Closes the popup and drops the selection; without animate the popup finishes at once
     * instead of through its transition.
     */
    public void close(boolean animate) {
        if (entry != null && !animate) {
            entry.transition = false;
        }
        entry = null;
        editing = false;
        visibility.setValue(false);
        updateEnabled();
    }

    private void updateEnabled() {
        boolean trackingAllowed = !LauncherUtils.isTrue(visibility.getValue()) && !editing;
        if (!Boolean.valueOf(trackingAllowed).equals(enabled.getValue())) {
            enabled.setValue(trackingAllowed);
        }
    }

    /** One selected app: its item, where it was clicked, and the popup's action rows. */
    public static class AppEntry {
        /** Action codes from the rows (23 rename, 24 edit icon); DetailsActivity handles them. */
        public final IntOneShotLiveData actions = new IntOneShotLiveData();

        private final AppItem item;
        private final int anchorY;
        private final Bundle options;
        private boolean transition;
        private final ActionAdapter adapter;

        AppEntry(AppComponents launcher, AppItem item, int anchorY, Bundle options) {
            this.item = item;
            this.anchorY = anchorY;
            this.options = options;
            this.transition = options != null;
            this.adapter = new ActionAdapter(launcher, this);
        }

        public AppItem getItem() {
            return item;
        }

        public RecyclerView.Adapter<?> getAdapter() {
            return adapter;
        }

        /** Screen y of the clicked row's centre; the popup is placed around it. */
        public int getAnchorY() {
            return anchorY;
        }

        /** Whether the popup opened with a launch animation and closes through it. */
        public boolean hasTransition() {
            return transition;
        }
    }

    /** The popup's rows: rename and edit icon. */
    private static class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.Holder> {
        private static final int[] ACTIONS = {ACTION_RENAME, ACTION_EDIT_ICON};

        private final AppComponents launcher;
        private final AppEntry entry;

        ActionAdapter(AppComponents launcher, AppEntry entry) {
            this.launcher = launcher;
            this.entry = entry;
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(View view) {
                super(view);
                text = view.findViewById(R.id.action_text);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_details_action, parent, false);
            Holder holder = new Holder(view);
            view.setOnClickListener(v -> onRowClicked(holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.text.setText(ACTIONS[position] == ACTION_RENAME ? R.string.app_options_rename : R.string.app_options_edit_icon);
        }

        @Override
        public int getItemCount() {
            return ACTIONS.length;
        }

        private void onRowClicked(Holder holder) {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int action = ACTIONS[position];
            // Analytics codes: 11 details_rename, 12 details_edit_icon.
            launcher.analytics.logDetailsAction(action == ACTION_RENAME ? 11 : 12);
            entry.actions.setIntValue(action);
        }
    }
}
