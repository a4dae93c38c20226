package dralalio.launcher.imported;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.Set;

import unnamed.ShortcutDetails;

/**
 * A shortcut as read from the platform or from an app's shortcut XML, with everything needed to
 * store it.
 */
public abstract class ShortcutInfoBase implements ShortcutDetails {

    public abstract Set<String> getCategories();

    public abstract void setCategories(Set<String> categories);

    public abstract Intent[] getIntents();

    public abstract void setIntents(Intent[] intents);

    public abstract Drawable getIcon(int iconDensity);

    public abstract CharSequence getShortLabel();

    public abstract CharSequence getLongLabel();

    public abstract boolean isPinned();

    public abstract boolean isDeclaredInManifest();

    public abstract boolean isDynamic();

    public abstract int getRank();

    public abstract CharSequence getDisabledMessage();
}
