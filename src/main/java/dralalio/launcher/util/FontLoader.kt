/*
 * Loads a custom font file from the app's private files directory once, at construction; typeface
 * stays null if the file is absent and is not reloaded afterwards.
 */
package dralalio.launcher.util

import android.graphics.Typeface
import dralalio.launcher.core.AppComponents
import java.io.File

class FontLoader(private val launcher: AppComponents) {

    var typeface: Typeface? = null
        private set

    init {
        loadTypeface()
    }

    private fun loadTypeface() {
        launcher.context.filesDir.let {
            val fontFile = File(it, "launcher_font.ttf")
            if (fontFile.exists()) {
                typeface = Typeface.createFromFile(fontFile)
            }
        }
    }
}
