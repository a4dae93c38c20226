/*
 * Builds and immediately shows the launcher's MaterialDialog prompts for analytics, background
 * colour, first-start favourites, notification access and dots, and icon packs. The real work
 * happens in button and list callbacks, which write preferences, call the shared AppComponents
 * services and log analytics events. Declining notification access or dots chains into a
 * cancellation dialog.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.notification.NotificationTracker
import dralalio.launcher.settings.SettingsScreen
import unnamed.AnalyticsTracker
import unnamed.AppItem
import unnamed.CacheReset
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import unnamed.HomeGrid
import unnamed.ErrorReporter
import unnamed.Folder
import unnamed.IconPack

object LauncherDialogs {

    /**
     * The enabled argument only picks the button labels; positive always turns analytics on and
     * negative always turns it off.
     */
    @JvmStatic
    fun showAnalyticsDialog(eventLogger: AnalyticsTracker, activity: Activity, enabled: Boolean) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.pref_analytics)
        // The concatenation template gets the beta info and the analytics text as its two
        // arguments.
        dialog.message(null, activity.getString(R.string.dialog_analytics_concatenation, activity.getString(R.string.dialog_analytics_beta_info), activity.getString(R.string.dialog_analytics_text)))
        dialog.positiveButton(if (enabled) R.string.dialog_analytics_enabled_positive else R.string.dialog_analytics_disabled_positive) { eventLogger.setAnalyticsEnabled(true) }
        dialog.negativeButton(if (enabled) R.string.dialog_analytics_enabled_negative else R.string.dialog_analytics_disabled_negative) { eventLogger.setAnalyticsEnabled(false) }
        dialog.show()
    }

    @JvmStatic
    fun showBackgroundColorDialog(launcher: AppComponents, colorAndWPManager: HomeGrid, activity: Activity, settingsModel: SettingsScreen) {
        val current = colorAndWPManager.getBackgroundColorMode()
        // The stored mode is mapped to its list position through the value array, and the chosen
        // position is mapped back through the same array, so the string and value arrays must be
        // in the same order.
        val checked = colorAndWPManager.indexOfValue(current, R.array.background_color_mode_value)

        val dialog = MaterialDialog(activity)
        dialog.title(R.string.pref_background_color_mode)

        dialog.listItemsSingleChoice(R.array.background_color_mode_string, initialSelection = checked) { _, which, _ ->
            val newValue = colorAndWPManager.valueAt(which, R.array.background_color_mode_value)
            if (current != newValue) {
                // Update the preference only if it changes
                launcher.prefs.edit().putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", newValue).apply()
                colorAndWPManager.reloadColors()
                settingsModel.updateBackgroundColorMode(newValue)
                launcher.viewModel.fireReload()
                // Recreation comes last, after the mode is stored and colours reloaded, so the new
                // activity starts from the updated state.
                activity.recreate()
            }
        }
        dialog.show()
    }

    /**
     * Positive only dismisses; negative ends first-start boot through the startup loader.
     */
    @JvmStatic
    fun showNoFavoritesDialog(launcher: AppComponents, activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.dialog_no_favorites_title)
        dialog.message(R.string.add_to_favorites_explanation)
        dialog.positiveButton(R.string.dialog_no_favorites_positive)
        dialog.negativeButton(R.string.dialog_no_favorites_negative) {
            // With no loader, boot is not finished and the missing loader is reported instead.
            launcher.startup.getLoader()?.finishBoot() ?: ErrorReporter.report(RuntimeException("firstStartManager == null"))
        }
        dialog.show()
    }

    @JvmStatic
    fun showTooManyFavoritesDialog(launcher: AppComponents, activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.dialog_too_many_favorites_title)
        // 8 is both the plural selector and the number formatted into the message.
        dialog.message(null, activity.resources.getQuantityString(R.plurals.add_favorites_recommendation_count, 8, 8))
        dialog.positiveButton(R.string.dialog_too_many_favorites_positive)
        dialog.negativeButton(R.string.dialog_too_many_favorites_negative) {
            launcher.startup.getLoader()?.finishBoot() ?: ErrorReporter.report(RuntimeException("firstStartManager == null"))
        }
        dialog.show()
    }

    /**
     * Accepting enables dots, shows a toast, opens the listener settings and logs a positive
     * response; cancelling opens the cancellation dialog.
     */
    @JvmStatic
    fun showNotificationAccessDialog(notificationTracker: NotificationTracker, launcher: AppComponents, activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.title_missing_notification_access)
        dialog.icon(R.mipmap.ic_launcher)
        // The inner explanation is filled with the app's medium name, then it and the note fill
        // the outer template.
        dialog.message(null, activity.getString(R.string.notification_access_text, activity.getString(R.string.notification_access_explanation, activity.getText(R.string.app_name_medium)), activity.getString(R.string.notification_access_note)))
        dialog.positiveButton(R.string.title_change_settings) {
            // Dots are enabled as soon as the user accepts, before the listener settings are
            // opened.
            notificationTracker.setDotsEnabled(true)
            Toast.makeText(activity, activity.getString(R.string.notification_access_toast, activity.getText(R.string.app_name_medium)), Toast.LENGTH_LONG).show()
            NotificationTracker.openListenerSettings(activity)

            launcher.analytics.logNotifDialogResponse(true)
        }
        dialog.negativeButton(android.R.string.cancel) { showNotificationAccessCancelDialog(notificationTracker, launcher, activity) }
        dialog.show()
    }

    /**
     * Shows nothing unless dots are enabled; confirming disables dots, refreshes badges and logs a
     * negative response, while declining logs a neutral one.
     */
    @JvmStatic
    fun showNotificationAccessCancelDialog(notificationTracker: NotificationTracker, launcher: AppComponents, activity: Activity) {
        if (notificationTracker.areDotsEnabled()) {
            val dialog = MaterialDialog(activity)
            dialog.title(R.string.notification_access_cancellation_title)
            dialog.message(R.string.notification_access_cancellation_text)
            dialog.positiveButton(R.string.notification_access_cancellation_positive) {
                notificationTracker.setDotsEnabled(false)

                // Badges are refreshed only after dots are disabled, so the updates see the new
                // setting.
                val refresher = launcher.navigator.homeScreen.badgeUpdater
                refresher.update(2)
                refresher.update(3)

                launcher.analytics.logNotifDialogResponse(false)
            }
            dialog.negativeButton(R.string.notification_access_cancellation_negative) { launcher.analytics.logNotifDialogNeutral() }
            dialog.show()
        }
    }

    /**
     * Opens the system badge settings on accept; cancel leads to the same cancellation dialog as
     * the access prompt.
     */
    @JvmStatic
    fun showNotificationDotsDialog(notificationTracker: NotificationTracker, launcher: AppComponents, activity: Activity) {
        val dialog = MaterialDialog(activity)

        dialog.title(R.string.notification_dots_enable_title_short)
        dialog.message(R.string.notification_dots_enable_text)
        dialog.positiveButton(R.string.title_change_settings) {
            NotificationTracker.openBadgeSettings(activity)
            launcher.analytics.logEvent("notif_badging_dialog_positive")
        }
        dialog.negativeButton(android.R.string.cancel) { showNotificationAccessCancelDialog(notificationTracker, launcher, activity) }
        dialog.show()
    }

    @JvmStatic
    fun showIconPackMissingDialog(launcher: AppComponents, activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.pref_icon_pack)
        dialog.message(R.string.dialog_no_icon_pack_text)
        dialog.positiveButton(R.string.dialog_no_icon_pack_positive) {
            // The search query is the same string resource as the dialog title.
            val defaultPack = launcher.context.getString(R.string.pref_icon_pack)
            try {
                // Try market:// link first, then http:// link as fallback
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=$defaultPack&c=apps")))
            } catch (ex: ActivityNotFoundException) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=$defaultPack&c=apps")))
                } catch (ex2: ActivityNotFoundException) {
                    // If neither URI resolves to an activity, ErrorReporter shows the error.
                    ErrorReporter.showActivityNotFound(launcher.context)
                }
            }
        }
        dialog.negativeButton(android.R.string.cancel)
        dialog.show()
    }

    /**
     * Lists 'None' then each distinct pack, with the current one preselected; a choice stores the
     * pack and its label, refreshes the settings entry and resets caches.
     */
    @JvmStatic
    fun showIconPackPicker(launcher: AppComponents, settingsModel: SettingsScreen, activity: Activity, availableIconPacks: List<IconPack>, selectedPackage: String?) {
        // First list entry is 'None', the following are all available packs
        val stringItems = ArrayList<String>()
        // packageItems and iconItems share indices, which are one less than the matching
        // stringItems index because of the 'None' entry.
        val packageItems = ArrayList<String?>()
        val iconItems = ArrayList<IconPack>()
        // Stays 0, the 'None' entry, when no listed pack matches selectedPackage.
        var preselected = 0
        stringItems.add(launcher.context.getString(R.string.icon_pack_none))
        for (item in availableIconPacks) {
            val packageName = item.packageName
            // Packs whose package is already listed are skipped, so the first entry for each
            // package wins.
            if (!packageItems.contains(packageName)) {
                packageItems.add(packageName)
                iconItems.add(item)
                stringItems.add(item.label)
                if (item.packageName == selectedPackage) {
                    // Taken after the add, the size equals the entry's index in stringItems: with
                    // packs A and B where B is selected, packageItems is [A, B], so preselected is
                    // 2, and stringItems is [None, A, B].
                    preselected = packageItems.size
                }
            }
        }

        val dialog = MaterialDialog(activity)
        dialog.title(R.string.pref_icon_pack)
        dialog.listItemsSingleChoice(items = stringItems, initialSelection = preselected) { _, id, _ ->
            // This is called when one of the items is pressed
            val pack = if (id == 0) null else iconItems[id - 1].packageName
            val packLabel = if (id == 0) null else stringItems[id]
            launcher.appShortcuts.setIconPack(pack, packLabel)
            settingsModel.updateIconPack()
            CacheReset.reset(launcher, 2)
        }
        dialog.show()
    }

    /**
     * Lists distinct packs with the selected one first, plus a reset entry if the app has a custom
     * icon; a pick applies or removes the custom icon, then closes the details view.
     */
    @JvmStatic
    fun showAppIconEditDialog(launcher: AppComponents, activity: Activity, availableIconPacks: List<IconPack>, selectedPackage: String?, appItemInfo: AppItem) {
        val stringItems = ArrayList<String>()
        val packageItems = ArrayList<String?>()
        for (item in availableIconPacks) {
            val packageName = item.packageName
            if (!packageItems.contains(packageName)) {
                // The selected pack is inserted at index 0 in both lists so they stay aligned,
                // e.g. packs A and B with B selected give [B, A].
                if (selectedPackage != null && selectedPackage == packageName) {
                    packageItems.add(0, packageName)
                    stringItems.add(0, item.label)
                } else {
                    packageItems.add(packageName)
                    stringItems.add(item.label)
                }
            }
        }
        // Flag 0x40: the app currently has a custom icon
        if ((appItemInfo.flags and 0x40) != 0) {
            // Inserting the reset entry at 0 in both lists keeps indices aligned: with the example
            // above the lists become [reset, B, A] and [null, B, A].
            stringItems.add(0, launcher.context.getString(R.string.edit_reset_icon))
            // This input is ignored; instead, delete custom icon takes place
            packageItems.add(0, null)
        }

        // Then build the dialog using the list above
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.app_options_edit_icon)
        dialog.listItems(items = stringItems) { _, id, _ ->
            // This is called when one of the items is pressed
            val pack = packageItems[id]
            // A null package can only come from the reset entry.
            if (pack != null) {
                // Picking the currently selected pack logs a different event than picking any
                // other pack.
                launcher.analytics.logEvent(if (pack == selectedPackage) "custom_icon_default_pack" else "custom_icon_different_pack")
                launcher.appShortcuts.setCustomIcon(appItemInfo, Folder(launcher.context, pack))
            } else {
                // 'Delete custom icon' case
                launcher.appShortcuts.resetCustomIcon(appItemInfo)
                launcher.analytics.logEvent("reset_custom_icon")
            }

            launcher.details.close(true)
        }
        dialog.show()
    }
}
