package dralalio.launcher.imported;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's widget host: allocates and releases the ids of widgets the user picks.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
