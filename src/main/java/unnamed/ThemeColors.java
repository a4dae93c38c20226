package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * One set of toolbar colours: its background, the text on it, the accent for buttons and the tint
 * for small icons.
 */
public class ThemeColors {
    public final int background;
    public final int textColor;
    public final int accentColor;
    public final int iconColor;

    public ThemeColors(int background, int textColor, int accentColor, int iconColor) {
        this.background = background;
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.iconColor = iconColor;
    }

    /**
     * The colours of the context's own theme: window background, primary text, accent and
     * secondary text.
     */
    public static ThemeColors fromContext(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{
                android.R.attr.colorBackground,
                android.R.attr.textColorPrimary,
                android.R.attr.colorAccent,
                android.R.attr.textColorSecondary});
        try {
            int background = a.getColor(0, Color.WHITE);
            int text = a.getColor(1, Color.BLACK);
            int accent = a.getColor(2, text);
            int icon = a.getColor(3, text);
            return new ThemeColors(background, text, accent, icon);
        } finally {
            a.recycle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ThemeColors)) return false;
        ThemeColors t = (ThemeColors) o;
        return background == t.background && textColor == t.textColor
                && accentColor == t.accentColor && iconColor == t.iconColor;
    }

    @Override
    public int hashCode() {
        return ((background * 31 + textColor) * 31 + accentColor) * 31 + iconColor;
    }
}
