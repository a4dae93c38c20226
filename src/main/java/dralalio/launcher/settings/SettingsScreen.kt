/*
 * Builds the launcher's settings tree as one preference adapter and handles taps and switch
 * toggles on its rows. While rootScreen is built, six rows are captured in lateinit fields; the
 * init block then fills their summaries from the launcher's stored state. onClick and
 * onCheckedChanged both branch on the row's key. Some rows act at once through launcher
 * components, some post a key on pendingKeys or an int on settingsState for an observer, and the
 * weather switch can refuse its change. The public update methods rewrite a captured row's summary
 * and rebind it.
 */
package dralalio.launcher.settings

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.util.IntOneShotLiveData
import dralalio.launcher.util.IntentLauncher
import dralalio.launcher.util.LauncherUtils
import dralalio.launcher.util.LocationUtils
import dralalio.launcher.util.OneShotLiveData
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import unnamed.ErrorReporter
import unnamed.IconBytesEncoder
import unnamed.CacheReset
import dralalio.launcher.util.PermissionHelper
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.PreferencesAdapter
import de.Maxr1998.modernpreferences.helpers.collapse
import timber.log.Timber

/**
 * Acts as both listener types for every row whose clickListener or checkedChangeListener is
 * this@SettingsScreen, so all handling is keyed by string in the two overrides. A key renamed in
 * the tree must also be renamed in the matching when branch, or the event falls to the else
 * branch.
 */
