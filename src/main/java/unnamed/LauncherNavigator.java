package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.NotificationKey;
import dralalio.launcher.util.UniqueArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen navigator (AppComponents.navigator). It shows one screen at a time in the home list:
 * screens are picked by type code (BaseScreen.create) and kept in a back history, and sections
 * such as the icon picker can be opened over them. It owns the list's adapter and touch callback,
 * passes FAB gestures to the current screen and keeps the apps ticked on selection screens.
 */
public class LauncherNavigator {

    private final AppComponents launcher;
    private final DropResolver dropResolver;
    private final TouchCallback touchCallback;

    private HomeScreen homeScreen;
    // the app list (type 1), whose sections the scrollbar offers on the home screen
    private BaseScreen appListScreen;

    // type codes of the screens shown, oldest first; the last one is codedScreen
    private final List<Integer> history = new ArrayList<>();
    private BaseScreen codedScreen;
    // sections opened over codedScreen, topmost last
    private final List<BaseScreen> opened = new ArrayList<>();
    private BaseScreen current;
    // the last screen fully shown (onShow and setActive done)
    private BaseScreen activeScreen;

    // the boot controller that openPage set for the favourites picker, until the picker is left
    private BootController pageLoader;

    // apps ticked on the current selection screen, in the order they were ticked
    private final List<LaunchableItem> selection = new ArrayList<>();

    public LauncherNavigator(AppComponents launcher) {
        this.launcher = launcher;
        this.dropResolver = new DropResolver(launcher);
        this.touchCallback = new TouchCallback();
    }

    /** Builds the home screen and its cards; the cards find it through getHomeScreen. */
    public void initialize() {
        homeScreen = (HomeScreen) BaseScreen.create(launcher, 0);
        homeScreen.initCards();
    }

    /** The app model is loaded: the app list screen can be built. */
    public void attach(AppComponents components) {
        if (appListScreen == null) {
            appListScreen = BaseScreen.create(components, 1);
            appListScreen.onResume();
        }
    }

    public HomeScreen getHomeScreen() {
        return homeScreen;
    }

    public BaseScreen getBaseScreen() {
        if (appListScreen == null) {
            attach(launcher);
        }
        return appListScreen;
    }

    public DropResolver getDropResolver() {
        return dropResolver;
    }

    public ItemTouchHelper.Callback getTouchCallback() {
        return touchCallback;
    }

    /** Type code of the screen shown, -1 before any. */
    public int getMode() {
        return current == null ? -1 : current.getScreenType();
    }

    public BaseScreen getCurrentScreen() {
        return current;
    }

    public BaseScreen getActiveScreen() {
        return activeScreen != null ? activeScreen : current;
    }

    public boolean isCurrent(BaseScreen screen) {
        return current != null && current.equals(screen);
    }

    /**
     * While loading (first start), the empty screen stands in for the list; when loading ends the
     * caller shows the next screen.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            showSection(-1, true);
        }
    }

    public boolean showSection(int type) {
        return showSection(type, false);
    }

    /**
     * Opens a page from a home card. The favourites picker (9) ends through a boot controller, as
     * on first start; one is set when none is there, and let go when the picker is left.
     */
    public void openPage(int type) {
        if (type == 9 && launcher.startup.getLoader() == null) {
            pageLoader = new BootController(launcher, false);
            launcher.startup.setLoader(pageLoader);
        }
        showSection(type);
    }

    /**
     * Shows the screen of this type code; returns false when it was already shown and force is
     * off. Home clears the history; a type already in the history goes back to it.
     */
    public boolean showSection(int type, boolean force) {
        if (!force && opened.isEmpty() && getMode() == type) {
            return false;
        }
        if (pageLoader != null && type != 9) {
            pageLoader = null;
            launcher.startup.setLoader(null);
        }
        int index = history.indexOf(type);
        if (type == 0 || type == -1) {
            history.clear();
        } else if (index >= 0) {
            history.subList(index, history.size()).clear();
        }
        history.add(type);
        closeOpened();
        BaseScreen next = screenFor(type);
        BaseScreen previous = codedScreen;
        codedScreen = next;
        switchTo(next, previous != next);
        return true;
    }

    /**
     * Opens a section over the current screen. With replace, it takes the place of the topmost
     * opened section.
     */
    public void open(BaseScreen section, boolean replace) {
        if (replace && !opened.isEmpty()) {
            BaseScreen top = opened.remove(opened.size() - 1);
            top.setInactive();
            top.onHide();
            current = opened.isEmpty() ? codedScreen : opened.get(opened.size() - 1);
        }
        opened.add(section);
        switchTo(section, false);
    }

