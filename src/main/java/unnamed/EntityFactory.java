/*
 * Turns picker entries and picker results into ShortcutEntity and WidgetEntity records for the
 * launcher's legacy items. Each builder maps the owning user to a serial through
 * launcher.packageTracker. Drawable icons go through encode, which hands them to
 * ShortcutRowFactory.encodeIcon and turns a null drawable into null bytes. A bitmap icon in a
 * shortcut result goes straight to IconBytesEncoder.
 */
package unnamed;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.os.UserHandle;

import dralalio.launcher.core.AppComponents;

/**
 * Builds the legacy shortcut and widget entities from picker entries and picker results.
 */
@SuppressWarnings("deprecation")
public class EntityFactory {

    /**
     * A preview of a shortcut activity (type 3); null when its user has no serial.
     */
    public static ShortcutEntity fromShortcutConfig(AppComponents launcher, ShortcutConfig config) {
        long userSerial = launcher.packageTracker.getSerial(config.getUser());
        // A serial of -1 means the tracker knows no serial for this user, so no preview is built.
        if (userSerial == -1L)
            return null;
        ShortcutEntity entity = new ShortcutEntity();
        entity.type = 3;
        entity.packageName = config.getComponent().getPackageName();
        entity.className = config.getComponent().getClassName();
        entity.userSerial = userSerial;
        entity.label = toString(config.getLabel());
        entity.icon = encode(launcher, config.getIcon());
        return entity;
    }

    /**
     * A preview of a widget provider (type 2).
     */
    public static ShortcutEntity fromWidgetProvider(AppComponents launcher, PackageManager manager, AppWidgetProviderInfo info) {
        ShortcutEntity entity = new ShortcutEntity();
        entity.type = 2;
        entity.packageName = info.provider.getPackageName();
        entity.className = info.provider.getClassName();
        // The serial is stored as returned; unlike fromShortcutConfig, there is no check for -1
        // here.
        entity.userSerial = launcher.packageTracker.getSerial(info.getProfile());
        entity.label = info.loadLabel(manager);
        // The icon is loaded at the screen's density, so the preview bitmap is sized for this
        // display.
        int density = launcher.context.getResources().getDisplayMetrics().densityDpi;
        entity.icon = encode(launcher, info.loadIcon(launcher.context, density));
        return entity;
    }

    /**
     * The widget bound under appWidgetId; the provider fields stay null when info is null.
     */
    public static WidgetEntity newWidget(int appWidgetId, AppWidgetProviderInfo info, AppComponents launcher) {
        WidgetEntity entity = new WidgetEntity();
        entity.id = appWidgetId;
        if (info != null) {
            entity.packageName = info.provider.getPackageName();
            entity.className = info.provider.getClassName();
            entity.userSerial = launcher.packageTracker.getSerial(info.getProfile());
            entity.label = info.loadLabel(launcher.context.getPackageManager());
        }
        return entity;
    }

    /**
     * The shortcut a shortcut activity returned (ACTION_CREATE_SHORTCUT result); null when the
     * result carries no launch intent.
     */
    public static ShortcutEntity newShortcut(Intent data, AppComponents launcher, int type, UserHandle user) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null)
            return null;
        ShortcutEntity entity = new ShortcutEntity();
        entity.type = type;
        ComponentName component = intent.getComponent();
        // An explicit component gives both names. An intent with only a package gives the package
        // and a null class. With neither, both stay null.
        entity.packageName = component != null ? component.getPackageName() : intent.getPackage();
        entity.className = component != null ? component.getClassName() : null;
        entity.userSerial = launcher.packageTracker.getSerial(user);
        entity.label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // The full intent is kept as an intent-scheme URI string, so Intent.parseUri can rebuild
        // it at launch.
        entity.intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // An inline bitmap wins over an icon resource. If the result carries neither, the entity's
        // icon stays null.
        if (bitmap instanceof Bitmap) {
            entity.icon = IconBytesEncoder.encode((Bitmap) bitmap);
        } else {
            Parcelable resource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (resource instanceof Intent.ShortcutIconResource)
                entity.icon = encode(launcher, loadIcon(launcher, (Intent.ShortcutIconResource) resource));
        }
        return entity;
    }

    private static Drawable loadIcon(AppComponents launcher, Intent.ShortcutIconResource resource) {
        try {
            Resources res = launcher.context.getPackageManager().getResourcesForApplication(resource.packageName);
            // With a null type and package, resourceName must be fully qualified, as
            // "pkg:drawable/name"; an unknown name gives 0.
            int id = res.getIdentifier(resource.resourceName, null, null);
            return id == 0 ? null : res.getDrawable(id, null);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }

    private static byte[] encode(AppComponents launcher, Drawable icon) {
        // A null drawable passes through as a null icon rather than reaching the encoder.
        return icon == null ? null : ShortcutRowFactory.encodeIcon(launcher, icon);
    }

    private static String toString(CharSequence text) {
        // Keeps a missing label null instead of turning it into the text "null".
        return text == null ? null : text.toString();
    }
}
