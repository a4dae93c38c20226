/*
 * Saves a batch of launchable items off the main thread: ids are assigned to the items first, then
 * the model writer stores the whole list under one group id. An exception from either step is
 * reported and swallowed, so the task always yields null and the caller is never told whether the
 * save worked.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.List;

import dralalio.launcher.core.AppComponents;

public class AddItemsTask extends AsyncTask<AddItemsTask.AddItemsParams, Void, Void> {

    @Override
    protected Void doInBackground(AddItemsParams[] addItemsParams) {
        return addItems(addItemsParams);
    }

    protected Void addItems(AddItemsParams[] addItemsParams) {
        // Only the first params object is read; any further ones given to execute are ignored.
        AddItemsParams params = addItemsParams[0];

        List<LaunchableItem> newItems = params.items;
        try {
            // Ids are set on the list before the writer sees it, and the same list object is then
            // saved.
            LaunchableItem.assignIds(newItems);

            ModelWriter modelWriter = params.core.backgroundTasks.getModelWriter();
            modelWriter.saveItems(params.groupId, newItems);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        return null;
    }

    public static class AddItemsParams {
        final AppComponents core;
        final int groupId;
        final List<LaunchableItem> items;

        public AddItemsParams(AppComponents core, int groupId, List<LaunchableItem> items) {
            this.core = core;
            this.groupId = groupId;
            this.items = items;
        }
    }
}
