/*
 * Model row with a checkbox whose checked state belongs to the item: bind requires a ToggleHolder
 * and copies the state into its checkbox, and a click goes to the navigator instead of launching
 * the model. isSameContent adds the checked state to the inherited checks, so flipping it with
 * toggle makes the list see new content.
 */
package unnamed;

import android.view.View;

import java.util.Objects;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;

public class ToggleItem extends ModelItem implements Checkable {
    protected boolean checked;

    public ToggleItem(AppComponents launcher, LaunchableItem model, boolean isChecked,
                      long itemId, ScrollManager.Section section) {
        // View type 16, with an explicit id and section instead of the ones from the model.
        super(launcher, 16, model, itemId, section);
        this.checked = isChecked;
    }

    public ToggleItem(AppComponents launcher, LaunchableItem model,
                      boolean isToggled) {
        super(launcher, 16, model);
        this.checked = isToggled;
    }

    @Override public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        // Changes only the field; the checkbox shows the new state at the next bind.
        this.checked = !checked;
    }

    @Override public void onClick(DropResolver.Holder holder, View view) {
        // Does not call super, so the model is not launched; the navigator decides what a tap
        // does.
        navigator.handleClick(this);
    }

    @Override public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        // Any other holder type throws, because the checkbox exists only on ToggleHolder.
        if (holder instanceof DropResolver.ToggleHolder) {
            bindCheckbox(holder);
        } else {
            throw new RuntimeException();
        }
    }

    @Override public void bindCheckbox(DropResolver.Holder holder) {
        ((DropResolver.ToggleHolder)holder).checkBox.setChecked(checked);
    }

    @Override public boolean isSameContent(HomeItem o) {
        if (!super.isSameContent(o)) {
            return false;
        }
        if (!(o instanceof ToggleItem)) {
            return false;
        }
        ToggleItem other = (ToggleItem)o;
        // Same visibility (from HomeItem) and same checked state; title and icon from the model
        // are not compared.
        return Objects.equals(other.checked, checked);
    }
}
