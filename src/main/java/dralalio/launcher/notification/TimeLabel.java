package dralalio.launcher.notification;

import android.content.Context;
import android.text.format.DateUtils;

import dralalio.launcher.R;

/**
 * Short label of a notification's time relative to now ("now", "5m", "3h", "2d"); older or future
 * times show the date or clock time. The text is worked out on each getText call.
 */
public class TimeLabel {

    private final Context context;
    private final long when;

    public TimeLabel(Context context, long when) {
        this.context = context;
        this.when = when;
    }

    public String getText() {
        long diff = System.currentTimeMillis() - when;
        if (diff < 0) {
            // a time still to come (an event reminder, say) shows its clock time
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME);
        }
        if (diff < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.time_label_now);
        }
        if (diff < DateUtils.HOUR_IN_MILLIS) {
            return context.getString(R.string.time_label_minutes, diff / DateUtils.MINUTE_IN_MILLIS);
        }
        if (diff < DateUtils.DAY_IN_MILLIS) {
            return context.getString(R.string.time_label_hours, diff / DateUtils.HOUR_IN_MILLIS);
        }
        if (diff < DateUtils.WEEK_IN_MILLIS) {
            return context.getString(R.string.time_label_days, diff / DateUtils.DAY_IN_MILLIS);
        }
        return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
