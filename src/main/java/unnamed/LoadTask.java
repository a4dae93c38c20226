package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

/**
 * Start-up load: reads the stored app records in the background, hands them to the app model and
 * then finishes start-up (AppStartup.completeSetup).
 */
public class LoadTask extends AsyncTask<AppComponents, Void, List<AppItem>> {

    private AppComponents components;

    @Override
    protected List<AppItem> doInBackground(AppComponents... params) {
        components = params[0];
        List<AppItem> items = new ArrayList<>();
        try {
            components.packageTracker.refreshProfiles();
            for (AppRecord record : components.backgroundTasks.getItemDatabase().getAll()) {
                items.add(new AppItem(components, record));
            }
        } catch (Exception e) {
            // An unreadable store starts empty; the reload after setup fills it again.
            ErrorReporter.report(e);
            items.clear();
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<AppItem> items) {
        Timber.d("loaded %d stored apps", items.size());
        components.appList.setApps(items);
        components.startup.completeSetup();
    }
}
