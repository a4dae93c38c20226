package unnamed;

import android.content.ActivityNotFoundException;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.format.DateUtils;
import android.view.View;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.ItemKey;
import dralalio.launcher.util.ComponentUserKey;
import dralalio.launcher.util.IdGenerator;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.NotificationKey;

import java.util.Arrays;

/**
 * An app's launcher activity for one user, backed by its stored AppRecord.
 */
public class AppItem extends LaunchableItem {

    // AppRecord.flags bits: 0x10 hidden by the user, 0x20 user label, 0x40 user icon
    public static final int FLAG_HIDDEN = 0x10;
    public static final int FLAG_CUSTOM_LABEL = 0x20;
    public static final int FLAG_CUSTOM_ICON = 0x40;

    public AppRecord record;
    public int flags;
    // the user's own label, or null while the app's label is shown
    public CharSequence customLabel;
    private ComponentUserKey componentKey;

    public AppItem(AppComponents appComponents, AppRecord record) {
        super(appComponents, new ItemKey(IdGenerator.nextId(), 0));
        apply(record);
    }

    /**
     * Takes label, icon and flags from the record.
     */
    public void apply(AppRecord record) {
        // the icon is decoded again only when its bytes changed
        boolean sameIcon = this.record != null && Arrays.equals(this.record.icon, record.icon);
        this.record = record;
        this.flags = record.flags;
        UserHandle user = appComponents.packageTracker.getUserHandle(record.userSerial);
        this.componentKey = new ComponentUserKey(record.packageName, record.className, user);
        this.customLabel = (record.flags & FLAG_CUSTOM_LABEL) != 0 ? record.label : null;
        setDetails(new NotificationKey(record.packageName, user), record.label,
                sameIcon ? icon : record.icon != null ? IconBytesEncoder.decode(record.icon) : null, record.order);
    }

    public ComponentUserKey getComponentKey() {
        return componentKey;
    }

    public CharSequence getLabel() {
        return label;
    }

    public boolean isHidden() {
        return (flags & FLAG_HIDDEN) != 0;
    }

    /** Hidden apps are not counted in usage statistics. */
    public boolean isTrackable() {
        return !isHidden();
    }

    public int getLaunchCount() {
        return record.launchCount;
    }

    public int getUsageCount() {
        return record.launchCount;
    }

    /** Install day: later installs rank higher. */
    public int getRecency() {
        return (int) (record.firstInstallTime / DateUtils.DAY_IN_MILLIS);
    }

    /** Favourites carry group 3 + their position. */
    public boolean isPinned() {
        return record.group >= 3;
    }

    public void openInfo(Rect sourceBounds, Bundle options) {
        appComponents.launcherApps.startAppDetails(componentKey, sourceBounds, options);
    }

    @Override
    public void onClick(View view, HomeItem item) {
        try {
            appComponents.launcherApps.startActivity(componentKey, LauncherUtils.getSourceBounds(view), LauncherUtils.getActivityOptions(view));
            onItemLaunched(item);
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorReporter.showError(context);
        }
    }
}
