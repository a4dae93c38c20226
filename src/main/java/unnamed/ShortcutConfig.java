/*
 * Describes one shortcut-creating activity through its component, user, label and icon, with
 * FromActivity backing these by an ActivityInfo of the running user.
 */
package unnamed;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

/**
 * An activity that creates a shortcut (ACTION_CREATE_SHORTCUT), as offered in the legacy picker.
 */
public abstract class ShortcutConfig {

    public abstract ComponentName getComponent();

    public abstract UserHandle getUser();

    public abstract CharSequence getLabel();

    public abstract Drawable getIcon();

    /**
     * A config activity of this user found through the package manager.
     */
    public static class FromActivity extends ShortcutConfig {
        private final ActivityInfo info;
        private final PackageManager packageManager;

        public FromActivity(ActivityInfo info, PackageManager packageManager) {
            this.info = info;
            this.packageManager = packageManager;
        }

        @Override
        public ComponentName getComponent() {
            // Built from the activity's package and class name, so each call gives a new but equal
            // ComponentName.
            return new ComponentName(info.packageName, info.name);
        }

        @Override
        public UserHandle getUser() {
            // Always the running process's user, since FromActivity covers only activities of this
            // user.
            return Process.myUserHandle();
        }

        @Override
        public CharSequence getLabel() {
            // Loaded through the package manager on every call; nothing is cached here.
            return info.loadLabel(packageManager);
        }

        @Override
        public Drawable getIcon() {
            return info.loadIcon(packageManager);
        }
    }
}
