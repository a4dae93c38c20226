/*
 * Hosts the launcher's settings in a RecyclerView whose adapter is the shared root preference
 * screen, under a collapsing app bar whose logo fades as the bar collapses. Two LiveData streams
 * from the shared settings drive the activity. Pending keys open choice dialogs or act directly,
 * saving any changed value to preferences and usually firing a reload. Settings states either open
 * a WebViewActivity or request permissions. Screen changes from the adapter arrive in
 * onScreenChanged, which sets the bar's expansion and the title. Back navigation steps up through
 * nested screens before closing, and onDestroy detaches this activity from the shared screen.
 */
package dralalio.launcher.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.WebViewActivity
import dralalio.launcher.util.PermissionHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlin.math.max
import com.afollestad.materialdialogs.MaterialDialog
import unnamed.IconBytesEncoder
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.PreferencesAdapter
import unnamed.LauncherDatabase
import com.afollestad.materialdialogs.list.listItemsSingleChoice

class ModernPreferencesActivity : AppCompatActivity(), PreferencesAdapter.OnScreenChangeListener {
    private lateinit var launcher: AppComponents
    /**
     * Captured in onCreate and used by applyScreen as the title when a screen has neither a title
     * resource nor title text.
     */
    private lateinit var originalTitle: String
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var preferencesRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        launcher = LauncherApplication.getComponents(applicationContext)
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks it up.
        setTheme(launcher.homeGrid.themeResId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        appBarLayout = findViewById(R.id.settings_appbar)!!
        collapsingToolbar = findViewById(R.id.settings_collapsing_toolbar)!!
        preferencesRecyclerView = findViewById(R.id.settings_recycler)!!
        preferencesRecyclerView.adapter = launcher.settings.rootScreen
        preferencesRecyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.settings_layout_fall_down)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        originalTitle = title.toString()
        val logo = findViewById<ImageView>(R.id.settings_logo)!!
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, i ->
            val multiplied = max(0f, i * 1.6f / appBarLayout.height + 1f)
            logo.alpha = max(0f, multiplied * multiplied)
        })
        // rootScreen lives in the shared launcher, so this listener is cleared again in
        // onDestroy.
        launcher.settings.rootScreen.onScreenChangeListener = this
        val settings = launcher.settings
        // Without fine location permission, weather is switched off in the database before the
        // switch is refreshed, so the switch shows the stored state.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            launcher.launcherDb.setWeatherEnabled(false)
        }
        settings.updateWeatherSwitch()
        // Each emitted key selects one action below; null keys and keys not listed do nothing.
        settings.pendingKeys.observe(this, object : Observer<String?> {
            override fun onChanged(key: String?) {
                if (key != null) {
                    when (key) {
                        "key_on_wallpaper_color_mode" -> {
                            val colorManager = launcher.homeGrid
                            val mode = colorManager.getTextColorMode()
                            // The current mode's position in text_color_mode_value becomes the
                            // dialog's initial selection, so both arrays must list the modes in
                            // the same order.
                            val selectedIndex = colorManager.indexOfValue(mode, R.array.text_color_mode_value)
                            val dialog = MaterialDialog(this@ModernPreferencesActivity)
                            dialog.title(R.string.pref_on_wallpaper_color_mode)
                            dialog.listItemsSingleChoice(R.array.text_color_mode_string, initialSelection = selectedIndex
                            ) { _, index, _ ->
                                val newMode = colorManager.valueAt(index, R.array.text_color_mode_value)
                                // Picking the already-active mode changes nothing; a new mode is
                                // saved, applied, shown in the summary and followed by a reload.
                                if (mode != newMode) {
                                    launcher.prefs.edit().putInt("dralalio.launcher.key.DARK_TEXT_MODE", newMode).apply()
                                    colorManager.applyTextColor()
                                    settings.updateTextColorMode(newMode)
                                    launcher.viewModel.fireReload()
                                }
                            }
                            dialog.show()
                        }
                        "key_background_color_mode" ->
                            launcher.homeGrid.applyBackgroundMode(this@ModernPreferencesActivity, settings)
                        "key_icon_size" -> {
                            val iconBytesEncoder = launcher.iconEncoder
                            // One option for each size type from 0 to 5, in list order, so a list
                            // index and its type value line up here.
                            val options = listOf(
                                IconBytesEncoder.Option(launcher, 0),
                                IconBytesEncoder.Option(launcher, 1),
                                IconBytesEncoder.Option(launcher, 2),
                                IconBytesEncoder.Option(launcher, 3),
                                IconBytesEncoder.Option(launcher, 4),
                                IconBytesEncoder.Option(launcher, 5)
                            )
                            val entries = ArrayList<String>(options.size)
                            // indexOf relies on Option equality, so the result is -1 when the
                            // stored sizeType matches no option.
                            val selectedIndex: Int =
                                options.indexOf(IconBytesEncoder.Option(launcher, iconBytesEncoder.sizeType))
                            val defaultIndex: Int =
                                options.indexOf(IconBytesEncoder.Option(
                                    launcher,
                                    resources.getInteger(R.integer.default_icon_size_type)
                                ))
                            // The default option is flagged before the labels are built from
                            // toString below.
                            options.get(defaultIndex).setSelected(true)
                            for (i in options.indices) {
                                entries.add(options.get(i).toString())
                            }
                            val dialog = MaterialDialog(this@ModernPreferencesActivity)
                            dialog.title(R.string.pref_icon_size)
                            dialog.listItemsSingleChoice(
                                items = entries,
                                initialSelection = selectedIndex
                            ) { _, index, _ ->
                                if (index != selectedIndex) {
                                    val sizeType = options.get(index).value
                                    launcher.prefs.edit().putInt("dralalio.launcher.key.ICON_SIZE_TYPE", sizeType).apply()
                                    iconBytesEncoder.updateSize(iconBytesEncoder.sizeForType(sizeType))
                                    // Recomputed after updateSize so getIconSize() reflects the
                                    // new size.
                                    iconBytesEncoder.encodedSize = iconBytesEncoder.encodedSizeFor(iconBytesEncoder.getIconSize())
                                    settings.updateIconSize(sizeType)
                                    launcher.viewModel.fireReload()
                                }
                            }
                            dialog.show()
                        }
                        "key_icon_pack" ->
                            launcher.appShortcuts.applyIconPack(this@ModernPreferencesActivity, settings)
                        "key_temperature_units" -> {
                            val weatherManager: LauncherDatabase = launcher.launcherDb
                            val isMetric = weatherManager.isMetric
                            val selected = if (isMetric) 0 else 1 // Metric on top
                            val dialog = MaterialDialog(this@ModernPreferencesActivity)
                            dialog.title(R.string.pref_weather_units)
                            dialog.listItemsSingleChoice(R.array.use_metric, initialSelection = selected
                            ) { _, index, _ ->
                                val metric = index == 0 // Metric on top
                                // Only a changed unit is saved, shown in the summary and used to
                                // refresh the weather.
                                if (isMetric != metric) {
                                    launcher.prefs.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", metric).apply()
                                    settings.updateTemperatureUnit(metric)
                                    weatherManager.refreshWeather()
                                }
                            }
                            dialog.show()
                        }
                        "key_analytics" ->
                            launcher.analytics.checkConsent(this@ModernPreferencesActivity)
                        "key_hidden_apps" -> {
                            // The activity closes first, using the slide transition set in finish,
                            // and the navigator is then asked for section 2.
                            finish()
                            launcher.navigator.showSection(2)
                            launcher.analytics.logEvent("menu_open_hidden_apps")
                        }
                        "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                            // The activity is recreated so that onCreate runs setTheme again with
                            // the new dark theme choice.
                            launcher.viewModel.fireReload()
                            recreate()
                        }
                        "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                            val dialog = MaterialDialog(this@ModernPreferencesActivity)
                            dialog.title(R.string.pref_google_button)
                            dialog.message(R.string.dialog_google_button_text)
                            // The OK button gets a no-op callback, so pressing it runs no action
                            // of its own.
                            dialog.positiveButton(android.R.string.ok, null, NoOpDialogAction::onButtonClick)
                            dialog.show()
                        }
                    }
                }
            }
        })
        settings.settingsState.observe(this) { state ->
            // Settings states that open a web page map to a WebViewActivity type
            var type = -1
            when (state) {
                11 -> type = 4
                12 -> type = 3
                13 -> type = 1
                14 -> type = 2
                20 -> type = 5
                // State 18 leaves type at -1, so it only requests permissions; for example, state
                // 13 sets type 1 and opens a WebViewActivity with that extra.
                18 -> PermissionHelper.requestPermissions(this)
            }
            if (type != -1) {
                startActivity(
                    Intent(this, WebViewActivity::class.java).putExtra("dralalio.launcher.INTENT_EXTRA_WEBVIEW_TYPE", type)
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow goes through onBackPressed, so it also steps back through nested
        // screens before closing; other menu items are not handled here.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    override fun onScreenChanged(screen: PreferenceScreen, hasChildren: Boolean) {
        // Screen changes from the adapter are always animated.
        applyScreen(screen, hasChildren, true)
    }

    private fun applyScreen(screen: PreferenceScreen, hasChildren: Boolean, animated: Boolean) {
        // The bar is collapsed when hasChildren is true and expanded otherwise.
        appBarLayout.setExpanded(!hasChildren, animated)
        val applyTitle = Runnable {
            // Title priority is the title resource when it is not -1, then non-empty title text,
            // then the activity's original title.
            if (screen.titleRes != -1) {
                collapsingToolbar.title = getString(screen.titleRes)
            } else if (screen.title.isNotEmpty()) {
                collapsingToolbar.title = screen.title
            } else {
                collapsingToolbar.title = originalTitle
            }
        }
        if (animated) {
            // When animated, the title change is posted to the app bar's queue instead of being
            // applied inside the current call.
            appBarLayout.post(applyTitle)
        } else {
            applyTitle.run()
        }
        // The scroll position saved for the new screen is restored on the shared RecyclerView.
        launcher.settings.rootScreen.restoreAndObserveScrollPosition(preferencesRecyclerView)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the helper handles the grant result, the weather switch is refreshed to match the
        // new permission state.
        PermissionHelper.onRequestResult(launcher, requestCode, grantResults)
        launcher.settings.updateWeatherSwitch()
    }

    override fun onBackPressed() {
        // goBack returns false at the root screen; only then does the activity close.
        if (!launcher.settings.rootScreen.goBack()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        launcher.settings.rootScreen.onScreenChangeListener = null
        // Clearing the adapter detaches the shared root screen from this activity's RecyclerView
        // before the views are destroyed.
        preferencesRecyclerView.adapter = null
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // The transition is set after super.finish and applies to every finish call, including the
        // hidden-apps path.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
    }
}
