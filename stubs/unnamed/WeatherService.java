// Stand-in for the outside location/weather service the launcher's weather row reads (current
// conditions and temperature at the device's location). The service cannot be had here, so this
// answers from a small file on this machine that the user or a test writes:
//   <app files dir>/weather.properties
//     temperature=21.5            degrees Celsius
//     conditions=clear,windy      comma-separated condition names
//     forecast_url=https://...    optional page the forecast opens
// Without that file (or without a temperature in it) there is no weather.
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class WeatherService {

    public static final String DATA_FILE = "weather.properties";
    private static final String TAG = "WeatherService";

    /** One observation: temperature in degrees Celsius and the condition names. */
    public static class Reading {
        public final float celsius;
        public final String[] conditions;

        Reading(float celsius, String[] conditions) {
            this.celsius = celsius;
            this.conditions = conditions;
        }
    }

    private final File dataFile;

    public WeatherService(Context context) {
        dataFile = new File(context.getFilesDir(), DATA_FILE);
    }

    /** The current weather, or null when none has been given. Blocking: call off the main thread. */
    public Reading readCurrent() {
        Properties data = load();
        if (data == null) {
            return null;
        }
        String temperature = data.getProperty("temperature");
        if (temperature == null) {
            Log.w(TAG, dataFile + " has no temperature");
            return null;
        }
        float celsius;
        try {
            celsius = Float.parseFloat(temperature.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad temperature in " + dataFile + ": " + temperature);
            return null;
        }
        List<String> conditions = new ArrayList<>();
        for (String c : data.getProperty("conditions", "").split(",")) {
            if (!c.trim().isEmpty()) {
                conditions.add(c.trim());
            }
        }
        Log.i(TAG, "read " + celsius + " C " + conditions);
        return new Reading(celsius, conditions.toArray(new String[0]));
    }

    /** The forecast page given in the file, or null. */
    public String getForecastUrl() {
        Properties data = load();
        return data == null ? null : data.getProperty("forecast_url");
    }

    private Properties load() {
        if (!dataFile.isFile()) {
            Log.i(TAG, "no weather data: " + dataFile + " is missing");
            return null;
        }
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
            return data;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + dataFile, e);
            return null;
        }
    }
}
