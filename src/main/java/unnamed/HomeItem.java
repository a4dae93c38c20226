/*
 * Base for every row in the launcher's home list: it holds the view type, a stable item id, a span
 * value and a visibility flag, and exposes the shared launcher services to subclasses. bind
 * applies visibility to the holder's container, and subclasses extend it to fill their own views.
 * The list diffing relies on isSameItem comparing ids and isSameContent comparing state. During a
 * scrollbar drag, setVisibleFor hides every row whose section differs from the one being dragged
 * to.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.util.IdGenerator;

public abstract class HomeItem {
    private final int viewType;
    private final long itemId;
    /**
     * Starts at 0; subclasses OR in bits, for example ModelItem sets 4.
     */
    protected int span = 0;
    protected final AppComponents launcher;
    protected final Context context;
    protected final SearchSessionController searchSession;
    protected final LauncherNavigator navigator;
    /**
     * Starts true and is changed only by setVisible or setVisibleFor; it takes effect at the next
     * bind.
     */
    private boolean visible = true;

    public HomeItem(AppComponents launcher, int viewType, long itemId) {
        this.viewType = viewType;
        this.launcher = launcher;
        this.context = launcher.context;
        this.itemId = itemId;
        this.searchSession = launcher.searchSession;
        this.navigator = launcher.navigator;
    }

    public HomeItem(AppComponents launcher, int viewType) {
        // Gives each item built without an explicit id a fresh id, so such items never compare
        // equal to one another.
        this(launcher, viewType, IdGenerator.nextId());
    }

    public final int getViewType() {
        return viewType;
    }

    public final long getItemId() {
        return itemId;
    }

    public int getSpan() {
        return span;
    }

    public void onClick(DropResolver.Holder holder, View view) {}

    /**
     * The second argument is ignored; only menuAction is posted to the event stream.
     */
    public void onAction(int menuAction, int v) {
        launcher.viewModel.eventBus.setIntValue(menuAction);
    }

    public void bind(DropResolver.Holder holder) {
        applyVisibility(holder);
    }

    public final void applyVisibility(DropResolver.Holder holder) {
        // INVISIBLE rather than GONE, so a hidden row keeps its space and the list does not reflow
        // while dragging.
        holder.container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    public final void setVisibleFor(ScrollManager.Section currentSection) {
        // Visible only when the row's section equals the given one, for example a settings row
        // stays visible only while the settings section is current.
        this.visible = currentSection.equals(getScrollbarState());
    }

    public ScrollManager.Section getScrollbarState() {
        // Default section for rows that belong to no scrollbar section.
        return ScrollManager.Section.EMPTY;
    }

    /**
     * Equality is by item id alone, so two rows with the same id but different content are equal.
     */
    @Override public boolean equals(Object obj) {
        return obj instanceof HomeItem &&
                ((HomeItem)obj).getItemId() == getItemId();
    }

    @Override public String toString() {
        return "HSI{" +
                "viewType=" + viewType +
                '}';
    }

    public boolean isSameItem(HomeItem o) {
        return getItemId() == o.getItemId();
    }

    /**
     * Compares only the visibility flag; subclasses add their own fields on top of this check.
     */
    public boolean isSameContent(HomeItem o) {
        return o.visible == visible;
    }

}
