/*
 * Saves one widget entity in the background through the launcher's widget store and passes the row
 * read back by id to a callback on the main thread. addWidget copies the callback from the params
 * into a field, so onWidgetAdded depends on that background step having run first.
 */
package dralalio.launcher.legacy_shortcuts;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import unnamed.WidgetEntity;
import unnamed.WidgetStore;

@SuppressWarnings("deprecation")
public class WidgetAddTask extends AsyncTask<
        WidgetAddTask.Params,
        Void,
        WidgetEntity> {

    private Callback callback;

    @Override protected WidgetEntity doInBackground(Params... array) {
        return addWidget(array);
    }

    @Override
    protected void onPostExecute(WidgetEntity item) {
        onWidgetAdded(item);
    }

    protected WidgetEntity addWidget(Params... array) {
        Params params = array[0];
        WidgetStore widgetStore = params.launcher.backgroundTasks.widgetStore();
        callback = params.callback;
        WidgetEntity item = params.widget;
        widgetStore.insert(item);
        // The callback gets whatever the store returns for the inserted id, not the object passed
        // in the params.
        return widgetStore.get(item.id);
    }

    protected void onWidgetAdded(WidgetEntity item) {
        super.onPostExecute(item);
        callback.onWidgetReady(item);
    }

    public interface Callback {
        void onWidgetReady(WidgetEntity item);
    }

    public static class Params {
        Callback callback;
        AppComponents launcher;
        WidgetEntity widget;

        public Params(Callback callback, AppComponents launcher, WidgetEntity widget) {
            this.callback = callback;
            this.launcher = launcher;
            this.widget = widget;
        }
    }
}
