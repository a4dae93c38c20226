/*
 * Row backed by a LaunchableItem: it takes its id and scrollbar section from the model unless
 * given explicitly, binds the model's label and icon, and launches the model on click. It is the
 * base for app, shortcut, widget, toggle and plain model rows.
 */
package unnamed;

import android.view.View;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;

public abstract class ModelItem extends HomeItem implements ModelProvider {

    /**
     * Public and non-final, so callers can swap the model; bind and onClick read it on each call.
     */
    public LaunchableItem model;
    private ScrollManager.Section scrollbarState;

    public ModelItem(AppComponents launcher, int viewType, LaunchableItem model,
                     long itemId, ScrollManager.Section section) {
        super(launcher, viewType, itemId);
        this.model = model;
        // Adds bit 4 to the span value inherited from HomeItem.
        span |= 4;
        scrollbarState = section;
    }

    public ModelItem(AppComponents launcher, int viewType, LaunchableItem model) {
        // The id comes from the model's info, so two rows for the same model are equal under
        // HomeItem.equals.
        this(launcher, viewType, model, model.getInfo().getId(), model.getSection());
    }

    @Override public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        holder.titleView.setText(model.label);
        // Some holders have no icon view; the title is always set.
        if (holder.iconView != null) {
            holder.iconView.setImageDrawable(model.icon);
        }
    }

    @Override public LaunchableItem getModel() {
        return model;
    }

    @Override public ScrollManager.Section getScrollbarState() {
        return scrollbarState;
    }

    @Override public void onClick(DropResolver.Holder holder, View view) {
        super.onClick(holder, view);
        // Passes this row to the model so the launch knows the row it came from.
        model.launch(view, this);
    }

    @Override public String toString() {
        return model.toString();
    }
}
