/*
 * Saves one shortcut entity off the main thread and delivers the stored copy to a callback on the
 * main thread. addShortcut inserts the entity, reads it back by id and copies the callback from
 * the params into a field. onShortcutAdded then calls that callback, so it relies on the
 * background step having run first.
 */
package dralalio.launcher.legacy_shortcuts;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import unnamed.ShortcutEntity;
import unnamed.ShortcutStore;

@SuppressWarnings("deprecation")
public class ShortcutAddTask extends AsyncTask<
        ShortcutAddTask.Params,
        Void,
        ShortcutEntity> {

    private Callback callback;

    @Override protected ShortcutEntity doInBackground(Params... array) {
        return addShortcut(array);
    }

    @Override
    protected void onPostExecute(ShortcutEntity item) {
        onShortcutAdded(item);
    }

    protected ShortcutEntity addShortcut(Params... array) {
        Params params = array[0];
        ShortcutStore shortcutStore = params.launcher.backgroundTasks.shortcutStore();
        callback = params.callback;
        ShortcutEntity shortcut = params.shortcut;
        shortcutStore.insert(shortcut);
        // The callback receives the row read back from the store by the inserted entity's id, not
        // the object that was passed in.
        return shortcutStore.get(shortcut.id);
    }

    protected void onShortcutAdded(ShortcutEntity item) {
        super.onPostExecute(item);
        callback.onShortcutReady(item);
    }

    public interface Callback {
        void onShortcutReady(ShortcutEntity item);
    }

    public static class Params {
        AppComponents launcher;
        Callback callback;
        ShortcutEntity shortcut;

        public Params(AppComponents launcher, Callback callback, ShortcutEntity shortcut) {
            this.launcher = launcher;
            this.callback = callback;
            this.shortcut = shortcut;
        }
    }
}
