package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.PermissionHelper;

/**
 * The weather shown in the clock row: whether it is on, its units, and the last reading, which
 * is refreshed while the home screen is active.
 */
public class LauncherDatabase {

    private static final String KEY_WEATHER_ENABLED = "dralalio.launcher.key.WEATHER_ENABLED";
    private static final String KEY_USE_METRIC_UNITS = "dralalio.launcher.key.USE_METRIC_UNITS";
    private static final long REFRESH_INTERVAL = 30 * DateUtils.MINUTE_IN_MILLIS;

    private final AppComponents launcher;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeatherRepository.WeatherInfo weather;

    private final Runnable periodicRefresh = new Runnable() {
        @Override
        public void run() {
            refreshWeather();
            mainHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public LauncherDatabase(AppComponents launcher) {
        this.launcher = launcher;
    }

    public boolean isMetric() {
        return launcher.prefs.getBoolean(KEY_USE_METRIC_UNITS, true);
    }

    public boolean isWeatherEnabled() {
        return launcher.prefs.getBoolean(KEY_WEATHER_ENABLED, false);
    }

    /** Turning it on reads the weather; turning it off drops the shown reading. */
    public void setWeatherEnabled(boolean enabled) {
        launcher.prefs.edit().putBoolean(KEY_WEATHER_ENABLED, enabled).apply();
        if (enabled) {
            refreshWeather();
        } else if (weather != null) {
            weather = null;
            notifyWeatherChanged();
        }
    }

    /** The last reading, or null when the weather is off or none has arrived. */
    public WeatherRepository.WeatherInfo getWeather() {
        return isWeatherEnabled() ? weather : null;
    }

    /** Reads the weather again in the background (needs it on and the location permission). */
    public void refreshWeather() {
        final Context context = launcher.context;
        if (!isWeatherEnabled() || !PermissionHelper.hasLocationPermission(context)) {
            return;
        }
        final boolean metric = isMetric();
        executor.execute(() -> {
            WeatherRepository.WeatherInfo info = WeatherRepository.load(context, metric);
            mainHandler.post(() -> onWeatherLoaded(info));
        });
    }

    /** While active the reading is kept fresh: now if it is older than the interval, then on every interval. */
    public void setActive(boolean active) {
        mainHandler.removeCallbacks(periodicRefresh);
        if (active) {
            long age = weather == null ? REFRESH_INTERVAL : System.currentTimeMillis() - weather.getTime();
            mainHandler.postDelayed(periodicRefresh, Math.max(0, REFRESH_INTERVAL - age));
        }
    }

    private void onWeatherLoaded(WeatherRepository.WeatherInfo info) {
        weather = info;
        if (info != null) {
            launcher.analytics.logWeatherRefreshed(info);
        }
        notifyWeatherChanged();
    }

    /** The clock row shows the weather, so its callbacks are told. */
    private void notifyWeatherChanged() {
        launcher.importer.refresh();
    }
}
