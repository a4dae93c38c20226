/*
 * Base for rows that show a fixed title and icon, set once at construction. bind writes each into
 * the holder only when it differs from what the view already shows, and isSameContent adds title
 * and icon equality to HomeItem's visibility check.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.Objects;

import dralalio.launcher.core.AppComponents;

public abstract class TitledIconItem extends HomeItem {
    private final CharSequence title;
    private final Drawable icon;

    public TitledIconItem(AppComponents launcher, int viewType, CharSequence title, Drawable icon) {
        // Uses a generated id, so separately built rows never share an id.
        super(launcher, viewType);

        this.title = title;
        this.icon = icon;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final CharSequence getTitle() {
        return title;
    }

    @Override public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        // Each view is written only when its current value differs, so a rebind with unchanged
        // data does not touch the views.
        if (isTitleChanged(holder)) {
            setTitle(holder);
        }
        if (isIconChanged(holder)) {
            setIcon(holder);
        }
    }

    public boolean isTitleChanged(DropResolver.Holder holder) {
        // Compares against the text the view currently holds, which may have come from another row
        // bound to this holder.
        return ! Objects.equals(getTitle(), holder.titleView.getText());
    }

    public boolean isIconChanged(DropResolver.Holder holder) {
        // Drawable does not override equals, so this is an identity check: the icon is set again
        // only when a different object is shown.
        return ! Objects.equals(getIcon(), holder.iconView.getDrawable());
    }

    public void setTitle(DropResolver.Holder holder) {
        holder.titleView.setText(getTitle());
    }

    public void setIcon(DropResolver.Holder holder) {
        holder.iconView.setImageDrawable(getIcon());
    }

    @Override public boolean isSameContent(HomeItem o) {
        // Same visibility, title and icon are all required; a row of any other class is never the
        // same content.
        if (! super.isSameContent(o)) {
            return false;
        }
        if (o instanceof TitledIconItem) {
            TitledIconItem titledIconItem = (TitledIconItem) o;
            return Objects.equals(getTitle(), titledIconItem.getTitle()) &&
                    Objects.equals(getIcon(), titledIconItem.getIcon());
        }
        return false;
    }
}
