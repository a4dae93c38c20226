/*
 * Text view that swaps in the launcher-wide typeface from the font loader when it is constructed;
 * @JvmOverloads supplies the constructors that layout inflation calls.
 */
package dralalio.launcher.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dralalio.launcher.core.LauncherApplication

class CustomTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle) {

    init {
        // Use the launcher's custom font when one has been loaded
        val typeface = LauncherApplication.getComponents(context.applicationContext).fontLoader.typeface
        // Otherwise the default typeface stays.
        if (typeface != null) {
            setTypeface(typeface)
        }
    }
}
