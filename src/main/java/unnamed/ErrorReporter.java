package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import dralalio.launcher.R;
import timber.log.Timber;

/**
 * Sends caught failures to the crash reporter (and the log), and tells the user about failures
 * with a short toast.
 */
public class ErrorReporter {

    /** Records a caught failure with the crash reporter. */
    public static void report(Throwable t) {
        Timber.e(t);
        Crashlytics.logException(t);
    }

    public static void reportWithMessage(String message, Throwable t) {
        Timber.i(t, message);
        Crashlytics.log(message);
        Crashlytics.logException(t);
    }

    public static void showError(Context context) {
        toast(context, R.string.error_generic);
    }

    /** No app or activity took the intent. */
    public static void showActivityNotFound(Context context) {
        toast(context, R.string.activity_not_found);
    }

    public static void showSettingsError(Context context) {
        toast(context, R.string.error_settings_not_found);
    }

    public static void showSnoozeError(Context context) {
        toast(context, R.string.error_snooze_unavailable);
    }

    public static void showGpsWarning(Context context) {
        toast(context, R.string.gps_warning);
    }

    public static void showPressKit(Context context) {
        toast(context, R.string.press_kit_unavailable);
    }

    private static void toast(Context context, int resId) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, resId, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, resId, Toast.LENGTH_SHORT).show());
        }
    }
}
