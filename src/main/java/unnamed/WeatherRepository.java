package unnamed;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import dralalio.launcher.R;

/**
 * Reads the current weather from the weather service and opens its forecast.
 */
public class WeatherRepository {

    /** One weather reading, with the temperature in the units it was asked for. */
    public static class WeatherInfo {
        private final String[] conditions;
        private final int temperature;
        private final boolean metric;
        private final long time;

        public WeatherInfo(String[] conditions, int temperature, boolean metric, long time) {
            this.conditions = conditions;
            this.temperature = temperature;
            this.metric = metric;
            this.time = time;
        }

        public String[] getConditions() {
            return conditions;
        }

        /** Whole degrees, Celsius when isMetric(), else Fahrenheit. */
        public int getTemperature() {
            return temperature;
        }

        public boolean isMetric() {
            return metric;
        }

        /** When it was read, in System.currentTimeMillis() time. */
        public long getTime() {
            return time;
        }
    }

    /** The current weather, or null when the service has none. Blocking: call off the main thread. */
    public static WeatherInfo load(Context context, boolean metric) {
        WeatherService.Reading reading = new WeatherService(context).readCurrent();
        if (reading == null) {
            return null;
        }
        float degrees = metric ? reading.celsius : reading.celsius * 9f / 5f + 32f;
        return new WeatherInfo(reading.conditions, Math.round(degrees), metric, System.currentTimeMillis());
    }

    /** Opens the service's forecast page, or a web search for the weather when it gives none. */
    public static void showForecast(Context context, Rect sourceBounds, Bundle options) {
        String url = new WeatherService(context).getForecastUrl();
        Intent intent;
        if (url != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, context.getString(R.string.pref_weather));
        }
        intent.setSourceBounds(sourceBounds);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent, options);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showError(context);
        }
    }
}
