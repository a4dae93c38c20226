/*
 * Supplies an empty dialog button callback for buttons that need no action.
 */
package dralalio.launcher.settings

import com.afollestad.materialdialogs.MaterialDialog

internal object NoOpDialogAction {
    fun onButtonClick(it: MaterialDialog) {}
}
