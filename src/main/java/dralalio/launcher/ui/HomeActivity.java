/*
 * The home screen activity. onCreate lays the window out behind the system bars, takes the shared
 * component graph from the application, inflates and binds the views, and wraps them in helper
 * controllers for the list, insets, reply panel and search session. After that, state mostly flows
 * one way: LiveData held by the components is observed in observeLiveData and setupToolbar, and
 * each callback pushes its value into a view or controller, with most of them ignoring null.
 * Height changes flow back out through updateScrollLayout into the shared HeightUtil. Search
 * focus, query and close events are routed by the navigator's numeric mode to the current screen.
 * The destroyed flag guards callbacks that can still fire after onDestroy, which releases the
 * helpers and drops the components reference.
 */
package dralalio.launcher.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.imported.ShapeDrawables;
import dralalio.launcher.scrollbar.FastScrollController;
import dralalio.launcher.scrollbar.ScrollbarHandle;
import dralalio.launcher.scrollbar.ScrollbarView;
import dralalio.launcher.settings.ModernPreferencesActivity;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.KustomVarSender;
import dralalio.launcher.util.LauncherDialogs;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.PermissionHelper;
import dralalio.launcher.util.TintSearchView;
import dralalio.launcher.util.ThemeUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import unnamed.ColorUtils;
import unnamed.GestureHelper;
import unnamed.InsetsController;
import unnamed.ReplyView;
import unnamed.AppSearchSection;
import unnamed.IconPickerSection;
import unnamed.FabStateController;
import unnamed.SearchSessionController;
import unnamed.IconSearchSection;
import unnamed.HomeRecyclerBinder;
import unnamed.ErrorReporter;
import unnamed.ShortcutHelper;
import unnamed.ThemeColors;
import unnamed.ToolbarScreen;

public class HomeActivity extends AppCompatActivity {

    /**
     * Kept in a field so onDestroy can remove this exact listener from recyclerView.
     */
    private RecyclerView.OnScrollListener scrollListener;
    private View dockDivider;

    private ViewGroup rootView;
    private ViewGroup rootViewInSystemWindows;
    private ScrollbarView scrollView;
    private ScrollbarHandle scrollbarHandle;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    private TextView toolbarText;
    private View toolbarBox;
    private TintSearchView searchView;
    private Drawable backIcon;
    private Drawable overflowIcon;

    private FastScrollController fastScroll;
    private HomeRecyclerBinder recyclerBinder;
    private InsetsController insetsController;
    private ReplyView replyView;
    private SearchSessionController searchSession;

    /**
     * Filled lazily by getWindowToken and re-queried while it is still null, because the decor
     * view has no token until the window is attached.
     */
    private IBinder windowToken;
    /**
     * The shared screen-metrics object from the components. It receives inset and height updates
     * here and supplies the toolbar sizes.
     */
    public HeightUtil heightUtil;

    /**
     * Set in onDestroy. Checked by layout listeners, animation ends, FAB callbacks and search
     * listeners that may still run after the activity is gone.
     */
    private boolean destroyed;
    /**
     * The last value from onWindowFocusChanged; onNewIntent uses it to tell a Home press while
     * already in front.
     */
    private boolean windowFocused;

    /**
     * Set to null in onDestroy, so no code may use it after destruction.
     */
    private AppComponents appComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content is drawn under the status and navigation bars; the real inset sizes reach
        // heightUtil through onInsetsApplied instead.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        applyOrientation(getResources().getBoolean(R.bool.allow_rotation));

        // Stores the resources in LauncherUtils before any view or helper below is created.
        LauncherUtils.setResources(getResources());

        appComponent = LauncherApplication.getComponents(getApplication());
        appComponent.details.setActive(true);

        heightUtil = appComponent.screenMetrics;

        searchSession = appComponent.searchSession;
        // The search session is shared through the components; it is attached here and detached in
        // onDestroy.
        searchSession.attach(appComponent);


        // The theme must be set before setContentView so the inflated views and the attributes
        // read later (isOnWallpaperDark in setupScrim) resolve against it.
        this.setTheme(appComponent.homeGrid.getThemeResId());
        this.setContentView(R.layout.activity_home);
        // Needs the inflated layout. It also sets up the toolbar, which throws if no support
        // action bar results.
        bindViews();

