package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * Gives an app the user's label, or with a null label its own one again (LoadItemTask's job).
 */
public class RenameAppTask extends LoadItemTask {

    public static class Params extends LoadItemParams {
        public Params(AppComponents core, AppItem item, CharSequence label) {
            super(core, item, label);
        }
    }
}
