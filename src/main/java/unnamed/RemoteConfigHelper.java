package unnamed;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import dralalio.launcher.core.AppComponents;

/**
 * Remote switches with their in-app defaults. FastScrollController reads the two flags of the
 * settings entry in the alphabet scrollbar.
 */
public class RemoteConfigHelper {

    private static final long CACHE_SECONDS = 12 * 60 * 60;

    public static FirebaseRemoteConfig create(AppComponents components) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("show_settings_in_alphabet", true);
        defaults.put("show_settings_as_gear_in_alphabet", true);
        config.setDefaults(defaults);
        return config;
    }

    public static void fetch(AppComponents components) {
        components.remoteConfig.fetch(CACHE_SECONDS);
    }
}
