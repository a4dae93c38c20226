/*
 * Creates one AppComponents for the process when the Application starts and exposes it to callers.
 * Startup stops early in LeakCanary's analyzer process, and Timber's debug tree is planted only
 * for debuggable builds.
 */
package dralalio.launcher.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.squareup.leakcanary.LeakCanary;

import timber.log.Timber;

public class LauncherApplication extends Application {

    private AppComponents components;

    @Override
    public void onCreate() {
        super.onCreate();

        // LeakCanary's analyzer process doesn't need the launcher components.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);

        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debug) {
            Timber.plant(new Timber.DebugTree());
        }

        components = new AppComponents(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // components stays null when onCreate returned early in the analyzer process, so this
        // check covers that case.
        if (components != null) {
            components.release();
            components = null;
        }
    }

    public AppComponents getComponents() {
        return components;
    }

    /**
     * Needs the Application context, such as getApplicationContext(); an Activity context throws
     * instead.
     */
    public static AppComponents getComponents(Context context) {
        if (context instanceof LauncherApplication) {
            return ((LauncherApplication) context).getComponents();
        }
        throw new RuntimeException("Context must be instance of LauncherApplication!");
    }
}
