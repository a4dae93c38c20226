package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.core.AppComponents;

/**
 * Swipe handling of the popup rows and of the home list. A row's span says which way it may go:
 * bit 1 swipes to the start, bit 2 to the end; the directions given here apply to every row. A
 * swipe is handed to the row's onAction(swipeAction(position), direction).
 */
public class ItemAdapter extends ItemTouchHelper.Callback {

    /** The rows swiped: the popup's panel or the home list's adapter. */
    public interface Rows {
        int getItemCount();

        HomeItem getItem(int position);

        void notifyItemChanged(int position);
    }

    private final int dragDirs;
    private final int swipeDirs;
    private final Rows rows;

    public ItemAdapter(AppComponents components, int dragDirs, int swipeDirs, Rows rows) {
        this.dragDirs = dragDirs;
        this.swipeDirs = swipeDirs;
        this.rows = rows;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= rows.getItemCount()) {
            return 0;
        }
        HomeItem item = rows.getItem(position);
        int span = item.getSpan();
        int swipe = swipeDirs;
        if ((span & 1) != 0) swipe |= ItemTouchHelper.START;
        if ((span & 2) != 0) swipe |= ItemTouchHelper.END;
        return makeMovementFlags(dragDirs | dragDirs(item), swipe);
    }

    /** Drag directions of one row beside those given for all. */
    protected int dragDirs(HomeItem item) {
        return 0;
    }

    /** The first argument of the swiped row's onAction: in the popup, the row's position. */
    protected int swipeAction(int position) {
        return position;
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
        if (position == RecyclerView.NO_POSITION || position >= rows.getItemCount()) {
            return;
        }
        HomeItem item = rows.getItem(position);
        item.onAction(swipeAction(position), direction);
        // A row that is still there (its dismiss failed) slides back in.
        if (position < rows.getItemCount() && rows.getItem(position) == item) {
            rows.notifyItemChanged(position);
        }
    }
}
