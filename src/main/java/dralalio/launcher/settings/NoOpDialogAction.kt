package dralalio.launcher.settings

import unnamed.DialogBuilder

internal object NoOpDialogAction {
    /**
     * Click handler with an empty body, for buttons that need no action.
     */
    fun onButtonClick(it: DialogBuilder) {}
}
