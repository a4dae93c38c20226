/*
 * Broadcasts the launcher's current screen index as a named variable to an external widget app.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends variables to Kustom.
 */
public final class KustomVarSender {

    /**
     * Sends a screen variable value to Kustom.
     */
    public static void sendScreenVariable(Context context, int screen) {
        Intent intent = new Intent("org.kustom.action.SEND_VAR");
        intent.putExtra("org.kustom.action.EXT_NAME", "niagara-launcher");
        intent.putExtra("org.kustom.action.VAR_NAME", "screen");
        // The value travels as a string, so screen 2 is sent as "2".
        intent.putExtra("org.kustom.action.VAR_VALUE", Integer.toString(screen));
        context.sendBroadcast(intent);
    }
}