    /** Closes the topmost opened section, or goes back one screen; false when home already. */
    public boolean goBack() {
        if (!opened.isEmpty()) {
            opened.remove(opened.size() - 1);
            switchTo(opened.isEmpty() ? codedScreen : opened.get(opened.size() - 1), true);
            return true;
        }
        if (history.size() > 1) {
            history.remove(history.size() - 1);
            return showSection(history.remove(history.size() - 1), true);
        }
        return showSection(0);
    }

    /** Closes every opened section and shows the screen below them again. */
    public void closeAll() {
        if (!opened.isEmpty()) {
            closeOpened();
            switchTo(codedScreen, false);
        }
    }

    private void closeOpened() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            BaseScreen section = opened.remove(i);
            if (section == current) {
                section.setInactive();
                current = null;
            }
            section.onHide();
        }
        if (current == null) {
            current = codedScreen;
        }
    }

    private BaseScreen screenFor(int type) {
        if (type == 0) {
            return homeScreen;
        }
        if (type == 1) {
            return getBaseScreen();
        }
        return BaseScreen.create(launcher, type);
    }

    /**
     * Hides the screen shown (for good when leaving) and shows next: onResume builds its items,
     * onShow hands them to the list (notifyShown), setActive lets the user work on them.
     */
    private void switchTo(BaseScreen next, boolean leaving) {
        BaseScreen previous = current;
        // next counts as shown before previous is left, so what leaving sets off sees next's mode
        current = next;
        if (previous != null && previous != next) {
            previous.setInactive();
            if (leaving) {
                previous.onHide();
            }
        }
        if (previous == null || previous.getScreenType() != next.getScreenType()) {
            selection.clear();
        }
        if (next == homeScreen || next == appListScreen) {
            // kept screens come back to the app model they left in onHide
            launcher.appList.addScreen(next);
        }
        if (next == homeScreen && appListScreen != null) {
            rebuild(appListScreen);
        }
        rebuild(next);
        next.onShow();
        next.setActive();
        activeScreen = next;
        commitPending();
    }

    /** Called at the end of BaseScreen.onShow: the list shows the screen's items from the top. */
    public void notifyShown() {
        dropResolver.replaceItems(current.getItems());
        dropResolver.scrollTo(0);
    }

    /** The current screen changed its items: the list shows the differences. */
    public void notifyItemsChanged() {
        if (current != null) {
            dropResolver.setItems(current.getItems());
        }
    }

    /** Shows these items for the current screen. */
    public void setItems(List<HomeItem> items) {
        dropResolver.setItems(items);
    }

    /** Rebuilds the current screen's items (an app's label or icon changed) and shows them. */
    public void reload() {
        if (current instanceof ReloadableSection) {
            ((ReloadableSection) current).refreshIfNeeded();
        } else if (current != null) {
            rebuild(current);
            notifyItemsChanged();
        }
        // the apps changed in place, so the diff sees no change: every row is bound again
        dropResolver.notifyItemRangeChanged(0, dropResolver.getItemCount());
    }

    /**
     * Runs onResume while no screen counts as current, so a screen that reports each change of
     * its list (home) does not report them for a list the home list does not show yet.
     */
    private void rebuild(BaseScreen screen) {
        BaseScreen shown = current;
        current = null;
        try {
            screen.onResume();
            if (screen == homeScreen) {
                // the prompt cards are not part of the rebuilt list
                homeScreen.refreshStatus();
            }
        } finally {
            current = shown;
        }
    }

    public void notifyItemMoved(int from, int to) {
        dropResolver.notifyMoved(from, to);
    }

    /** Removes a row of the current screen. */
    public void removeItem(int position) {
        List<HomeItem> items = current.getItems();
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            dropResolver.notifyRemoved(position);
        }
    }

    public void scrollTo(int position) {
        dropResolver.scrollTo(position);
    }

    /** Rows changed their visibility for the scrollbar section chosen: draw them again. */
    public void onSectionSelected() {
        dropResolver.notifyItemRangeChanged(0, dropResolver.getItemCount());
    }

    /** The scrollbar drag ended and every row is visible again: draw them again. */
    public void endScrollbarDrag() {
        dropResolver.notifyItemRangeChanged(0, dropResolver.getItemCount());
    }

    /**
     * The notification previews of these apps changed: their rows are wrapped anew (home screen)
     * or drawn again.
     */
    public void submitKeys(UniqueArrayList<NotificationKey> keys) {
        if (current == null) {
            return;
        }
        if (current == homeScreen) {
            List<LaunchableItem> models = new ArrayList<>();
            for (HomeItem row : homeScreen.getItems()) {
                if (row instanceof ModelProvider && keys.contains(((ModelProvider) row).getModel().getKey())) {
                    models.add(((ModelProvider) row).getModel());
                }
            }
            homeScreen.addItems(models);
            return;
        }
        List<HomeItem> items = current.getItems();
        for (int i = 0; i < items.size(); i++) {
            HomeItem row = items.get(i);
            if (row instanceof ModelProvider && keys.contains(((ModelProvider) row).getModel().getKey())) {
                if (row instanceof ModelItem) {
                    items.set(i, launcher.notificationTracker.wrapItem((ModelItem) row));
                }
                dropResolver.notifyChanged(i);
            }
        }
    }

    // FAB gestures go to the current screen

    public void onFabClicked() {
        if (current != null) {
            current.onPause();
        }
    }

    public boolean onFabSwipedUp() {
        return current != null && current.onBackPressed();
    }

    public void onFabLongPressed() {
        if (current != null) {
            current.onLongPress();
        }
    }

    // selection screens (favourites picker, hide-apps picker)

    /** A toggle row was tapped: its app is ticked or unticked, on every row showing it. */
    public void handleClick(ToggleItem item) {
        item.toggle();
        LaunchableItem model = item.getModel();
        boolean checked = item.isChecked();
        if (checked) {
            if (!selection.contains(model)) {
                selection.add(model);
            }
        } else {
            selection.remove(model);
        }
        List<HomeItem> items = current.getItems();
        for (int i = 0; i < items.size(); i++) {
            HomeItem row = items.get(i);
            if (row instanceof ToggleItem && model.equals(((ToggleItem) row).getModel())) {
                if (((ToggleItem) row).isChecked() != checked) {
                    ((ToggleItem) row).toggle();
                }
                dropResolver.notifyChanged(i);
            }
        }
        updateSelectionTitle();
    }

    /** Takes the ticks of the current screen's rows into the selection. */
    public void commitPending() {
        if (current == null) {
            return;
        }
        for (HomeItem row : current.getItems()) {
            if (row instanceof Checkable) {
                LaunchableItem model = ((Checkable) row).getModel();
                if (((Checkable) row).isChecked()) {
                    if (!selection.contains(model)) {
                        selection.add(model);
                    }
                } else {
                    selection.remove(model);
                }
            }
        }
        updateSelectionTitle();
    }

    /** The apps ticked, in the order they were ticked. */
    public List<LaunchableItem> takePending() {
        return new ArrayList<>(selection);
    }

    public int getSelectionCount() {
        return selection.size();
    }

    private void updateSelectionTitle() {
        // toolbar modes 5 and 6 show the count
        int toolbarMode = current.getToolbarMode();
        if (toolbarMode == 5 || toolbarMode == 6) {
            launcher.fabState.updateTitle();
        }
    }

    /** Rows can be dragged in the reorder screen only. */
    public boolean canDrag(HomeItem item) {
        return current instanceof FolderScreen && (item.getSpan() & 4) != 0;
    }

    /**
     * Swipes and drags of the home list. Span bits of a row: 1 swipe to start, 2 swipe to end,
     * 4 drag (in the reorder screen).
     */
    private class TouchCallback extends ItemAdapter {
        private boolean moved = false;

        TouchCallback() {
            super(launcher, 0, 0, dropResolver);
        }

        @Override
        protected int dragDirs(HomeItem item) {
            return canDrag(item) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        }

        @Override
        protected int swipeAction(int position) {
            // -1: no menu action, only the swipe
            return -1;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // drags start through DropResolver's long press (menu action 0)
            return false;
        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current,
                                   @NonNull RecyclerView.ViewHolder target) {
            int position = target.getAdapterPosition();
            return position != RecyclerView.NO_POSITION && position < dropResolver.getItemCount()
                    && canDrag(dropResolver.getItem(position));
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            if (!(current instanceof FolderScreen)) {
                return false;
            }
            moved = true;
            return ((FolderScreen) current).moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (moved && current instanceof FolderScreen) {
                // the new order of the favourites is kept
                List<LaunchableItem> order = new ArrayList<>();
                for (HomeItem row : current.getItems()) {
                    if (row instanceof ModelProvider) {
                        order.add(((ModelProvider) row).getModel());
                    }
                }
                launcher.appList.folderItems.setItems(order);
            }
            moved = false;
        }
    }
}
