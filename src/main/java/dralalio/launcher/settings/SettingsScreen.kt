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
import de.Maxr1998.modernpreferences.preferences.c
import de.Maxr1998.modernpreferences.preferences.d
import unnamed.ErrorReporter
import unnamed.IconRefresher
import unnamed.Logger
import unnamed.PermissionHelper
import unnamed.Preference
import unnamed.PreferenceScreen
import unnamed.PreferenceScreenBuilder

/**
 * Builds the whole settings tree and handles both row clicks and switch changes. Clicks that need
 * UI beyond this tree are passed out through pendingKeys or settingsState.
 */
class SettingsScreen(private val mainViewModel: AppComponents) :
        Preference.OnPreferenceClickListener, d.a {

    /**
     * These are assigned inside the rootScreen initializer through also, so they stay
     * uninitialized until rootScreen has been built.
     */
    private lateinit var weatherEnabledSwitch: c
    private lateinit var temperatureUnitPref: Preference
    private lateinit var iconPackPref: Preference
    private lateinit var iconSizePref: Preference
    private lateinit var backgroundColorModePref: Preference
    private lateinit var textColorModePref: Preference

    /**
     * Each nested Builder is finished with build() and added as a single row. The also blocks here
     * capture the rows that the update functions rewrite later.
     */
    val rootScreen: PreferenceScreen = PreferenceScreen().apply {
        setRoot(PreferenceScreenBuilder.Builder(mainViewModel.context).apply {
            expandable(false)
            addPreference(PreferenceScreenBuilder.Builder(this).apply {
                withTitle(R.string.pref_category_features)
                withSummary(R.string.pref_category_features_summary)
                withIcon(R.drawable.ic_star_border_black_24dp)
                expandable(false)
                addPreference(c("dralalio.launcher.key.NOTIFICATION_DOTS").apply {
                    withTitle(R.string.pref_notifications)
                    withIcon(R.drawable.ic_baseline_chat_bubble_outline_24px)
                })
                addPreference(c("dralalio.launcher.key.GOOGLE_BUTTON").apply {
                    withTitle(R.string.pref_google_button)
                    withSummary(R.string.pref_google_button_summary)
                    withIcon(R.drawable.ic_search_white_24dp)
                    a(this@SettingsScreen)
                })
                addPreference(PreferenceScreenBuilder.Builder(this).apply {
                    withTitle(R.string.pref_weather)
                    withSummary(R.string.pref_weather_summary)
                    withIcon(R.drawable.ic_outline_cloud_24px)
                    collapsible(true)
                    addPreference(c("dralalio.launcher.key.WEATHER_ENABLED").apply {
                        withTitle(R.string.pref_weather)
                        a(this@SettingsScreen)
                    }.also { weatherEnabledSwitch = it })
                    addPreference(Preference("key_temperature_units").apply {
                        withTitle(R.string.pref_weather_units)
                        click(this@SettingsScreen)
                        // Ties the units row to the weather switch by key, so this string must
                        // match the switch key above.
                        dependency("dralalio.launcher.key.WEATHER_ENABLED")
                    }.also { temperatureUnitPref = it })
                }.build())
                withId("advanced")
                addPreference(c("dralalio.launcher.key.HOME_SEARCH").apply {
                    withTitle(R.string.pref_home_search)
                })
                addPreference(c("dralalio.launcher.key.LIMIT_MOST_USED_APPS").apply {
                    withTitle(R.string.pref_limit_most_used)
                    withSummary(R.string.pref_limit_most_used_summary)
                    a(this@SettingsScreen)
                })
                addPreference(de.Maxr1998.modernpreferences.preferences.a("key_category_clock").apply {
                    withTitle(R.string.pref_category_time_and_date)
                })
                addPreference(c("dralalio.launcher.key.SHOW_CLOCK").apply {
                    withTitle(R.string.pref_show_clock)
                    f(true)
                    a(this@SettingsScreen)
                    click(this@SettingsScreen)
                })
                // Decided once, when this object is built. A later change between 12 and 24 hour
                // format does not add or remove the AM/PM switch.
                if (!mainViewModel.timeManager.is24HourFormat) {
                    addPreference(c("dralalio.launcher.key.SHOW_AM_PM").apply {
                        withTitle(R.string.pref_show_am_pm)
                        f(true)
                        a(this@SettingsScreen)
                        click(this@SettingsScreen)
                    })
                }
                addPreference(c("dralalio.launcher.key.SHOW_CALENDAR").apply {
                    withTitle(R.string.pref_show_date)
                    f(true)
                    a(this@SettingsScreen)
                    click(this@SettingsScreen)
                })
                endGroup()
            }.build())
            addPreference(PreferenceScreenBuilder.Builder(this).apply {
                withTitle(R.string.pref_category_look)
                withSummary(R.string.pref_category_look_summary)
                withIcon(R.drawable.ic_outline_palette_24px)
                expandable(false)
                addPreference(Preference("key_icon_pack").apply {
                    withTitle(R.string.pref_icon_pack)
                    withIcon(R.drawable.ic_outline_layers_24px)
                    click(this@SettingsScreen)
                }.also { iconPackPref = it })
                addPreference(Preference("key_icon_size").apply {
                    withTitle(R.string.pref_icon_size)
                    withIcon(R.drawable.ic_outline_fullscreen_24px)
                    click(this@SettingsScreen)
                }.also { iconSizePref = it })
                addPreference(c("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME").apply {
                    withTitle(R.string.pref_hide_scrollbar)
                    withSummary(R.string.pref_hide_scrollbar_description)
                    withIcon(R.drawable.ic_sort_by_alpha_black_24dp)
                    a(this@SettingsScreen)
                })
                addPreference(Preference("key_background_color_mode").apply {
                    withTitle(R.string.pref_background_color_mode)
                    withIcon(R.drawable.ic_outline_colorize_24px)
                    click(this@SettingsScreen)
                }.also { backgroundColorModePref = it })
                addPreference(Preference("key_wallpaper_folder").apply {
                    withTitle(R.string.pref_wallpaper_collection)
                    withSummary(R.string.pref_wallpaper_collection_summary)
                    withIcon(R.drawable.ic_wallpaper_white_24dp)
                    click(this@SettingsScreen)
                })
                withId("advanced")
                addPreference(c("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME").apply {
                    withTitle(R.string.pref_use_black_as_dark_theme)
                    withSummary(R.string.pref_use_black_as_dark_theme_summary)
                    a(this@SettingsScreen)
                })
                addPreference(Preference("key_on_wallpaper_color_mode").apply {
                    withTitle(R.string.pref_on_wallpaper_color_mode)
                    click(this@SettingsScreen)
                }.also { textColorModePref = it })
                addPreference(c("dralalio.launcher.key.USE_ROUND_ICONS").apply {
                    withTitle(R.string.pref_rounded_icons)
                    withSummary(R.string.pref_rounded_icons_summary)
                    f(true)
                    a(this@SettingsScreen)
                })
                endGroup()
            }.build())
            addPreference(Preference("key_hidden_apps").apply {
                withTitle(R.string.category_blacklist)
                withIcon(R.drawable.ic_outline_visibility_off_24px)
                click(this@SettingsScreen)
            })
            addPreference(de.Maxr1998.modernpreferences.preferences.a("key_category_misc").apply {
                withTitle(R.string.pref_category_misc)
            })
            addPreference(PreferenceScreenBuilder.Builder(this).apply {
                withTitle(R.string.pref_category_help)
                withSummary(R.string.pref_category_help_summary)
                withIcon(R.drawable.ic_help_outline_white_24dp)
                expandable(false)
                addPreference(Preference("key_telegram").apply {
                    withTitle(R.string.pref_telegram)
                    withSummary(R.string.pref_telegram_summary)
                    withIcon(R.drawable.ic_outline_group_24px)
                    click(this@SettingsScreen)
                })
                addPreference(Preference("key_git_hub").apply {
                    withTitle(R.string.pref_git_hub)
                    withSummary(R.string.pref_git_hub_summary)
                    withIcon(R.drawable.ic_outline_feedback_24px)
                    click(this@SettingsScreen)
                })
                addPreference(Preference("key_feedback").apply {
                    withTitle(R.string.pref_feedback)
                    click(this@SettingsScreen)
                    withIcon(R.drawable.ic_mail_outline_white_24dp)
                })
                addPreference(Preference("key_faq").apply {
                    withTitle(R.string.pref_faq)
                    withSummary(R.string.pref_faq_summary)
                    withIcon(R.drawable.outline_question_answer_24px)
                    click(this@SettingsScreen)
                })
                addPreference(Preference("key_tips").apply {
                    withTitle(R.string.pref_tips)
                    withIcon(R.drawable.ic_info_outline_white_24dp)
                    click(this@SettingsScreen)
                })
            }.build())
            addPreference(Preference("key_share").apply {
                withTitle(R.string.pref_share)
                withIcon(R.drawable.ic_outline_share_24px)
                click(this@SettingsScreen)
            })
            addPreference(PreferenceScreenBuilder.Builder(this).apply {
                withTitle(R.string.pref_advanced)
                withSummary(R.string.pref_advanced_summary)
                withIcon(R.drawable.ic_more_horiz_white_24dp)
                expandable(false)
                addPreference(Preference("key_set_launcher").apply {
                    withTitle(R.string.whichHomeApplication)
                    click(this@SettingsScreen)
                    withIcon(R.drawable.ic_outline_home_24px)
                })
                addPreference(Preference("key_app_info").apply {
                    withTitle(R.string.app_info_drop_target_label)
                    click(this@SettingsScreen)
                    withIcon(R.drawable.ic_info_outline_white_24dp)
                    setSummary(mainViewModel.context.getString(R.string.pref_app_info_summary, "0.7.2"))
                })
                addPreference(Preference("key_privacy_policy").apply {
                    withTitle(R.string.terms_privacy_policy)
                    click(this@SettingsScreen)
                })
                addPreference(Preference("key_terms_of_service").apply {
                    withTitle(R.string.terms_terms_of_service)
                    click(this@SettingsScreen)
                })
                addPreference(Preference("key_analytics").apply {
                    withTitle(R.string.pref_analytics)
                    click(this@SettingsScreen)
                })
                addPreference(Preference("key_licenses").apply {
                    withTitle(R.string.pref_licenses)
                    click(this@SettingsScreen)
                })
                addPreference(de.Maxr1998.modernpreferences.preferences.a("key_category_debug_options").apply {
                    withTitle(R.string.pref_category_debug)
                })
                addPreference(Preference("key_restart_launcher").apply {
                    withTitle(R.string.pref_restart_launcher)
                    click(this@SettingsScreen)
                })
                addPreference(Preference("key_notification_log").apply {
                    withTitle(R.string.pref_notification_log)
                    click(this@SettingsScreen)
                })
            }.build())
        }.build())
    }

    /**
     * Carries the key of a clicked or toggled row to whoever observes it. It is used for rows
     * whose handling is not done in this class.
     */
    val pendingKeys = OneShotLiveData<String>()
    /**
     * Integer codes for the observer to act on. The values set here must match what that observer
     * expects.
     */
    val settingsState = IntOneShotLiveData()

    /**
     * Must stay below rootScreen. Kotlin runs initializers in declaration order, so the lateinit
     * rows are only assigned by this point. Moving this block higher would throw
     * UninitializedPropertyAccessException.
     */
    init {
        updateTemperatureUnit(mainViewModel.weatherManager.isMetric())
        updateIconPack()
        updateIconSize(mainViewModel.iconManager.iconSize)
        updateBackgroundColorMode(mainViewModel.colorAndWPManager.getBackgroundColorMode())
        updateTextColorMode(mainViewModel.colorAndWPManager.getTextColorMode())
    }

    /**
     * Dispatches on the row key. Every branch, including unknown keys, returns false.
     */
    override fun onPreferenceClick(preference: Preference, holder: PreferenceScreen.PreferenceHolder): Boolean =
            mainViewModel.context.run {
                when (preference.key) {
                    "key_temperature_units",
                    "key_on_wallpaper_color_mode",
                    "key_hidden_apps",
                    "key_background_color_mode",
                    "key_icon_pack" -> {
                        // These rows are handled entirely by the pendingKeys observer. Only the
                        // key is forwarded.
                        pendingKeys.setOnceValue(preference.key)
                        false
                    }
                    "key_press_kit" -> {
                        ErrorReporter.showPressKit(mainViewModel.context)
                        false
                    }
                    "key_licenses" -> {
                        settingsState.setIntValue(20)
                        // Licenses, privacy policy and terms all log the same event name, so these
                        // three clicks cannot be told apart in the logged events.
                        mainViewModel.startupFlow.logEvent("pref_advanced")
                        false
                    }
                    "key_app_info" -> {
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                // NEW_TASK allows starting from a context that is not an Activity.
                                // Without it, startActivity from such a context throws.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                                // Builds the URI "package:dralalio.launcher", so the details page
                                // opens for this fixed package name rather than
                                // context.packageName.
                                data = Uri.fromParts("package", "dralalio.launcher", null)
                            }
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // Reached when no activity handles the details intent. The user sees
                            // an error and the exception is reported instead of crashing.
                            ErrorReporter.showError(this)
                            ErrorReporter.logException(e)
                        }

                        // Logged whether or not the details screen opened.
                        mainViewModel.startupFlow.logEvent("pref_app_info")
                        false
                    }
                    "key_faq" -> {
                        settingsState.setIntValue(12)
                        mainViewModel.startupFlow.logEvent("pref_faq")
                        false
                    }
                    "key_restart_launcher" -> {
                        LauncherUtils.restartLauncher(this)
                        false
                    }
                    "key_set_launcher" -> {
                        LauncherUtils.setAsHomeApp(mainViewModel)
                        mainViewModel.startupFlow.logEvent("pref_select_home")
                        false
                    }
                    "key_share" -> {
                        IntentLauncher.shareApp(this)
                        mainViewModel.startupFlow.logEvent("pref_share")
                        false
                    }
                    "key_telegram" -> {
                        IntentLauncher.openTelegramGroup(this)
                        mainViewModel.startupFlow.logEvent("pref_telegram")
                        false
                    }
                    "key_git_hub" -> {
                        IntentLauncher.openGitHubIssues(this)
                        mainViewModel.startupFlow.logEvent("pref_git_hub")
                        false
                    }
                    "key_analytics" -> {
                        pendingKeys.setOnceValue(preference.key)
                        false
                    }
                    "key_feedback" -> {
                        IntentLauncher.sendSupportMail(this)
                        mainViewModel.startupFlow.logEvent("pref_feedback")
                        false
                    }
                    "key_icon_size" -> {
                        pendingKeys.setOnceValue(preference.key)
                        mainViewModel.startupFlow.logEvent("pref_icon_size")
                        false
                    }
                    "key_tips" -> {
                        settingsState.setIntValue(11)
                        mainViewModel.startupFlow.logEvent("pref_tips")
                        false
                    }
                    "key_privacy_policy" -> {
                        settingsState.setIntValue(13)
                        mainViewModel.startupFlow.logEvent("pref_advanced")
                        false
                    }
                    "key_terms_of_service" -> {
                        settingsState.setIntValue(14)
                        mainViewModel.startupFlow.logEvent("pref_advanced")
                        false
                    }
                    "key_notification_log" -> {
                        // This uses mainViewModel rather than the context, unlike the other
                        // IntentLauncher calls.
                        IntentLauncher.sendFeedbackMail(mainViewModel)
                        false
                    }
                    "key_wallpaper_folder" -> {
                        LauncherUtils.openUrl(this, getString(R.string.wallpaper_collection_link), null, null)
                        mainViewModel.startupFlow.logEvent("pref_wp_folder")
                        false
                    }
                    "dralalio.launcher.key.SHOW_CALENDAR" -> {
                        mainViewModel.appRepository.reload()
                        false
                    }
                    "dralalio.launcher.key.SHOW_AM_PM" -> {
                        // The time manager is refreshed first, and then the repository is
                        // reloaded.
                        mainViewModel.timeManager.refresh()
                        mainViewModel.appRepository.reload()
                        false
                    }
                    "dralalio.launcher.key.SHOW_CLOCK" -> {
                        mainViewModel.timeManager.refresh()
                        mainViewModel.appRepository.reload()
                        false
                    }
                    else -> false
                }
            }

    /**
     * Change listener for switches. Returning true accepts newValue and returning false rejects
     * it. Only the weather branch can reject.
     */
    override fun a(
            preference: d,
            holder: PreferenceScreen.PreferenceHolder?,
            newValue: Boolean
    ): Boolean {
        Logger.log("New value: $newValue")
        return when (preference.key) {
            "dralalio.launcher.key.LIMIT_MOST_USED_APPS" -> {
                mainViewModel.iconLoader.isLimited = newValue
                true
            }
            "dralalio.launcher.key.USE_ROUND_ICONS" -> {
                IconRefresher.refresh(mainViewModel, 2)
                true
            }
            "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                // Only enabling is forwarded to the observer. The event log and the home screen
                // update run for both on and off.
                if (newValue) pendingKeys.setOnceValue("dralalio.launcher.key.GOOGLE_BUTTON")
                mainViewModel.startupFlow.logEvent(if (newValue) "google_button_enabled" else "google_button_disabled")
                mainViewModel.screenManager.homeScreen.setGoogleButtonEnabled(newValue)
                true
            }
            "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME" -> {
                mainViewModel.scrollbar.setHidden(newValue)
                true
            }
            "dralalio.launcher.key.WEATHER_ENABLED" -> {
                // Enabling weather needs a GPS device and the fine location permission
                var enableWeather = true
                // Checks run only when switching on. Switching off skips them and always reaches
                // setWeatherEnabled(false).
                if (newValue) {
                    if (!LocationUtils.hasGpsDevice(mainViewModel.context)) {
                        ErrorReporter.logException(RuntimeException("No GPS device"))
                        ErrorReporter.showGpsWarning(mainViewModel.context)
                        enableWeather = false
                    }
                    // This check runs even when the GPS check already failed. With neither GPS nor
                    // permission, the GPS warning shows and state 18 is also set.
                    if (PermissionHelper.checkSelfPermission(mainViewModel.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        settingsState.setIntValue(18)
                        enableWeather = false
                    }
                }
                // When a check fails, the weather manager is left untouched and the switch change
                // is rejected.
                if (enableWeather) {
                    mainViewModel.weatherManager.setWeatherEnabled(newValue)
                    true
                } else false
            }
            "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                mainViewModel.colorAndWPManager.setUseBlackAsDarkTheme(newValue)
                // The theme is stored before the key is forwarded, so the observer sees the new
                // setting.
                pendingKeys.setOnceValue("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
                true
            }
            else -> {
                true
            }
        }
    }

    /**
     * Sets the switch from the weather manager's state. This is for cases where the weather
     * setting changes outside this listener.
     */
    fun updateWeatherSwitch() {
        weatherEnabledSwitch.e(mainViewModel.weatherManager.isWeatherEnabled())
    }

    /**
     * Each update function sets the summary and then calls notifyChanged. Without notifyChanged,
     * the visible row keeps its old summary.
     */
    fun updateTemperatureUnit(isMetric: Boolean) {
        temperatureUnitPref.withSummary(if (isMetric) R.string.weather_unit_metric else R.string.weather_unit_imperial)
        temperatureUnitPref.notifyChanged()
    }

    fun updateIconPack() {
        iconPackPref.setSummary(mainViewModel.iconPackManager.currentPackName())
        iconPackPref.notifyChanged()
    }

    fun updateIconSize(size: Int) {
        iconSizePref.setSummary(mainViewModel.iconManager.getIconSizeLabel(size))
        iconSizePref.notifyChanged()
    }

    fun updateBackgroundColorMode(mode: Int) {
        // The two arrays pair labels with values, so mode is matched against the value array to
        // pick the label.
        backgroundColorModePref.setSummary(mainViewModel.colorAndWPManager.getOptionLabel(mode, R.array.background_color_mode_string, R.array.background_color_mode_value))
        backgroundColorModePref.notifyChanged()
    }

    fun updateTextColorMode(mode: Int) {
        textColorModePref.setSummary(mainViewModel.colorAndWPManager.getOptionLabel(mode, R.array.text_color_mode_string, R.array.text_color_mode_value))
        textColorModePref.notifyChanged()
    }
}