class SettingsScreen(private val launcher: AppComponents) :
        Preference.OnClickListener, TwoStatePreference.OnCheckedChangeListener {

    /**
     * These are assigned by the also calls inside the rootScreen builder. Reading one before
     * rootScreen's initializer has run throws UninitializedPropertyAccessException.
     */
    private lateinit var weatherEnabledSwitch: SwitchPreference
    private lateinit var temperatureUnitPref: Preference
    private lateinit var iconPackPref: Preference
    private lateinit var iconSizePref: Preference
    private lateinit var backgroundColorModePref: Preference
    private lateinit var textColorModePref: Preference

    /**
     * Each nested PreferenceScreen.Builder is finished with build() before it is added to its
     * parent. The Features, Look, Help and Advanced subscreens hang off the root, and the hidden
     * apps, misc header and share rows sit directly on it.
     */
    val rootScreen: PreferencesAdapter = PreferencesAdapter().apply {
        setRootScreen(PreferenceScreen.Builder(launcher.context).apply {
            centerIcon = false
            addPreferenceItem(PreferenceScreen.Builder(this).apply {
                titleRes = R.string.pref_category_features
                summaryRes = R.string.pref_category_features_summary
                iconRes = R.drawable.ic_star_border_black_24dp
                centerIcon = false
                // No listener is set here, so a toggle only stores the value under this key;
                // defaultValue true makes the row checked while nothing is stored.
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.NOTIFICATION_DOTS").apply {
                    titleRes = R.string.pref_notifications
                    iconRes = R.drawable.ic_baseline_chat_bubble_outline_24px
                    defaultValue = true
                })
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.GOOGLE_BUTTON").apply {
                    titleRes = R.string.pref_google_button
                    summaryRes = R.string.pref_google_button_summary
                    iconRes = R.drawable.ic_search_white_24dp
                    checkedChangeListener = this@SettingsScreen
                })
                // Weather is a subscreen nested inside Features rather than a plain row, with the
                // enable switch and the unit row inside it.
                addPreferenceItem(PreferenceScreen.Builder(this).apply {
                    titleRes = R.string.pref_weather
                    summaryRes = R.string.pref_weather_summary
                    iconRes = R.drawable.ic_outline_cloud_24px
                    collapseIcon = true
                    // This switch is captured so updateWeatherSwitch can later set its checked
                    // state from launcherDb.
                    addPreferenceItem(SwitchPreference("dralalio.launcher.key.WEATHER_ENABLED").apply {
                        titleRes = R.string.pref_weather
                        checkedChangeListener = this@SettingsScreen
                    }.also { weatherEnabledSwitch = it })
                    addPreferenceItem(Preference("key_temperature_units").apply {
                        titleRes = R.string.pref_weather_units
                        clickListener = this@SettingsScreen
                        // The dependency string must equal the weather switch's key above; the
                        // library keeps this row disabled while that switch is off.
                        dependency = "dralalio.launcher.key.WEATHER_ENABLED"
                    }.also { temperatureUnitPref = it })
                }.build())
                // Rows inside collapse are grouped under an expandable entry keyed advanced; the
                // Look subscreen uses the same key for its own group.
                collapse("advanced") {
                // No listener and no defaultValue are set, so a toggle here only persists the
                // value under this key.
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.HOME_SEARCH").apply {
                    titleRes = R.string.pref_home_search
                })
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.LIMIT_MOST_USED_APPS").apply {
                    titleRes = R.string.pref_limit_most_used
                    summaryRes = R.string.pref_limit_most_used_summary
                    defaultValue = true
                    checkedChangeListener = this@SettingsScreen
                })
                addPreferenceItem(de.Maxr1998.modernpreferences.preferences.CategoryHeader("key_category_clock").apply {
                    titleRes = R.string.pref_category_time_and_date
                })
                // The clock, AM/PM and date switches set both listeners. onCheckedChanged has no
                // branch for their keys and accepts the toggle through its else branch, while
                // onClick does the refresh work for them.
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.SHOW_CLOCK").apply {
                    titleRes = R.string.pref_show_clock
                    defaultValue = true
                    checkedChangeListener = this@SettingsScreen
                    clickListener = this@SettingsScreen
                })
                // This is checked only once, while the tree is built. When the importer reports
                // 24-hour format at that moment, the AM/PM row is absent for the life of this
                // adapter.
                if (!launcher.importer.is24HourFormat) {
                    addPreferenceItem(SwitchPreference("dralalio.launcher.key.SHOW_AM_PM").apply {
                        titleRes = R.string.pref_show_am_pm
                        defaultValue = true
                        checkedChangeListener = this@SettingsScreen
                        clickListener = this@SettingsScreen
                    })
                }
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.SHOW_CALENDAR").apply {
                    titleRes = R.string.pref_show_date
                    defaultValue = true
                    checkedChangeListener = this@SettingsScreen
                    clickListener = this@SettingsScreen
                })
                }
            }.build())
            addPreferenceItem(PreferenceScreen.Builder(this).apply {
                titleRes = R.string.pref_category_look
                summaryRes = R.string.pref_category_look_summary
                iconRes = R.drawable.ic_outline_palette_24px
                centerIcon = false
                // Captured so init and updateIconPack can show the current pack name as the
                // summary.
                addPreferenceItem(Preference("key_icon_pack").apply {
                    titleRes = R.string.pref_icon_pack
                    iconRes = R.drawable.ic_outline_layers_24px
                    clickListener = this@SettingsScreen
                }.also { iconPackPref = it })
                // Captured so updateIconSize can show the current size option as the summary.
                addPreferenceItem(Preference("key_icon_size").apply {
                    titleRes = R.string.pref_icon_size
                    iconRes = R.drawable.ic_outline_fullscreen_24px
                    clickListener = this@SettingsScreen
                }.also { iconSizePref = it })
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME").apply {
                    titleRes = R.string.pref_hide_scrollbar
                    summaryRes = R.string.pref_hide_scrollbar_description
                    iconRes = R.drawable.ic_sort_by_alpha_black_24dp
                    checkedChangeListener = this@SettingsScreen
                })
                // Captured so updateBackgroundColorMode can show the label of the current mode.
                addPreferenceItem(Preference("key_background_color_mode").apply {
                    titleRes = R.string.pref_background_color_mode
                    iconRes = R.drawable.ic_outline_colorize_24px
                    clickListener = this@SettingsScreen
                }.also { backgroundColorModePref = it })
                addPreferenceItem(Preference("key_wallpaper_folder").apply {
                    titleRes = R.string.pref_wallpaper_collection
                    summaryRes = R.string.pref_wallpaper_collection_summary
                    iconRes = R.drawable.ic_wallpaper_white_24dp
                    clickListener = this@SettingsScreen
                })
                collapse("advanced") {
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME").apply {
                    titleRes = R.string.pref_use_black_as_dark_theme
                    summaryRes = R.string.pref_use_black_as_dark_theme_summary
                    checkedChangeListener = this@SettingsScreen
                })
                // Although its key names the on-wallpaper mode, this row is stored as
                // textColorModePref and its summary comes from updateTextColorMode.
                addPreferenceItem(Preference("key_on_wallpaper_color_mode").apply {
                    titleRes = R.string.pref_on_wallpaper_color_mode
                    clickListener = this@SettingsScreen
                }.also { textColorModePref = it })
                addPreferenceItem(SwitchPreference("dralalio.launcher.key.USE_ROUND_ICONS").apply {
                    titleRes = R.string.pref_rounded_icons
                    summaryRes = R.string.pref_rounded_icons_summary
                    defaultValue = true
                    checkedChangeListener = this@SettingsScreen
                })
                }
            }.build())
            // Tapping this top-level row only posts its key on pendingKeys; nothing else happens
            // in onClick.
            addPreferenceItem(Preference("key_hidden_apps").apply {
                titleRes = R.string.category_blacklist
                iconRes = R.drawable.ic_outline_visibility_off_24px
                clickListener = this@SettingsScreen
            })
            addPreferenceItem(de.Maxr1998.modernpreferences.preferences.CategoryHeader("key_category_misc").apply {
                titleRes = R.string.pref_category_misc
            })
            addPreferenceItem(PreferenceScreen.Builder(this).apply {
                titleRes = R.string.pref_category_help
                summaryRes = R.string.pref_category_help_summary
                iconRes = R.drawable.ic_help_outline_white_24dp
                centerIcon = false
                // The Telegram, GitHub and feedback rows hand the context to IntentLauncher and
                // then log an analytics event.
                addPreferenceItem(Preference("key_telegram").apply {
                    titleRes = R.string.pref_telegram
                    summaryRes = R.string.pref_telegram_summary
                    iconRes = R.drawable.ic_outline_group_24px
                    clickListener = this@SettingsScreen
                })
                addPreferenceItem(Preference("key_git_hub").apply {
                    titleRes = R.string.pref_git_hub
                    summaryRes = R.string.pref_git_hub_summary
                    iconRes = R.drawable.ic_outline_feedback_24px
                    clickListener = this@SettingsScreen
                })
                addPreferenceItem(Preference("key_feedback").apply {
                    titleRes = R.string.pref_feedback
                    clickListener = this@SettingsScreen
                    iconRes = R.drawable.ic_mail_outline_white_24dp
                })
                // The FAQ and tips rows post an int on settingsState instead of opening anything
                // themselves.
                addPreferenceItem(Preference("key_faq").apply {
                    titleRes = R.string.pref_faq
                    summaryRes = R.string.pref_faq_summary
                    iconRes = R.drawable.outline_question_answer_24px
                    clickListener = this@SettingsScreen
                })
                addPreferenceItem(Preference("key_tips").apply {
                    titleRes = R.string.pref_tips
                    iconRes = R.drawable.ic_info_outline_white_24dp
                    clickListener = this@SettingsScreen
                })
            }.build())
            addPreferenceItem(Preference("key_share").apply {
                titleRes = R.string.pref_share
                iconRes = R.drawable.ic_outline_share_24px
                clickListener = this@SettingsScreen
            })
            addPreferenceItem(PreferenceScreen.Builder(this).apply {
                titleRes = R.string.pref_advanced
                summaryRes = R.string.pref_advanced_summary
                iconRes = R.drawable.ic_more_horiz_white_24dp
                centerIcon = false
                addPreferenceItem(Preference("key_set_launcher").apply {
                    titleRes = R.string.whichHomeApplication
                    clickListener = this@SettingsScreen
                    iconRes = R.drawable.ic_outline_home_24px
                })
                addPreferenceItem(Preference("key_app_info").apply {
                    titleRes = R.string.app_info_drop_target_label
                    clickListener = this@SettingsScreen
                    iconRes = R.drawable.ic_info_outline_white_24dp
                    // The summary is formatted from a string resource with a literal argument, not
                    // with a value read at run time.
                    summary = launcher.context.getString(R.string.pref_app_info_summary, "0.7.2")
                })
                addPreferenceItem(Preference("key_privacy_policy").apply {
                    titleRes = R.string.terms_privacy_policy
                    clickListener = this@SettingsScreen
                })
                addPreferenceItem(Preference("key_terms_of_service").apply {
                    titleRes = R.string.terms_terms_of_service
                    clickListener = this@SettingsScreen
                })
                addPreferenceItem(Preference("key_analytics").apply {
                    titleRes = R.string.pref_analytics
                    clickListener = this@SettingsScreen
                })
                addPreferenceItem(Preference("key_licenses").apply {
                    titleRes = R.string.pref_licenses
                    clickListener = this@SettingsScreen
                })
                // The restart and notification-log rows below are grouped under a debug header
                // inside the Advanced subscreen.
                addPreferenceItem(de.Maxr1998.modernpreferences.preferences.CategoryHeader("key_category_debug_options").apply {
                    titleRes = R.string.pref_category_debug
                })
                addPreferenceItem(Preference("key_restart_launcher").apply {
                    titleRes = R.string.pref_restart_launcher
                    clickListener = this@SettingsScreen
                })
                addPreferenceItem(Preference("key_notification_log").apply {
                    titleRes = R.string.pref_notification_log
                    clickListener = this@SettingsScreen
                })
            }.build())
        }.build())
    }

    /**
     * Carries the key of a row whose handling happens outside this class. It receives the keys of
     * five rows in the first onClick group, plus the analytics and icon size keys from their own
     * branches, the Google button key on enable only, and the black-theme key on every toggle.
     */
    val pendingKeys = OneShotLiveData<String>()
    /**
     * Carries a bare int code to its observer. This class posts 11, 12, 13, 14 and 20 from taps,
     * and 18 when the weather switch lacks location permission.
     */
    val settingsState = IntOneShotLiveData()

    /**
     * This must stay below the rootScreen property: initializers and init blocks run in
     * declaration order, so the captured rows are set before these summaries are written.
     */
    init {
        updateTemperatureUnit(launcher.launcherDb.isMetric())
        updateIconPack()
        updateIconSize(launcher.iconEncoder.sizeType)
        updateBackgroundColorMode(launcher.homeGrid.getBackgroundColorMode())
        updateTextColorMode(launcher.homeGrid.getTextColorMode())
    }

    /**
     * Every branch returns false, whether it acts directly, posts to pendingKeys or settingsState,
     * or matches no key.
     */
    override fun onClick(preference: Preference, holder: PreferencesAdapter.ViewHolder): Boolean =
            launcher.context.run {
                when (preference.key) {
                    "key_temperature_units",
                    "key_on_wallpaper_color_mode",
                    "key_hidden_apps",
                    "key_background_color_mode",
                    "key_icon_pack" -> {
                        // These five keys share one branch: each is only posted, with no analytics
                        // event.
                        pendingKeys.setOnceValue(preference.key)
                        false
                    }
                    "key_press_kit" -> {
                        ErrorReporter.showPressKit(launcher.context)
                        false
                    }
                    "key_licenses" -> {
                        // The licenses, privacy policy and terms rows all log the same
                        // pref_advanced event and differ only in the code they post.
                        settingsState.setIntValue(20)
                        launcher.analytics.logEvent("pref_advanced")
                        false
                    }
                    "key_app_info" -> {
                        // If no activity handles the details action, the error is shown and
                        // reported. The analytics event is still logged, because it sits outside
                        // the try.
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                // The details page opens as a new task, clearing any task it would
                                // join and returning to home when it closes.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                                // Builds the URI "package:dralalio.launcher", so the details page
                                // opens for this fixed package name rather than
                                // context.packageName.
                                data = Uri.fromParts("package", "dralalio.launcher", null)
                            }
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            ErrorReporter.showError(this)
                            ErrorReporter.report(e)
                        }

                        launcher.analytics.logEvent("pref_app_info")
                        false
                    }
                    "key_faq" -> {
                        settingsState.setIntValue(12)
                        launcher.analytics.logEvent("pref_faq")
                        false
                    }
                    "key_restart_launcher" -> {
                        // Passes the context to LauncherUtils, which performs the restart.
                        LauncherUtils.restartLauncher(this)
                        false
                    }
                    "key_set_launcher" -> {
                        // Unlike the context-based calls, this passes the whole launcher component
                        // holder.
                        LauncherUtils.setAsHomeApp(launcher)
                        launcher.analytics.logEvent("pref_select_home")
                        false
                    }
                    "key_share" -> {
                        IntentLauncher.shareApp(this)
                        launcher.analytics.logEvent("pref_share")
                        false
                    }
                    "key_telegram" -> {
                        IntentLauncher.openTelegramGroup(this)
                        launcher.analytics.logEvent("pref_telegram")
                        false
                    }
                    "key_git_hub" -> {
                        IntentLauncher.openGitHubIssues(this)
                        launcher.analytics.logEvent("pref_git_hub")
                        false
                    }
                    "key_analytics" -> {
                        // Posted like the first group; no analytics event is logged for this row.
                        pendingKeys.setOnceValue(preference.key)
                        false
                    }
                    "key_feedback" -> {
                        IntentLauncher.sendSupportMail(this)
                        launcher.analytics.logEvent("pref_feedback")
                        false
                    }
                    "key_icon_size" -> {
                        // Posted for an observer and logged, unlike the first group, which is only
                        // posted.
                        pendingKeys.setOnceValue(preference.key)
                        launcher.analytics.logEvent("pref_icon_size")
                        false
                    }
                    "key_tips" -> {
                        settingsState.setIntValue(11)
                        launcher.analytics.logEvent("pref_tips")
                        false
                    }
                    "key_privacy_policy" -> {
                        settingsState.setIntValue(13)
                        launcher.analytics.logEvent("pref_advanced")
                        false
                    }
                    "key_terms_of_service" -> {
                        settingsState.setIntValue(14)
                        launcher.analytics.logEvent("pref_advanced")
                        false
                    }
                    "key_notification_log" -> {
                        // This uses launcher rather than the context, unlike the other
                        // IntentLauncher calls.
                        IntentLauncher.sendFeedbackMail(launcher)
                        false
                    }
                    "key_wallpaper_folder" -> {
                        // Opens the link stored in a string resource; both trailing arguments are
                        // passed as null.
                        LauncherUtils.openUrl(this, getString(R.string.wallpaper_collection_link), null, null)
                        launcher.analytics.logEvent("pref_wp_folder")
                        false
                    }
                    "dralalio.launcher.key.SHOW_CALENDAR" -> {
                        // Toggling the date row only fires a reload; unlike the clock rows, it
                        // does not refresh the importer.
                        launcher.viewModel.fireReload()
                        false
                    }
                    "dralalio.launcher.key.SHOW_AM_PM" -> {
                        // The importer is refreshed before the reload fires, so the reload can see
                        // the importer's new state.
                        launcher.importer.refresh()
                        launcher.viewModel.fireReload()
                        false
                    }
                    "dralalio.launcher.key.SHOW_CLOCK" -> {
                        // Same order as the AM/PM branch: the importer is refreshed first, then
                        // the view model reloads.
                        launcher.importer.refresh()
                        launcher.viewModel.fireReload()
                        false
                    }
                    else -> false
                }
            }

    /**
     * The Boolean result tells the switch whether to accept newValue. Returning false, as the
     * weather branch can, leaves the switch in its old state.
     */
    override fun onCheckedChanged(
            preference: TwoStatePreference,
            holder: PreferencesAdapter.ViewHolder?,
            newValue: Boolean
    ): Boolean {
        // Logs every toggle, including keys that fall to the else branch.
        Timber.i("New value: $newValue")
        return when (preference.key) {
            "dralalio.launcher.key.LIMIT_MOST_USED_APPS" -> {
                // The new limit is pushed straight to the icon loader, and the toggle is accepted.
                launcher.iconLoader.setLimitMostUsedApps(newValue)
                true
            }
            "dralalio.launcher.key.USE_ROUND_ICONS" -> {
                // Stored first: the reset's task reads it, and the switch stores it after this returns.
                launcher.prefs.edit().putBoolean("dralalio.launcher.key.USE_ROUND_ICONS", newValue).apply()
                // The reset follows the explicit write, so the reset sees the new round-icon
                // value.
                CacheReset.reset(launcher, 2)
                true
            }
            "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                // Only enabling posts the key. Disabling just logs the event and updates the home
                // screen.
                if (newValue) pendingKeys.setOnceValue("dralalio.launcher.key.GOOGLE_BUTTON")
                launcher.analytics.logEvent(if (newValue) "google_button_enabled" else "google_button_disabled")
                launcher.navigator.homeScreen.setGoogleButtonEnabled(newValue)
                true
            }
            "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME" -> {
                // Applied to the scrollbar at once; no key is posted.
                launcher.scrollbar.setHideInHome(newValue)
                true
            }
            "dralalio.launcher.key.WEATHER_ENABLED" -> {
                // Enabling weather needs a GPS device and the fine location permission
                var enableWeather = true
                // Only turning weather on is checked; turning it off always reaches
                // setWeatherEnabled(false) and is accepted.
                if (newValue) {
                    if (!LocationUtils.hasGpsDevice(launcher.context)) {
                        ErrorReporter.report(RuntimeException("No GPS device"))
                        ErrorReporter.showGpsWarning(launcher.context)
                        enableWeather = false
                    }
                    // The two checks run independently. With no GPS and no permission, the GPS
                    // warning is shown and code 18 is posted as well.
                    if (PermissionHelper.checkSelfPermission(launcher.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        settingsState.setIntValue(18)
                        enableWeather = false
                    }
                }
                // When either check failed, launcherDb is left unchanged and false rejects the
                // toggle.
                if (enableWeather) {
                    launcher.launcherDb.setWeatherEnabled(newValue)
                    true
                } else false
            }
            "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                // The theme flag is stored on homeGrid first; the key is then posted so an
                // observer can act on the change.
                launcher.homeGrid.setUseBlackAsDarkTheme(newValue)
                pendingKeys.setOnceValue("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
                true
            }
            else -> {
                // Accepts any toggle without its own branch, including the clock, AM/PM and date
                // switches.
                true
            }
        }
    }

    /**
     * Reads the stored weather flag from launcherDb and sets the captured switch's checked state
     * to match it.
     */
    fun updateWeatherSwitch() {
        weatherEnabledSwitch.checked = launcher.launcherDb.isWeatherEnabled()
    }

    /**
     * Each update function sets the summary and then calls requestRebind. Without requestRebind,
     * the visible row keeps its old summary.
     */
    fun updateTemperatureUnit(isMetric: Boolean) {
        // For example, isMetric true selects the metric unit string, and false selects the
        // imperial one.
        temperatureUnitPref.summaryRes = if (isMetric) R.string.weather_unit_metric else R.string.weather_unit_imperial
        temperatureUnitPref.requestRebind()
    }

    fun updateIconPack() {
        // The summary is the current pack name as reported by appShortcuts.
        iconPackPref.summary = launcher.appShortcuts.currentPackName()
        iconPackPref.requestRebind()
    }

    fun updateIconSize(size: Int) {
        // The summary is the text of an IconBytesEncoder.Option built from the launcher and the
        // given size.
        iconSizePref.summary = IconBytesEncoder.Option(launcher, size).toString()
        iconSizePref.requestRebind()
    }

    fun updateBackgroundColorMode(mode: Int) {
        // The mode is passed with a label array and a value array, and homeGrid returns the label
        // text used as the summary.
        backgroundColorModePref.summary = launcher.homeGrid.getOptionLabel(mode, R.array.background_color_mode_string, R.array.background_color_mode_value)
        backgroundColorModePref.requestRebind()
    }

    fun updateTextColorMode(mode: Int) {
        // Resolved the same way as the background mode, from the text color mode label and value
        // arrays.
        textColorModePref.summary = launcher.homeGrid.getOptionLabel(mode, R.array.text_color_mode_string, R.array.text_color_mode_value)
        textColorModePref.requestRebind()
    }
}
