package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.core.AppComponents;

/**
 * Swipe handling of the popup rows. A row's span says which way it may go: bit 1 swipes to the
 * start, bit 2 to the end; the directions given here apply to every row. A swipe is handed to the
 * row's onAction(position, direction).
 */
public class ItemAdapter extends ItemTouchHelper.Callback {

    private final int dragDirs;
    private final int swipeDirs;
    private final SubActionPanel panel;

    public ItemAdapter(AppComponents core, int dragDirs, int swipeDirs, SubActionPanel panel) {
        this.dragDirs = dragDirs;
        this.swipeDirs = swipeDirs;
        this.panel = panel;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= panel.getItemCount()) {
            return 0;
        }
        int span = panel.getItem(position).getSpan();
        int swipe = swipeDirs;
        if ((span & 1) != 0) swipe |= ItemTouchHelper.START;
        if ((span & 2) != 0) swipe |= ItemTouchHelper.END;
        return makeMovementFlags(dragDirs, swipe);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // popup rows keep their order
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= panel.getItemCount()) {
            return;
        }
        HomeItem item = panel.getItem(position);
        item.onAction(position, direction);
        // A row that is still there (its dismiss failed) slides back in.
        if (position < panel.getItemCount() && panel.getItem(position) == item) {
            panel.notifyItemChanged(position);
        }
    }
}
