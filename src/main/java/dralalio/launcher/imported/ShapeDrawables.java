package dralalio.launcher.imported;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

/**
 * Plain shape drawables built in code.
 */
public class ShapeDrawables {

    /**
     * A rectangle of the colour whose corners on the gravity's edge (TOP, BOTTOM, or all for
     * any other gravity) are rounded by radiusDp.
     */
    public static Drawable createRoundedBackground(int color, int radiusDp, int gravity) {
        float r = radiusDp * Resources.getSystem().getDisplayMetrics().density;
        float top = 0f, bottom = 0f;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: top = r; break;
            case Gravity.BOTTOM: bottom = r; break;
            default: top = r; bottom = r; break;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // Order: top-left, top-right, bottom-right, bottom-left; x and y radius each.
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return drawable;
    }
}
