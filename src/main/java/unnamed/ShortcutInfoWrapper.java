/*
 * Adapts a platform ShortcutInfo to the launcher's ShortcutInfoBase type, mostly by forwarding
 * each getter to the wrapped object. The user id is the exception: it is resolved once, in the
 * constructor, through the package tracker and then returned from a field. Icons are not held here
 * but requested through the LauncherAppsCallback.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;

import java.util.Set;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;

public class ShortcutInfoWrapper extends ShortcutInfoBase {

    /**
     * The wrapped platform shortcut that the labels, ids, flags and timestamps are read from on
     * every call.
     */
    private final ShortcutInfo shortcutInfo;
    private final LauncherAppsCallback launcherApps;
    private final long userId;

    public ShortcutInfoWrapper(AppComponents launcher,
                               ShortcutInfo shortcutInfo,
                               LauncherAppsCallback launcherApps){
        this.shortcutInfo = shortcutInfo;
        this.launcherApps = launcherApps;
        // Converts the UserHandle to the launcher's numeric user id once, so getUserId needs no
        // lookup later.
        userId = launcher.packageTracker.getUserId(shortcutInfo.getUserHandle());
    }

    @Override
    public Set<String> getCategories() {
        return shortcutInfo.getCategories();
    }

    @Override
    public void setCategories(Set<String> categories) {

    }

    @Override
    public void setIntents(Intent[] intents) {

    }

    @Override
    public Intent[] getIntents() {
        return null;
    }

    @Override
    public Drawable getIcon(int iconDensity){
        // The icon is fetched through launcherApps on every call and is not cached.
        return launcherApps.getShortcutIcon(shortcutInfo, iconDensity);
    }

    @Override
    public String getPackageName() {
        return shortcutInfo.getPackage();
    }

    @Override
    public String getId() {
        return shortcutInfo.getId();
    }

    @Override
    public CharSequence getShortLabel() {
        return shortcutInfo.getShortLabel();
    }

    @Override
    public CharSequence getLongLabel() {
        return shortcutInfo.getLongLabel();
    }

    @Override
    public long getLastChangedTime() {
        // Maps the platform's last-changed timestamp directly, so its value and units are the
        // platform's.
        return shortcutInfo.getLastChangedTimestamp();
    }

    @Override
    public ComponentName getActivity() {
        return shortcutInfo.getActivity();
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public boolean isPinned() {
        return shortcutInfo.isPinned();
    }

    @Override
    public boolean isDeclaredInManifest() {
        return shortcutInfo.isDeclaredInManifest();
    }

    @Override
    public boolean isEnabled() {
        return shortcutInfo.isEnabled();
    }

    @Override
    public boolean isDynamic() {
        return shortcutInfo.isDynamic();
    }

    @Override
    public int getRank() {
        return shortcutInfo.getRank();
    }

    @Override
    public CharSequence getDisabledMessage() {
        return shortcutInfo.getDisabledMessage();
    }

    @Override
    public String toString() {
        // Lists only the id and package, behind a fixed label prefix.
        return "ShortcutInfoCompatN{" +
                "shortcutId='" + shortcutInfo.getId() + '\'' +
                ", packageName='" + shortcutInfo.getPackage() + '\'' +
                '}';
    }
}