        // The first global layout is the first moment the views have real sizes, so heights and
        // startup wait for it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the layout update and startup.showHome
                        // happen only once per activity instance.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if(!destroyed) {
                            updateScrollLayout();
                            appComponent.startup.showHome(HomeActivity.this);
                        }
                        // The token may still be null here; onStart tries again.
                        if (HomeActivity.this.getWindowToken() != null) {
                            appComponent.homeGrid.setWindowToken(HomeActivity.this.getWindowToken());
                        }
                    }
                });
        // A layout change of the scroll view recomputes heights only when its height differs, as
        // checked in onRootLayoutChange.
        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> HomeActivity.this.onRootLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        // Built after bindViews because it takes the bound views. The scrollbar controller it
        // returns may be null, which later code checks in several places.
        recyclerBinder = new HomeRecyclerBinder(appComponent, recyclerView, scrollView, scrollbarHandle);
        fastScroll = recyclerBinder.getScrollbarController();
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


        // Registered only when present; onDestroy removes it under the same condition.
        if(fastScroll != null)
            heightUtil.addListener(fastScroll, false);

        // Any scroll of the list hides the dock divider. Nothing in this class makes it visible
        // again.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!destroyed)
                    hideDockDivider();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        insetsController = new InsetsController(appComponent, rootView);
        replyView = new ReplyView(appComponent, rootView);


        // The listener hands the insets back unchanged, so child views still receive them.
        rootView.setOnApplyWindowInsetsListener((v, insets) -> HomeActivity.this.onInsetsApplied(v, insets));

        // Observers are added only after every view and helper exists, because LiveData calls each
        // observer with its current value once the activity is started, and the callbacks use
        // these fields.
        observeLiveData();
        searchSession.showAppsPage();
    }

    /**
     * Compares heights, not positions: top - bottom is the negative height. Moving from 0..1800 to
     * 0..1600 gives -1800 against -1600, so heights are updated; a shift from 0..1800 to 100..1900
     * keeps -1800 and does nothing.
     */
    private void onRootLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (top - bottom != oldTop - oldBottom)
            if (!destroyed)
                updateScrollLayout();
    }

    /**
     * Returns the insets unconsumed so the default dispatch to children continues.
     */
    private WindowInsets onInsetsApplied(View v, WindowInsets insets) {
        if (!destroyed)
            heightUtil.updateInsets(insets);
        return insets;
    }

    /**
     * Reads the token from the decor view without forcing it to be created. The token is cached
     * only once it is non-null, so calls made before the window is attached keep returning null
     * and try again next time.
     */
    public IBinder getWindowToken() {
        if (windowToken == null) {
            View peekDecorView = getWindow().peekDecorView();
            if (peekDecorView != null)
                windowToken = peekDecorView.getWindowToken();
        }
        return windowToken;
    }

    /**
     * Only a VISIBLE divider is switched to INVISIBLE, which keeps its layout space; a divider
     * that is already INVISIBLE or GONE is left alone.
     */
    public void hideDockDivider() {
        boolean show = (dockDivider.getVisibility() == View.VISIBLE);
        if (show)
            dockDivider.setVisibility(View.INVISIBLE);
    }

    /**
     * The box spans the status bar, the toolbar and its top margin, while the toolbar itself is
     * the toolbar height minus that margin. Example: top inset 63, toolbar 168, margin 24 gives a
     * box of 255 and a toolbar of 144.
     */
    private void updateToolbarLayout() {
        ViewGroup.LayoutParams params = toolbarBox.getLayoutParams();
        params.height = heightUtil.getTopInset() + heightUtil.getToolbarHeightPx() + heightUtil.getToolbarMarginTop();
        toolbarBox.setLayoutParams(params);

        ConstraintLayout.LayoutParams toolbarParams = (ConstraintLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarParams.height = heightUtil.getToolbarHeightPx() - heightUtil.getToolbarMarginTop();
        toolbar.setLayoutParams(toolbarParams);
    }

    /**
     * Hands the scroll view's current height to heightUtil first, then sizes the toolbar from
     * heightUtil's values.
     */
    private void updateScrollLayout() {
        int scrollViewMaxheight = getScrollViewHeight();
        heightUtil.updateActivityHeight(this, scrollViewMaxheight);
        updateToolbarLayout();
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public ViewGroup getRootViewInSystemWindows() {
        return rootViewInSystemWindows;
    }

    /**
     * Every observer is tied to this activity's lifecycle, so LiveData drops them when it is
     * destroyed and a recreated activity registers its own.
     */
    private void observeLiveData() {
        appComponent.scrollbar.sectionsLiveData.observe(this, s -> HomeActivity.this.onSectionsChanged( s));
        appComponent.scrollbar.visibleLiveData.observe(this, v -> HomeActivity.this.onForcedVisibleChanged( v));
        appComponent.replyController.getVisible().observe(this, v -> HomeActivity.this.onReplyVisibleChanged( v));
        appComponent.replyController.getHasActive().observe(this, v -> HomeActivity.this.onHasActiveChanged(v));
        appComponent.details.getEnabled().observe(this, v -> HomeActivity.this.onTrackingChanged( v));
        appComponent.viewModel.showSettings.observe(this, v -> HomeActivity.this.onShowSettingsChanged(v));
        appComponent.viewModel.settingsAsGear.observe(this, v -> HomeActivity.this.onSettingsAsGearChanged( v));
        FabStateController fabController = appComponent.fabState;
        fabController.getShowFab().observe(this, v -> HomeActivity.this.onSearchVisibleChanged(v));
        fabController.title.observe(this, t -> HomeActivity.this.setToolbarTitle(t));
        fabController.actionVisible.observe(this, v -> HomeActivity.this.onActionBarChanged(v));
        fabController.toolbarVisible.observe(this, v -> HomeActivity.this.applyToolbarVisibility(fabController, v));
        appComponent.homeGrid.getThemeColors().observe(this, t -> HomeActivity.this.applyThemeColors(t));
        appComponent.viewModel.reloadEvent.observe(this, t -> HomeActivity.this.onThemeChanged(t));
        appComponent.viewModel.resetEvent.observe(this, t -> HomeActivity.this.onScrollToTop(t));
        appComponent.viewModel.gridLayout.observe(this, v -> HomeActivity.this.onGridLayoutChanged(v));
        appComponent.fabState.fabShown.observe(this, v -> HomeActivity.this.onFabStateChanged(v));
        appComponent.fabState.fabIcon.observe(this, d -> HomeActivity.this.setFabIcon(d));
        // Integer action codes on the event bus are dispatched by handleMenuAction.
        appComponent.viewModel.eventBus.observe(this, m -> HomeActivity.this.handleMenuAction(m));
    }

    /**
     * A null list is ignored, as is a missing scrollbar controller.
     */
    private void onSectionsChanged( List s) {
        if (fastScroll != null && s != null)
            fastScroll.setSections(s);
    }

    private void onForcedVisibleChanged(Boolean v) {
        if (v != null) {
            fastScroll.setForcedVisible(v);
        }
    }

    /**
     * The insets controller's translucency and the reply view always switch together from the same
     * value.
     */
    private void onReplyVisibleChanged(Boolean v) {
        if (v != null) {
            insetsController.setTranslucent(v);
            replyView.setShown(v);
        }
    }

    private void onHasActiveChanged(Boolean v) {
        replyView.setClearAllVisible(v);
    }

    /**
     * Null values are ignored; otherwise scroll tracking follows the details toggle.
     */
    private void onTrackingChanged(Boolean v) {
        if (v != null) {
            appComponent.scrollController.setTracking(v);
        }
    }


    private void onShowSettingsChanged(Boolean v) {
        if (v != null)
            fastScroll.setShowSettings(v);
    }

    private void onSettingsAsGearChanged( Boolean v) {
        if (v != null)
            fastScroll.setSettingsAsGear( v);
    }


    /**
     * GONE removes the search view from the toolbar layout rather than only hiding it.
     */
    private void onSearchVisibleChanged( Boolean v) {
        searchView.setVisibility(LauncherUtils.isTrue(v) ? View.VISIBLE : View.GONE);
    }


    private void setToolbarTitle(CharSequence t) {
        toolbarText.setText(t);
    }

    /**
     * With true, the toolbar shows the tinted back icon set as the up indicator in setupToolbar.
     */
    private void onActionBarChanged( Boolean v) {
        if (v != null) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowHomeEnabled(v);
                ab.setDisplayHomeAsUpEnabled(v);
            }
        }
    }

    /**
     * Top padding equal to the toolbar height keeps the list below the toolbar while it is shown;
     * before layout getHeight is 0. Showing sets VISIBLE at once so that the slide-in from
     * -boxHeight to 0 (200 ms) is seen. Hiding closes the options menu and acts only on a visible
     * box. When fabController is enabled it slides up and becomes INVISIBLE at the end of the
     * animation; otherwise it becomes INVISIBLE at once.
     */
    private void applyToolbarVisibility(FabStateController fabController, Boolean v) {
        if (v == null) {
            return;
        }
        scrollView.setPadding(0, v ? toolbar.getHeight() : 0, 0, 0);
        if (v) {
            if (fabController.isEnabled()) {
                TranslateAnimation animate = new TranslateAnimation(0, 0, -toolbarBox.getHeight(), 0);
                animate.setDuration(200);
                animate.setInterpolator(this, android.R.interpolator.linear_out_slow_in);
                toolbarBox.startAnimation(animate);
            }
            toolbarBox.setVisibility(View.VISIBLE);
        } else {
            closeOptionsMenu();
            if (toolbarBox.getVisibility() == View.VISIBLE) {
                if (fabController.isEnabled()) {
                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -toolbarBox.getHeight());
                    animate.setDuration(200);
                    toolbarBox.startAnimation(animate);
                    animate.setInterpolator(this, android.R.interpolator.fast_out_slow_in);
                    animate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The animation can end after onDestroy, so the view is not touched
                            // then.
                            if (!destroyed)
                                toolbarBox.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else
                    toolbarBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The back and overflow icons were wrapped for tinting in setupToolbar, so tinting them here
     * recolours the toolbar icons in place. The search view, scrollbar handle and FAB get the same
     * palette.
     */
    private void applyThemeColors(ThemeColors t) {
        if (t != null) {
            LauncherUtils.applyToolbarColor(t.background, toolbar);
            toolbarText.setTextColor(t.textColor);
            DrawableCompat.setTint(backIcon, t.accentColor);
            DrawableCompat.setTint(overflowIcon, t.accentColor);
            searchView.setTintColors(t.textColor, t.accentColor);
            fastScroll.setHandleColors(t.background, t.accentColor);
            appComponent.fabState.bindFab(fab, t.textColor, t.background);
        }
    }


    /**
     * The event is reset to null before recreate, because the new activity's observer receives the
     * current value. A value left non-null would make it recreate again.
     */
    private void onThemeChanged(Object t) {
        if (t != null) {
            appComponent.viewModel.reloadEvent.setValue(null);
            recreate();
        }
    }

    /**
     * Any non-null event scrolls the list to the first item.
     */
    private void onScrollToTop( Object t) {
        if (t != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * true selects the grid layout and false the home layout; null keeps the current one.
     */
    private void onGridLayoutChanged( Boolean v) {
        if (v != null) {
            if (v)
                recyclerBinder.useGridLayout();
            else
                recyclerBinder.useHomeLayout();
        }
    }

    private void onFabStateChanged( Boolean v) {
        if (v != null) {
            if (v)
                fab.show();
            else
                fab.hide();
        }
    }


    /**
     * Sets the new drawable and then hides the FAB. Once it is hidden, it is shown again only if
     * fabShown is true, so the icon change plays as a hide and show. With fabShown false or null
     * it stays hidden. Errors in the callback are reported instead of thrown.
     */
    private void setFabIcon(Drawable d) {
        fab.setImageDrawable(d);
        fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                try {
                    if (!destroyed && LauncherUtils.isTrue(appComponent.fabState.fabShown.getValue()))
                        HomeActivity.this.fab.show();
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        });
    }


    /**
     * Maps integer action codes from the event bus to actions; codes without a case, and null, do
     * nothing. Codes 13 and 14 open the same WebViewActivity and differ only in the type extra, 1
     * or 2.
     */
    private void handleMenuAction(Integer t) {
        if (t != null) {
            switch (t) {
                case 0:
                    recyclerBinder.startPendingDrag();
                    break;
                case 1:
                    openSettings();
                    break;
                case 2:
                    appComponent.details.show(this);
                    break;
                case 6:
                    fastScroll.relayout();
                    break;
                case 7:
                    fastScroll.endDrag(false);
                    break;
                case 8:
                    fastScroll.cancelScroll();
                    break;
                case 9:
                    LauncherDialogs.showNoFavoritesDialog(appComponent, this);
                    break;
                case 10:
                    LauncherDialogs.showTooManyFavoritesDialog(appComponent, this);
                    break;
                case 13:
                    Intent intentPrivacy = new Intent(this, WebViewActivity.class);
                    intentPrivacy.putExtra("dralalio.launcher.INTENT_EXTRA_WEBVIEW_TYPE", 1);
                    startActivity(intentPrivacy);
                    break;
                case 14:
                    Intent intentChangelog = new Intent(this, WebViewActivity.class);
                    intentChangelog.putExtra("dralalio.launcher.INTENT_EXTRA_WEBVIEW_TYPE", 2);
                    startActivity(intentChangelog);
                    break;
                case 15:
                    LauncherDialogs.showNotificationAccessDialog(appComponent.notificationTracker, appComponent, this);
                    break;
                case 16:
                    appComponent.scrollbar.commitPendingItem(fastScroll);
                    break;
                case 17:
                    ShortcutHelper.showWallpaperPicker(appComponent, this);
                    break;
                case 18:
                    PermissionHelper.requestPermissions(this);
                    break;
                case 19:
                    appComponent.legacyShortcuts.startShortcutActivity(this);
                    break;
                case 26:
                    LauncherDialogs.showNotificationDotsDialog(appComponent.notificationTracker, appComponent, this);
                    break;
            }
        }
    }

    /**
     * Every result, whatever its request code, is handed to the legacy shortcut handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        appComponent.legacyShortcuts.onActivityResult(this, requestCode, resultCode, data);
    }


    public void openSettings() {
        // Only the first opening flips locked (settings-as-gear) to false. The persisted flag stops this
        // branch on later calls, and apply() writes it asynchronously.
        if (!appComponent.prefs.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false)) {
            appComponent.viewModel.settingsAsGear.setValue(false);
            appComponent.prefs.edit().putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true).apply();
        }
        // Logged on every call, not just the first opening.
        appComponent.analytics.logEvent("hsi_open_settings");

        Intent i = new Intent(this, ModernPreferencesActivity.class);
        startActivity(i);
        // Must follow startActivity to replace the default transition for this launch.
        this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Returns 0 until the scroll view has been laid out.
     */
    public int getScrollViewHeight() {
        return scrollView.getHeight();
    }

    /**
     * Views are looked up inside their parent containers, and the toolbar's search view is found
     * before setupToolbar uses it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {

        rootView = findViewById(R.id.root_view);
        rootViewInSystemWindows = rootView.findViewById(R.id.root_view_in_system_windows);
        scrollView = rootViewInSystemWindows.findViewById(R.id.scroll_view);
        scrollbarHandle = rootViewInSystemWindows.findViewById(R.id.scrollbar_handle);
        recyclerView = scrollView.findViewById(R.id.recycler_view);
        fab = rootViewInSystemWindows.findViewById(R.id.large_fab);

        dockDivider = rootViewInSystemWindows.findViewById(R.id.dock_divider);
        toolbarBox = rootView.findViewById(R.id.toolbar_box);
        toolbar = toolbarBox.findViewById(R.id.toolbar);
        searchView = toolbar.findViewById(R.id.toolbar_search_view);

        // Every callback except long press and fling returns false or does nothing, so only those
        // two gestures act.
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                appComponent.navigator.onFabLongPressed();
            }

            // An upward fling on the FAB
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: velocityY -3000 and velocityX 500 is upward and mostly vertical, so the
                // navigator is asked; its answer becomes the result. A fling with velocityY -300
                // and velocityX 900 is rejected.
                return velocityY < 0 && -velocityY > Math.abs(velocityX)
                        && !destroyed && appComponent.navigator.onFabSwipedUp();
            }
        };
        GestureHelper gestureHelper = new GestureHelper(this, gestureListener);
        gestureHelper.setLongPressEnabled(true);

        fab.setOnClickListener(v -> HomeActivity.this.onFabClick(v));
        // The touch handler returns false, so the gesture helper sees every event while the click
        // listener still receives taps.
        fab.setOnTouchListener((v, event) -> HomeActivity.this.onFabTouch(gestureHelper, v, event));
        setupScrim();
        setupToolbar();

    }

    private void onFabClick(View v) {
        if (!destroyed)
            appComponent.navigator.onFabClicked();
    }

    private static boolean onFabTouch(GestureHelper gestureHelper, View v, MotionEvent event) {
        gestureHelper.onTouch(event);
        return false;
    }

    /**
     * lightStatusBar can only be true where the platform supports light status bars and the theme
     * marks the wallpaper as dark. The rounded top scrim is set only when lightStatusBar is false.
     */
    private void setupScrim() {
        View scrimTop = rootView.findViewById(R.id.scrim_view_top);

        boolean lightStatusBar = LauncherUtils.supportsLightStatusBar && ThemeUtils.resolveBoolean(this, R.attr.isOnWallpaperDark);
        if (LauncherUtils.supportsLightStatusBar)
            LauncherUtils.setDarkStatusBar(lightStatusBar, this);

        if (!lightStatusBar)
            scrimTop.setBackground(ShapeDrawables.createRoundedBackground(ColorUtils.getColor(this, R.color.scrim_top), 8, Gravity.TOP));
    }

    /**
     * Icons are wrapped for tinting so applyThemeColors can recolour them later. A missing action
     * bar after setSupportActionBar throws at once instead of failing later.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {

            backIcon = LauncherUtils.wrapForTint(ColorUtils.getDrawable(this, R.drawable.ic_arrow_back_white_24dp));
            overflowIcon = LauncherUtils.wrapForTint(ColorUtils.getDrawable(this, R.drawable.ic_more_vert_white_24dp));
            ab.setHomeAsUpIndicator(backIcon);
            // the titles are drawn in toolbarText, not as the window title
            ab.setDisplayShowTitleEnabled(false);
            toolbar.setOverflowIcon(overflowIcon);
            toolbar.setNavigationOnClickListener(view -> HomeActivity.this.onNavigationClick(view));
        } else
            throw new RuntimeException();

        // Looked up in the whole activity, not inside the toolbar.
        toolbarText = findViewById(R.id.toolbar_text);

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> HomeActivity.this.onSearchFocusChanged(v, hasFocus));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submits are handled only in mode 5, where returning true consumes them; in other
                // modes false leaves the default SearchView behaviour. Example: "/ Onboarding"
                // passes "Onboarding" as the command. An unknown command, or any query without the
                // slash, goes back.
                if (appComponent.navigator.getMode() == 5) {
                    // A query starting with '/' may be a hidden command
                    if (!TextUtils.isEmpty(query) && query.charAt(0) == '/') {
                        if (!handleSearchCommand(query.substring(1)))
                            appComponent.navigator.goBack();
                    } else
                        appComponent.navigator.goBack();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The casts rely on the current screen matching the mode: mode 5 is an app search
                // section and mode 12 an icon search section. The method always returns true, so
                // text changes are consumed.
                if (!destroyed && appComponent.viewModel.isEnabled()) {
                    int mode = appComponent.navigator.getMode();
                    if (mode == 5)
                        ((AppSearchSection) appComponent.navigator.getCurrentScreen()).search(newText);
                    else if (mode == 12)
                        ((IconSearchSection) appComponent.navigator.getCurrentScreen()).search(newText);
                }
                return true;
            }
        });
        // The close listener returns false, so the SearchView still collapses as usual.
        searchView.setOnCloseListener(() -> HomeActivity.this.onSearchClosed());

        // The enabled flag is observed here, after the search view listeners are in place, rather
        // than in observeLiveData.
        appComponent.viewModel.enabled.observe(this, v -> HomeActivity.this.updateSearchMode( v));
    }

    /**
     * The toolbar's up arrow ends the search session the same way as Back does in onBackPressed.
     */
    private void onNavigationClick(View v) {
        if (!destroyed)
            searchSession.onStop();
    }

    /**
     * Gaining focus opens the icon search in mode 11, or moves mode 1 to mode 5. Losing focus with an empty
     * query in mode 5 or 12 returns to the home search.
     */
    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (!destroyed) {
            if (hasFocus) {
                if (appComponent.navigator.getMode() == 11) {
                    ((IconPickerSection) appComponent.navigator.getCurrentScreen()).openSearch();
                } else if (appComponent.navigator.getMode() == 1)
                    appComponent.navigator.showSection(5);
            } else {
                if (appComponent.navigator.getMode() == 5) {
                    if (((AppSearchSection) appComponent.navigator.getCurrentScreen()).isQueryEmpty())
                        searchSession.tryHomeSearch(false);
                } else if (appComponent.navigator.getMode() == 12) {
                    if (((IconSearchSection) appComponent.navigator.getCurrentScreen()).isQueryEmpty())
                        searchSession.tryHomeSearch(false);
                }
            }
        }
    }


    /**
     * Returning false lets the SearchView carry on with its own close handling.
     */
    private boolean onSearchClosed() {
        if (!destroyed && appComponent.navigator.getMode() == 5)
            searchSession.tryHomeSearch(false);
        return false;
    }


    /**
     * true expands the search view and false collapses it. If the first call leaves the state
     * unchanged, the call is made a second time. The title text is shown only while the view is
     * collapsed, so with true it becomes GONE and screen variable 2 is sent.
     */
    private void updateSearchMode( Boolean v) {
        if (!destroyed && v != null) {
            searchView.setIconified(!v);
            if (searchView.isIconified() == v)
                searchView.setIconified(!v);

            toolbarText.setVisibility(searchView.isIconified() ? View.VISIBLE : View.GONE);
            if (v) {
                KustomVarSender.sendScreenVariable(this, 2);
            }

        }
    }

    /**
     * From here, allowing rotation ends in applyOrientationDelayed(true, true), which clears the
     * orientation lock at once; otherwise the orientation is fixed with
     * SCREEN_ORIENTATION_NOSENSOR.
     */
    private void applyOrientation(boolean allowRotation) {
        if (allowRotation)
            applyOrientationDelayed(true, true);
        else
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    /**
     * Case and all whitespace are dropped before matching, so "Info Test" becomes "infotest". A
     * match shows a short toast and returns true; anything else returns false, and the caller then
     * goes back.
     */
    private boolean handleSearchCommand(String query) {
        switch (query.toLowerCase().replaceAll("\\s", "")) {
            case "infotest":
                appComponent.navigator.showSection(13);
                break;
            case "ibims1toolbar":
                ((ToolbarScreen) appComponent.navigator.getBaseScreen()).toggleToolbar();
                appComponent.navigator.showSection(1);
                break;
            case "onboarding":
                // Shows section -1 first, then reloads startup data and shows home again.
                appComponent.navigator.showSection(-1);
                appComponent.startup.reloadData();
                appComponent.startup.showHome(this);
                break;
            default:
                return false;
        }
        Toast.makeText(this, "\uD83D\uDCA1", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Does nothing when runOnce is false. With allowRotation true the orientation lock is cleared
     * at once; otherwise restoreOrientation clears it 500 ms later on the handler of the thread
     * that made the call.
     */
    private void applyOrientationDelayed(boolean allowRotation, boolean runOnce) {
        if (runOnce)
            if (allowRotation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                Handler handler = new Handler();
                handler.postDelayed(
                        HomeActivity.this::restoreOrientation
                        , 500);
            }
    }

    private void restoreOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code and grant results are passed on after the platform handling in super.
        PermissionHelper.onRequestResult(appComponent, requestCode, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with restoreSearch in onStop.
        searchSession.resumeSearch();


        // Retries the window token when the first layout ran before the window had one.
        IBinder windowToken = getWindowToken();
        if (windowToken != null)
            appComponent.homeGrid.setWindowToken(windowToken);
    }

    @Override
    protected void onStop() {
        super.onStop();
        searchSession.restoreSearch();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_MAIN intents, as sent by the Home button, are handled; all others return
        // early.
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
            return;
        }
        // Home pressed while the launcher was already in front
        boolean restart = windowFocused && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        searchSession.onHomeInput(this, restart);

    }

    /**
     * super is not called, so Back never finishes the activity; it only ends the search session.
     */
    @Override
    public void onBackPressed() {
        searchSession.onStop();
    }

    /**
     * destroyed is set right after super so pending animations, FAB callbacks and listeners stop
     * touching views. Each helper is null-checked because onCreate may not have reached it. The
     * fast scroll listener is removed from heightUtil before appComponent is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (recyclerBinder != null)
            recyclerBinder.detach();
        if (insetsController != null)
            insetsController.release();
        if (replyView != null)
            replyView.release();
        if (appComponent != null) {
            if (fastScroll != null)
                heightUtil.removeListener(fastScroll);
            appComponent = null;
        }

        if (searchSession != null)
            searchSession.detach();

        // A recorded listener without a recycler view is reported instead of thrown.
        if (scrollListener != null)
            if (recyclerView != null)
                recyclerView.removeOnScrollListener(scrollListener);
            else
                ErrorReporter.report(new RuntimeException("recyclerView == null when onScrollListener != null"));
    }

}
