/*
 * Sets up the home RecyclerView once in the constructor. The navigator's drop resolver becomes the
 * adapter, an ItemTouchHelper handles drags with the navigator's touch callback, and one
 * HomeItemAnimator is shared by the view and the fast scrollbar controller. After that, callers
 * swap layout managers with useGridLayout and useHomeLayout, which also turn the scrollbar off and
 * on. detach removes the adapter and the touch helper.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.FastScrollController;
import dralalio.launcher.scrollbar.HomeScreenLayoutManager;
import dralalio.launcher.scrollbar.ScrollbarHandle;
import dralalio.launcher.scrollbar.ScrollbarView;

import java.lang.ref.WeakReference;

/**
 * Connects the home RecyclerView to the list adapter, its touch callback and the fast
 * scrollbar. It switches between a grid layout and the home layout.
 */
public class HomeRecyclerBinder {

    private final ItemTouchHelper itemTouchHelper;

    private final RecyclerView recyclerView;

    private final FastScrollController scrollbarController;
    private final ScrollbarView scrollbarView;

    private final AppComponents launcher;

    @SuppressLint("ClickableViewAccessibility")
    public HomeRecyclerBinder(AppComponents launcher,
                              RecyclerView recyclerView,
                              ScrollbarView scrollbarView,
                              ScrollbarHandle scrollHandle) {
        this.launcher = launcher;
        this.recyclerView = recyclerView;
        this.scrollbarView = scrollbarView;
        DropResolver dropResolver = launcher.navigator.getDropResolver();
        HomeItemAnimator animator = new HomeItemAnimator();
        scrollHandle.setScrollManager(launcher.scrollbar);
        scrollbarController = new FastScrollController(
                launcher,
                scrollbarView,
                scrollHandle,
                recyclerView,
                animator);

        recyclerView.setAdapter(dropResolver);
        itemTouchHelper = new ItemTouchHelper(launcher.navigator.getTouchCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // View types 0 and 16 may each keep up to 40 recycled views in the shared pool.
        pool.setMaxRecycledViews(0, 40);
        pool.setMaxRecycledViews(16, 40);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnTouchListener(launcher.scrollController);
        recyclerView.setItemAnimator(animator);
        scrollbarView.setScrollbar(scrollbarController);
        // The home layout is the starting layout, which leaves the scrollbar enabled.
        useHomeLayout();
    }

    public void useGridLayout() {
        // Span count is the view width divided by the column width, truncated: 1080 px over 250 px
        // gives 4 columns. The view must already be laid out and at least one column wide, because
        // GridLayoutManager rejects a span count below 1.
        GridLayoutManager layoutManager = new GridLayoutManager(
                launcher.context,
                (int) (recyclerView.getWidth() /
                        launcher.context.getResources().getDimension(R.dimen.icon_pack_grid_column_width)));
        recyclerView.setLayoutManager(layoutManager);
        scrollbarView.setEnabled(false);
    }

    public void useHomeLayout() {
        HomeScreenLayoutManager layoutManager = new HomeScreenLayoutManager(launcher);
        recyclerView.setLayoutManager(layoutManager);
        scrollbarView.setEnabled(true);
    }

    public FastScrollController getScrollbarController() {
        return scrollbarController;
    }

    public void startPendingDrag() {
        DropResolver dropResolver = launcher.navigator.getDropResolver();
        WeakReference<DropResolver.Holder> draggedItemRef = dropResolver.getDraggedItem();
        if (draggedItemRef != null && draggedItemRef.get() != null) {
            itemTouchHelper.startDrag(draggedItemRef.get());
            // The reference is cleared once the drag has started, so a second call does not start
            // the same drag again.
            draggedItemRef.clear();
        }
    }

    public void detach() {
        recyclerView.setAdapter(null);
        itemTouchHelper.attachToRecyclerView(null);
    }
}
