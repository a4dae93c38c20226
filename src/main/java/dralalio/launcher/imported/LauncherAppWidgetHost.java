package dralalio.launcher.imported;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's widget host: allocates and releases the ids of widgets the user picks.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    // Fixed, so the ids bound under this host stay valid across app updates.
    public static final int APPWIDGET_HOST_ID = 1024;

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
