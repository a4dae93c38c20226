/*
 * Gives access to a folder, reads and stores drawables under an int key, and applies a custom icon
 * drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface IconSource {
    Folder getFolder();

    Drawable getIcon(int key);

    void putIcon(int key, Drawable drawable);

    void applyCustomIcon(Drawable drawable);
}
