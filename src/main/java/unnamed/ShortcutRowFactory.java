/*
 * Turns one ShortcutInfoBase into a ShortcutRow ready for storage, or into nothing when the
 * shortcut can't be keyed. create copies the identity, label, rank, intents, change time, enabled
 * state and disabled message field by field. It hands any icon to encodeIcon, which draws it into
 * a bitmap and passes that to IconBytesEncoder for the stored bytes.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;

/**
 * Turns a platform or XML shortcut into the row stored in the shortcuts table.
 */
public class ShortcutRowFactory {

    /**
     * Returns null for a shortcut that belongs to no activity, since rows are found by activity.
     */
    public static ShortcutRow create(ShortcutInfoBase info, AppComponents launcher, int iconDensity) {
        ComponentName activity = info.getActivity();
        // A missing id also rejects the shortcut, because row.id is copied from it.
        if (activity == null || info.getId() == null) {
            return null;
        }
        ShortcutRow row = new ShortcutRow();
        row.id = info.getId();
        row.packageName = info.getPackageName();
        row.className = activity.getClassName();
        row.userId = info.getUserId();
        // The short label wins unless it is null or empty; the long label is then used even if it
        // is null too.
        CharSequence label = !TextUtils.isEmpty(info.getShortLabel()) ? info.getShortLabel() : info.getLongLabel();
        row.label = label == null ? null : label.toString();
        Drawable icon = info.getIcon(iconDensity);
        // A shortcut with no icon stores null bytes, so encodeIcon never sees a null drawable.
        row.iconBytes = icon == null ? null : encodeIcon(launcher, icon);
        row.rank = info.getRank();
        Intent[] intents = info.getIntents();
        if (intents != null && intents.length > 0) {
            StringBuilder uris = new StringBuilder();
            for (Intent intent : intents) {
                // The URIs are joined with newlines and none is added at the end: two intents give
                // "uri1\nuri2". With no intents, intentUris is left unset.
                if (uris.length() > 0) uris.append('\n');
                uris.append(intent.toUri(Intent.URI_INTENT_SCHEME));
            }
            row.intentUris = uris.toString();
        }
        row.lastChangedTime = info.getLastChangedTime();
        // The flags get 8 for an enabled shortcut and 0 otherwise; no other bit is set here.
        row.flags = info.isEnabled() ? 8 : 0;
        CharSequence disabledMessage = info.getDisabledMessage();
        row.disabledMessage = disabledMessage == null ? null : disabledMessage.toString();
        return row;
    }

    /**
     * Draws the icon at its own size (48dp when it has none) and encodes it for storage.
     */
    static byte[] encodeIcon(AppComponents launcher, Drawable icon) {
        // 48dp is turned into pixels by the screen density; at density 2.0 that is 96 px.
        int fallback = Math.round(48 * launcher.context.getResources().getDisplayMetrics().density);
        // Each side falls back on its own, so a drawable with a width but no height (-1) gets its
        // own width and the fallback height.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw into whatever bounds it already had, not
        // the full bitmap.
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return IconBytesEncoder.encode(bitmap);
    }
}
