/*
 * Checks the weather shown on home's clock row against location permission and the unit setting.
 * Setup installs an app, reports GPS and writes a weather.properties file in the app's files
 * directory with 21.5 °C and the conditions clear and windy. Each test builds home, opens settings
 * through SettingsTest's helpers, and then reads the preference, the permission request, or the
 * temperature and condition text views.
 */
package dralalio.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import dralalio.launcher.ui.HomeActivity;

public class WeatherTest extends LauncherTest {

    /**
     * Tests write this key with commit(), which is synchronous, so the value is stored before home
     * or settings reads it.
     */
    private static final String KEY_ENABLED = "dralalio.launcher.key.WEATHER_ENABLED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void giveWeatherAndGps() throws IOException {
        TestDevice.addApp("Alpha", "com.example.alpha");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        // The name matches WeatherService.DATA_FILE, which reads a temperature in °C and
        // comma-separated conditions.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "weather.properties"))) {
            out.write("temperature=21.5\nconditions=clear,windy\n");
        }
    }

    /**
     * Each call builds a fresh home without keeping its controller and finishes onboarding with
     * "Alpha".
     */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.finishOnboarding(home, "Alpha");
        return home;
    }

    /**
     * Joins the two views with a space, e.g. "22°C clear".
     */
    private static String weatherOn(Activity home) {
        return ((TextView) home.findViewById(R.id.weather_temperature)).getText() + " "
                + ((TextView) home.findViewById(R.id.weather_condition)).getText();
    }

    @Test
    public void withoutPermissionTheSwitchStaysOffAndThePermissionIsAsked() {
        // The weather is stored as on while no location permission is granted.
        prefs.edit().putBoolean(KEY_ENABLED, true).commit();
        Activity settings = SettingsTest.openSettings(home());
        // No permission: opening settings turned the weather off.
        assertFalse(prefs.getBoolean(KEY_ENABLED, true));

        // Features, then the Weather sub-screen, then its Weather switch; with no permission, the
        // click leaves it off and asks for fine then coarse location in that order.
        SettingsTest.clickSettings(settings, "Features", "Weather", "Weather");
        assertFalse(prefs.getBoolean(KEY_ENABLED, true));
        CompoundButton toggle = SettingsTest.settingsRow(settings, "Weather").findViewById(android.R.id.checkbox);
        assertFalse(toggle.isChecked());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void weatherOnShowsTheGivenTemperatureAndConditionOnTheClockRow() {
        // Only fine location is granted, and that is enough for the weather to show.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home();
        Activity settings = SettingsTest.openSettings(home);
        SettingsTest.clickSettings(settings, "Features", "Weather", "Weather");
        TestDevice.settle();
        // 21.5 °C from the file must show as 22°C, so it is rounded to whole degrees, half up, and
        // only the first condition, clear, shows.
        assertEquals("22°C clear", weatherOn(home));

        // the forecast opens from the weather on the clock row
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.weather_button).performClick();
        Intent forecast = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, forecast.getAction());
        assertNotNull(forecast.getSourceBounds());
    }

    @Test
    public void imperialUnitsShowTheTemperatureConverted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The weather is on before home is built, so no switch click is needed here.
        prefs.edit().putBoolean(KEY_ENABLED, true).commit();
        HomeActivity home = home();
        Activity settings = SettingsTest.openSettings(home);
        SettingsTest.clickSettings(settings, "Features", "Weather", "Temperature units");
        SettingsTest.clickInDialog("Imperial (°F)");
        TestDevice.settle();
        // 21.5 °C × 9/5 + 32 = 70.7 °F, shown rounded as 71°F.
        assertEquals("71°F clear", weatherOn(home));
        // The units row's summary must show the chosen entry.
        assertTrue(TestDevice.texts(SettingsTest.settingsRow(settings, "Temperature units")).contains("Imperial (°F)"));
    }
}
