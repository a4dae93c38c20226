// Stand-in for a memory-leak detector (which runs its analysis in a separate helper process). No
// detector is bundled here: isHelperProcess is always false and install does nothing.
package unnamed;

import android.app.Application;
import android.content.Context;

public class DebugTools {

    public static boolean isHelperProcess(Context context) {
        return false;
    }

    public static void install(Application application) {
    }
}
