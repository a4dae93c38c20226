package dralalio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.core.AppStartup;
import dralalio.launcher.notification.NotificationListener;
import dralalio.launcher.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Puts apps into the emulated device the way the platform reports them, and reads the screen. */
public final class TestDevice {

    private TestDevice() {
    }

    /** Installs a launchable app: the package manager and LauncherApps both report its activity. */
    public static ComponentName addApp(String label, String packageName) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.name = label;
        app.nonLocalizedLabel = label;
        app.flags = ApplicationInfo.FLAG_INSTALLED;
        app.enabled = true;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        activity.exported = true;
        activity.enabled = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(pkg);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);

        UserHandle user = Process.myUserHandle();
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, user)));
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        shadowOf(launcherApps).addActivity(user, info);
        shadowOf(launcherApps).addEnabledPackage(user, packageName);
        return component;
    }

    /** The process ends: the app's static state starts empty again, as on a device. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(AppStartup.class, "sLoaded", false);
        ReflectionHelpers.setStaticField(NotificationListener.class, "connected", false);
        ReflectionHelpers.setStaticField(NotificationListener.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationListener.class, "listener", null);
    }

    /** Ends the process and starts it again from the store, then opens a new home. */
    public static Activity restart() {
        Application application = RuntimeEnvironment.getApplication();
        application.onTerminate();
        newProcess();
        application.onCreate();
        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return again;
    }

    /** Lets the main looper, its delayed work and animations, and the app's background tasks finish. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the Search setting on, Home pressed at home opens the search; Back then builds home again. */
    public static void searchAndBack(ActivityController<HomeActivity> controller) {
        controller.windowFocusChanged(true);
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle();
        controller.get().onBackPressed();
        settle();
    }

    /** Accepts the terms on first start, picks the given apps as favourites and confirms with the FAB. */
    public static void finishOnboarding(Activity home, String... favourites) {
        settle();
        home.findViewById(R.id.button_positive).performClick();
        settle();
        for (String label : favourites) {
            clickRow(home, label);
        }
        home.findViewById(R.id.large_fab).performClick();
        settle();
    }

    /** Clicks the first row of the home list that shows the given text, scrolling down to it. */
    public static void clickRow(Activity home, String text) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        for (int page = 0; page < 20; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (texts(row).contains(text)) {
                    row.performClick();
                    settle();
                    return;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            settle();
        }
        throw new AssertionError("No row shows " + text + ": " + texts(list));
    }

    /** The first text view below root that shows the given text, or null. */
    public static View viewShowing(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewShowing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views below the given view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
