/*
 * Read-only view of a shortcut's owner, identity, target activity and state.
 */
package unnamed;

import android.content.ComponentName;

public interface ShortcutDetails {
    boolean isEnabled();
    long getLastChangedTime();
    long getUserId();
    String getPackageName();
    String getId();
    ComponentName getActivity();
}
