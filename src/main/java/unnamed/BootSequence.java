package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;
import android.os.UserHandle;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * First-start load: reads the launchable apps of every profile, builds and stores their records,
 * reports progress (0..1) to the BootController, hands the apps to the app model and then calls
 * BootController.onBootFinished.
 */
public class BootSequence extends AsyncTask<Void, Float, BootSequence.BootResult> {

    private final AppComponents launcher;
    private final BootController controller;

    private BootSequence(AppComponents launcher, BootController controller) {
        this.launcher = launcher;
        this.controller = controller;
    }

    public static void start(AppComponents launcher, BootController controller) {
        controller.progress.setValue(0f);
        new BootSequence(launcher, controller).execute();
    }

    @Override
    protected BootResult doInBackground(Void... voids) {
        List<AppItem> items = new ArrayList<>();
        try {
            List<LauncherActivityInfo> activities = new ArrayList<>();
            for (UserHandle user : launcher.packageTracker.getUsers()) {
                activities.addAll(launcher.launcherApps.getActivityList(null, user));
            }

            AppItemFactory factory = new AppItemFactory(launcher);
            List<AppRecord> records = new ArrayList<>(activities.size());
            int total = activities.size();
            for (int i = 0; i < total; i++) {
                AppRecord record = factory.createAppItem(activities.get(i), i);
                if (record != null) {
                    records.add(record);
                }
                // Building the records is most of the work; storing them is the last step.
                publishProgress(0.9f * (i + 1) / total);
            }

            // A first start begins from an empty store.
            ItemDatabase db = launcher.backgroundTasks.getItemDatabase();
            db.deleteAll();
            db.saveAll(records);
            for (AppRecord record : records) {
                items.add(new AppItem(launcher, record));
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        publishProgress(1f);
        return new BootResult(items);
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        controller.progress.setValue(values[values.length - 1]);
    }

    @Override
    protected void onPostExecute(BootResult result) {
        launcher.appList.setApps(result.items);
        controller.onBootFinished(result);
    }

    /** The apps loaded at first start. */
    public static class BootResult {
        public final List<AppItem> items;

        BootResult(List<AppItem> items) {
            this.items = items;
        }
    }
}
