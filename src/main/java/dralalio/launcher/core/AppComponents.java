/*
 * Holds the launcher's shared components as public fields and builds them in two phases. The
 * constructor sets the context, search session, prefs and analytics, then builds AppStartup, which
 * calls back into initComponents. initComponents first constructs every component, then runs an
 * init pass that hands each one this holder, so components reach each other through these fields.
 * release tears down listeners, receivers and workers, and the settings screen is built only on
 * demand.
 */
package dralalio.launcher.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dralalio.launcher.details.AppSelection;
import dralalio.launcher.imported.ImportedDataLoader;
import dralalio.launcher.legacy_shortcuts.ShortcutsController;
import dralalio.launcher.notification.NotificationTracker;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.settings.SettingsScreen;
import dralalio.launcher.util.FontLoader;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.IdGenerator;
import dralalio.launcher.util.LauncherUtils;

import unnamed.AnalyticsTracker;
import unnamed.AppListManager;
import unnamed.AppShortcutsHelper;
import unnamed.BackgroundTasks;
import unnamed.FabStateController;
import unnamed.FolderStore;
import unnamed.HomeGrid;
import unnamed.IconBytesEncoder;
import unnamed.IconLoader;
import unnamed.LauncherAppsCallback;
import unnamed.LauncherBroadcastManager;
import unnamed.LauncherDatabase;
import unnamed.LauncherNavigator;
import unnamed.LauncherViewModel;
import unnamed.ModernHomeGrid;
import unnamed.PackageTracker;
import unnamed.RemoteConfigHelper;
import unnamed.ReplyController;
import unnamed.ScrollController;
import unnamed.SearchSessionController;
import unnamed.ShortcutLoader;

public class AppComponents {
    /**
     * Holds the Application given to the constructor; release sets it to null as its last step.
     */
    public Context context;
    public SharedPreferences prefs;

    public AnalyticsTracker analytics;
    public AppStartup startup;

    public AppShortcutsHelper appShortcuts;
    public NotificationTracker notificationTracker;
    public LauncherBroadcastManager broadcastManager;
    public HomeGrid homeGrid;
    public FabStateController fabState;
    public LauncherViewModel viewModel;
    public LauncherNavigator navigator;
    public ImportedDataLoader importer;
    public LauncherAppsCallback launcherApps;
    public PackageTracker packageTracker;
    public LauncherDatabase launcherDb;
    public FontLoader fontLoader;
    public ScrollController scrollController;
    public SearchSessionController searchSession;
    /**
     * Filled by RemoteConfigHelper.create during initComponents, not constructed directly like
     * most fields.
     */
    public com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    public IconLoader iconLoader;
    public ReplyController replyController;
    public AppSelection details;
    public FolderStore folders;
    public IconBytesEncoder iconEncoder;

    public ScrollManager scrollbar;
    public ShortcutsController legacyShortcuts;
    public ShortcutLoader shortcutLoader;
    public AppListManager appList;
    public BackgroundTasks backgroundTasks;

    // Utils
    public HeightUtil screenMetrics;

    public AppComponents(Application app) {
        context = app;
        // searchSession, prefs and analytics must be set before AppStartup is built. Its constructor
        // reads prefs and runs initComponents synchronously.
        searchSession = new SearchSessionController();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Analytics
        {
            analytics = new AnalyticsTracker(this);
        }

        // The startup field stays null until AppStartup's constructor returns, so it is still null
        // during the initComponents call that constructor makes.
        startup = new AppStartup(this);
    }

    /**
     * Can run more than once, since AppStartup calls it from both of its loading paths. Each run
     * replaces the components below with new instances, but keeps context, prefs, analytics,
     * startup and searchSession.
     */
    public void initComponents() {
        // Resets the ID counter so that IDs handed out by the components built below start again
        // on each run.
        IdGenerator.resetIdCounter();

        // General components
        packageTracker = PackageTracker.Companion.getInstance(context);
        viewModel = new LauncherViewModel();
        launcherDb = new LauncherDatabase(this);
        scrollbar = new ScrollManager();
        backgroundTasks = new BackgroundTasks(context);
        appList = new AppListManager();
        folders = new FolderStore();
        fontLoader = new FontLoader(this);
        launcherApps = new LauncherAppsCallback();
        broadcastManager = new LauncherBroadcastManager();
        screenMetrics = new HeightUtil(context);
        legacyShortcuts = new ShortcutsController();
        shortcutLoader = new ShortcutLoader();
        fabState = new FabStateController();
        iconEncoder = new IconBytesEncoder();
        appShortcuts = new AppShortcutsHelper(this);

        // Both branches store into the HomeGrid field, so later calls such as init, refresh and
        // release go through the same type whichever grid is chosen.
        if (LauncherUtils.MODERN_PLATFORM) {
            homeGrid = new ModernHomeGrid();
        } else {
            homeGrid = new HomeGrid();
        }

        replyController = new ReplyController();
        details = new AppSelection();
        iconLoader = new IconLoader();
        importer = new ImportedDataLoader(this);
        remoteConfig = RemoteConfigHelper.create(this);
        notificationTracker = new NotificationTracker(this);
        scrollController = new ScrollController();
        navigator = new LauncherNavigator(this);
        // The navigator is set up before the init pass, so the init methods below find it ready.
        navigator.initialize();

        // Every component already exists when this pass starts, so an init may look up any field.
        // Only the calls above it have finished their own init, though.
        launcherApps.initialize(this);
        scrollbar.init(this);
        appList.init(this);
        legacyShortcuts.init(this);
        homeGrid.init(this);
        fabState.init(this);
        shortcutLoader.init(this);
        iconEncoder.init(this);
        // ReplyController gets the holder through setCore rather than an init method.
        replyController.setCore(this);
        details.init(this);
        iconLoader.init(this);
        scrollController.init(this);

        // Sub-components initialization is completed.
        analytics.onCleared();
    }

    /**
     * Each step is null-checked because release may run before initComponents has built these
     * fields. The importer is stopped early but released only after the background tasks have shut
     * down.
     */
    public void release() {
        if (launcherApps != null) {
            launcherApps.unregister();
        }
        if (importer != null) {
            importer.stop();
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceivers();
        }
        if (homeGrid != null) {
            homeGrid.release();
        }
        if (backgroundTasks != null) {
            backgroundTasks.shutdown();
        }
        if (importer != null) {
            importer.release();
        }
        context = null;
    }

    // Create the instance only when it's required.
    private SettingsScreen settings;

    /**
     * Builds the SettingsScreen on the first call and returns that same instance until
     * clearSettings drops it.
     */
    public SettingsScreen getSettings() {
        if (settings == null) {
            settings = new SettingsScreen(this);
        }
        return settings;
    }

    /**
     * After this, the next getSettings call builds a fresh SettingsScreen.
     */
    public void clearSettings() {
        settings = null;
    }
}
