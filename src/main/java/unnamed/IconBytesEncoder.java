package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

/**
 * Builds app icon bitmaps (icon pack, custom or the app's own, optionally round) and turns them
 * into bytes for the store and back. Also owns the icon size setting (ICON_SIZE_TYPE, 0–5).
 */
public class IconBytesEncoder {
    private static final String KEY_SIZE_TYPE = "dralalio.launcher.key.ICON_SIZE_TYPE";
    private static final String KEY_ROUND_ICONS = "dralalio.launcher.key.USE_ROUND_ICONS";
    // Icon edge length in dp for each size type.
    private static final int[] SIZES_DP = {40, 44, 48, 52, 56, 64};

    private AppComponents launcher;
    // Edge length in px that icon views are given.
    private int iconSize;
    // Edge length in px of the bitmaps createIcon makes.
    public int encodedSize;

    public void init(AppComponents launcher) {
        this.launcher = launcher;
        updateSize(sizeForType(getSizeType()));
        encodedSize = encodedSizeFor(getIconSize());
    }

    public int getSizeType() {
        return launcher.prefs.getInt(KEY_SIZE_TYPE,
                launcher.context.getResources().getInteger(R.integer.default_icon_size_type));
    }

    /** Icon edge length in px for a size type; out-of-range types are clamped to 0–5. */
    public int sizeForType(int sizeType) {
        int type = Math.max(0, Math.min(SIZES_DP.length - 1, sizeType));
        return Math.round(SIZES_DP[type] * launcher.context.getResources().getDisplayMetrics().density);
    }

    public void updateSize(int size) {
        iconSize = size;
    }

    public int getIconSize() {
        return iconSize;
    }

    /** Bitmaps are never made smaller than the platform's launcher icon, so they stay sharp. */
    public int encodedSizeFor(int size) {
        ActivityManager am = (ActivityManager) launcher.context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? size : Math.max(size, am.getLauncherLargeIconSize());
    }

    public void apply(ImageView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = iconSize;
            lp.height = iconSize;
            view.setLayoutParams(lp);
        }
    }

    public boolean useAdaptiveIcons() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && launcher.prefs.getBoolean(KEY_ROUND_ICONS, true);
    }

    /**
     * The custom drawable wins, then the icon pack's icon, then the app's own. Returns null when
     * there is nothing to draw.
     */
    public Bitmap createIcon(LauncherActivityInfo info, IconPackFactory factory, IconPack pack,
                             Drawable custom, boolean adaptive) {
        Drawable icon = custom;
        if (icon == null && factory != null && pack != null) {
            icon = pack.getIcon(info.getComponentName());
        }
        if (icon == null) {
            icon = info.getIcon(launcher.context.getResources().getDisplayMetrics().densityDpi);
        }
        if (icon == null) {
            return null;
        }
        int size = encodedSize > 0 ? encodedSize : encodedSizeFor(getIconSize());
        Bitmap bitmap = draw(icon, size, adaptive);
        // Apps of other profiles (e.g. work) get the system's badge.
        if (!Process.myUserHandle().equals(info.getUser())) {
            Resources res = launcher.context.getResources();
            Drawable badged = launcher.context.getPackageManager()
                    .getUserBadgedIcon(new BitmapDrawable(res, bitmap), info.getUser());
            bitmap = draw(badged, size, false);
        }
        return bitmap;
    }

    private static Bitmap draw(Drawable icon, int size, boolean round) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        if (round && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon instanceof AdaptiveIconDrawable) {
            // Layers are drawn through a circle instead of the system mask.
            AdaptiveIconDrawable adaptive = (AdaptiveIconDrawable) icon;
            Path circle = new Path();
            circle.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
            canvas.clipPath(circle);
            if (adaptive.getBackground() != null) adaptive.getBackground().draw(canvas);
            if (adaptive.getForeground() != null) adaptive.getForeground().draw(canvas);
        } else {
            icon.draw(canvas);
        }
        return bitmap;
    }

    public static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getByteCount() / 4);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Returns null when the bytes hold no image. */
    public static Drawable decode(byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /** One entry of the icon size dialog; equal when the size type is. */
    public static class Option {
        public final int value;
        private final AppComponents launcher;
        private boolean selected;

        public Option(AppComponents launcher, int value) {
            this.launcher = launcher;
            this.value = value;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Option && ((Option) o).value == value;
        }

        @Override
        public int hashCode() {
            return value;
        }

        @Override
        public String toString() {
            Context context = launcher.context;
            String[] names = context.getResources().getStringArray(R.array.icon_size_names);
            String name = value >= 0 && value < names.length ? names[value] : String.valueOf(value);
            return selected ? context.getString(R.string.icon_size_default, name) : name;
        }
    }
}
