package dralalio.launcher.imported;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time and date texts of the clock row. While started it follows the system clock (minute ticks,
 * time and time zone changes) and tells its callbacks; setHidden tracks whether the launcher is
 * out of sight, so callbacks hear when the user comes back.
 */
public class ImportedDataLoader {

    public interface Callback {
        /** The user came back to the launcher. */
        void onUserReturn();

        /** The time, date or the clock settings changed. */
        void onTimeChanged();
    }

    private final AppComponents launcher;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private boolean started = false;
    private boolean hidden = false;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyTimeChanged();
        }
    };

    public ImportedDataLoader(AppComponents launcher) {
        this.launcher = launcher;
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean is24HourFormat() {
        return DateFormat.is24HourFormat(launcher.context);
    }

    public CharSequence getTimeText() {
        if (!launcher.prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)) {
            return "";
        }
        boolean showAmPm = launcher.prefs.getBoolean("dralalio.launcher.key.SHOW_AM_PM", true);
        String pattern = is24HourFormat() ? "H:mm" : (showAmPm ? "h:mm a" : "h:mm");
        return DateFormat.format(pattern, new Date());
    }

    public CharSequence getDateText() {
        if (!launcher.prefs.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)) {
            return "";
        }
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd");
        return DateFormat.format(pattern, new Date());
    }

    /** Starts following the clock; the texts are brought up to date at once. */
    public void start() {
        if (!started) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            launcher.context.registerReceiver(timeReceiver, filter);
            started = true;
        }
        notifyTimeChanged();
    }

    public void stop() {
        if (started) {
            launcher.context.unregisterReceiver(timeReceiver);
            started = false;
        }
    }

    /** Out of sight while hidden; showing again tells the callbacks the user is back. */
    public void setHidden(boolean hidden) {
        boolean returning = this.hidden && !hidden;
        this.hidden = hidden;
        if (returning) {
            handler.post(() -> {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onUserReturn();
                }
            });
        }
    }

    /** The clock settings or the weather changed: the clock row is drawn anew. */
    public void refresh() {
        notifyTimeChanged();
    }

    public void release() {
        stop();
        callbacks.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void notifyTimeChanged() {
        // callers may be off the main thread (weather reads); the rows are changed on it
        handler.post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onTimeChanged();
            }
        });
    }
}
