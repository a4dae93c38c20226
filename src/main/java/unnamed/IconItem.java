package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import dralalio.launcher.core.AppComponents;

/**
 * One icon of an icon pack in the picker grid (view type 20). Tapping it applies the icon to the
 * app being edited.
 */
public class IconItem extends HomeItem {
    private final IconSource source;
    private final Folder.Entry entry;

    public IconItem(AppComponents launcher, IconSource source, Folder.Entry entry) {
        super(launcher, 20);
        this.source = source;
        this.entry = entry;
    }

    public Folder.Entry getEntry() {
        return entry;
    }

    /** From the source's cache, else loaded from the pack and cached. */
    private Drawable loadIcon() {
        Drawable icon = source.getIcon(entry.resId);
        if (icon == null) {
            icon = source.getFolder().getDrawable(entry);
            if (icon != null) {
                source.putIcon(entry.resId, icon);
            }
        }
        return icon;
    }

    @Override
    public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        holder.iconView.setImageDrawable(loadIcon());
    }

    @Override
    public void onClick(DropResolver.Holder holder, View view) {
        Drawable icon = loadIcon();
        if (icon != null) {
            source.applyCustomIcon(icon);
        }
    }

    @Override
    public boolean isSameContent(HomeItem o) {
        return super.isSameContent(o) && o instanceof IconItem && entry.equals(((IconItem) o).entry);
    }
}
