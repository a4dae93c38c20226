/*
 * Wraps one ShortcutRow as a launchable item. bind copies the row's label, icon, owner and rank
 * into the item details, keeps the row for its getters, and parses its launch intents once so
 * clicks reuse them. A click either hands the shortcut to launcherApps or starts the parsed
 * intents itself, depending on LauncherUtils.useShortcutHost. A disabled shortcut shows a toast
 * instead.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.ItemKey;
import dralalio.launcher.util.ComponentUserKey;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.NotificationKey;

import java.net.URISyntaxException;

/**
 * Launchable item backed by a ShortcutRow. It keeps the parsed launch intents so a click does
 * not reparse them.
 */
public class ShortcutItem extends LaunchableItem implements ShortcutDetails {
	
	private ShortcutRow shortcut;
	private ComponentUserKey componentKey;
	private String shortcutId;
	private Intent[] intents;
	
	public ShortcutItem(AppComponents appComponents, ShortcutRow shortcut) {
		super(appComponents, new ItemKey(shortcut.rowId, 5));
		
		bind(shortcut);
	}
	
	public void bind(ShortcutRow shortcut) {
		// Rows without icon bytes get the placeholder drawable, so the item always has an icon.
		Drawable icon = shortcut.iconBytes != null ? IconBytesEncoder.decode(shortcut.iconBytes) :
				ContextUtils.loadDrawable(appComponents.context, R.drawable.app_shortcut_placeholder);
		CharSequence label = shortcut.label;
		
		// The details are keyed by package name and the user handle looked up from the row's user
		// id.
		setDetails(new NotificationKey(shortcut.packageName, appComponents.packageTracker.getUserHandle(shortcut.userId)), label, icon, shortcut.rank);
		
		this.shortcut = shortcut;
		this.componentKey = LauncherUtils.createComponentKey(appComponents.packageTracker, shortcut);
		this.shortcutId = shortcut.id;
		// Intents are cleared before parsing, so a row that fails to parse does not keep the
		// previous row's intents after a rebind.
		intents = null;
		
		try {
			String[] intentStrings;
			// The URIs are separated by newlines and parsed in order, one intent per line, so
			// intents keeps the row's order.
			if (shortcut.intentUris != null) {
				intentStrings = shortcut.intentUris.split("\n");
				int index = 0;
				
				intents = new Intent[intentStrings.length];
				int length = intentStrings.length;
				for (int i = 0; i < length; i++) {
					Intent intent = Intent.parseUri(intentStrings[i], 0);
					intents[index] = intent;
					
					// Only the first intent gets FLAG_ACTIVITY_NEW_TASK, since it is started from
					// outside an activity task.
					if (index == 0) {
						intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					
					index++;
				}
			}
		} catch (URISyntaxException e) {
			intents = null;
			ErrorReporter.report(e);
		}
	}
	
	@Override
	public String getPackageName() {
		return shortcut.packageName;
	}
	
	@Override
    public String getId() {
        return shortcut.id;
    }
    
    @Override
    public long getLastChangedTime() {
        return shortcut.lastChangedTime;
    }
	
	@Override
	public ComponentName getActivity() {
		return this.componentKey.getComponentName();
	}
	
	@Override
    public boolean isEnabled() {
        // Enabled state is one bit of the row's flags.
        return (shortcut.flags & 8) != 0;
    }


    @Override
    public long getUserId() {
        return shortcut.userId;
    }
	
	@Override
	public void onClick(View v, HomeItem item) {
		if (isEnabled()) {
			Bundle activityOptions = LauncherUtils.getActivityOptions(v);
			
			if (LauncherUtils.useShortcutHost) {
				// onItemLaunched runs only when startShortcut reports success.
				if (appComponents.launcherApps.startShortcut(componentKey.getPackageName(), shortcutId, LauncherUtils.getSourceBounds(v), LauncherUtils.getActivityOptions(v), componentKey.getUserHandle())) {
					onItemLaunched(item);
				}
			} else {
				try {
					// Launch failures from the activity manager are caught and shown as an error
					// rather than thrown.
					if (intents != null) {
						ContextUtils.startActivities(context, intents, activityOptions);
						onItemLaunched(item);
					}
				} catch (ActivityNotFoundException | SecurityException e) {
					e.printStackTrace();
					ErrorReporter.showError(context);
				}
			}
		} else if (!TextUtils.isEmpty(shortcut.disabledMessage)) {
			Toast.makeText(context, shortcut.disabledMessage, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.shortcut_not_available, Toast.LENGTH_SHORT).show();
		}
	}
}
