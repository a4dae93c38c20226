/*
 * Clock and date row with a weather forecast button: bind fills time and date from the imported
 * data loader and refreshes the forecast view, and onClick turns a tap on the clock, date or
 * weather view into an alarms, calendar or forecast screen.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ImportedDataLoader;
import dralalio.launcher.util.LauncherUtils;

public class ClockItem extends PaddingItem implements TypedItem {
    private final ImportedDataLoader loader;

    public ClockItem(AppComponents launcher, int paddingHeight) {
        // View type 2 and a fixed item id instead of a generated one, so every clock row has the
        // same id and HomeItem equality treats a rebuilt clock as the same row.
        super(launcher, 2, paddingHeight, 131073L);
        this.loader = launcher.importer;
    }

    @Override public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        DropResolver.ClockHolder clockHolder = (DropResolver.ClockHolder) holder;
        clockHolder.timeView.setText(loader.getTimeText());
        clockHolder.dateView.setText(loader.getDateText());
        WeatherRepository.WeatherInfo weather = launcher.launcherDb.getWeather();
        // Reference comparison, so a new weather object triggers a rebind even if its contents
        // match, and a null forecast is always passed through again.
        if (clockHolder.currentForecast != weather || clockHolder.currentForecast == null) {
            clockHolder.setForecast(weather);
        }
    }

    @Override public void onClick(DropResolver.Holder holder, View view) {
        super.onClick(holder, view);
        Intent intent;
        // Only the clock and date views build an intent that is started below; the weather button
        // is handled entirely in its own case and returns, and any other view does nothing.
        switch (view.getId()) {
            case R.id.clock:
                intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                break;
            case R.id.date: {
                intent = new Intent(Intent.ACTION_VIEW, CalendarContract.CONTENT_URI.buildUpon()
                        .appendPath("time").build());
            }
            break;
            case R.id.weather_button:
                Rect sourceBounds = LauncherUtils.getSourceBounds(view);
                Bundle opts = LauncherUtils.getActivityOptions(view);
                WeatherRepository.showForecast(context, sourceBounds, opts);
                // After opening the forecast, a weather refresh is requested and the event is
                // logged.
                launcher.launcherDb.refreshWeather();
                launcher.analytics.logEvent("opened_weather_forecast");
                return;
            default:
                return;
        }
        try {
            // The flags open the target in a fresh task so it does not stack onto the launcher's
            // own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            ColorUtils.startActivity(context, intent, LauncherUtils.getActivityOptions(view));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showError(context);
        } catch (SecurityException e) {
            ErrorReporter.showError(context);
            ErrorReporter.report(e);
        }
    }

    /**
     * Every ClockItem equals every other, whatever its time, date or padding.
     */
    @Override public boolean equals(Object obj) {
        return obj instanceof ClockItem;
    }

    @Override public String toString() {
        return "Clock";
    }

    /**
     * Fixed type pair (1, 0) distinguishes the clock from plain padding rows, which report (0, 0).
     */
    @Override public int getInfoType() {
        return 1;
    }

    @Override public int getSubType() {
        return 0;
    }
}
