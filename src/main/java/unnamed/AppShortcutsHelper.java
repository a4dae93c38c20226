package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.settings.SettingsScreen;
import dralalio.launcher.util.LauncherDialogs;

/**
 * Icon pack manager: the chosen pack (ICON_PACK pref), the installed packs, custom app icons and
 * the per-pack category cache of the icon picker.
 */
public class AppShortcutsHelper {
    private static final String KEY_PACK = "dralalio.launcher.key.ICON_PACK";
    private static final String KEY_PACK_LABEL = "dralalio.launcher.key.ICON_PACK_LABEL";

    private final AppComponents launcher;
    private IconPackFactory iconPackFactory;
    private final Map<Folder, List<CategoryGroup>> categoryCache = new HashMap<>();

    public AppShortcutsHelper(AppComponents launcher) {
        this.launcher = launcher;
        String pack = launcher.prefs.getString(KEY_PACK, null);
        if (pack != null) {
            iconPackFactory = new IconPackFactory(pack, launcher.prefs.getString(KEY_PACK_LABEL, pack));
        }
    }

    /** Null while no icon pack is chosen. */
    public synchronized IconPackFactory getIconPackFactory() {
        return iconPackFactory;
    }

    /** A null package selects no pack. The caller refreshes the icons afterwards. */
    public synchronized void setIconPack(String packageName, String label) {
        if (packageName == null) {
            launcher.prefs.edit().remove(KEY_PACK).remove(KEY_PACK_LABEL).apply();
            iconPackFactory = null;
        } else {
            launcher.prefs.edit().putString(KEY_PACK, packageName).putString(KEY_PACK_LABEL, label).apply();
            iconPackFactory = new IconPackFactory(packageName, label);
        }
    }

    public String currentPackName() {
        IconPackFactory factory = getIconPackFactory();
        return factory == null ? launcher.context.getString(R.string.icon_pack_none) : factory.getLabel();
    }

    public synchronized List<CategoryGroup> get(Folder folder) {
        return categoryCache.get(folder);
    }

    public synchronized void put(Folder folder, List<CategoryGroup> categories) {
        categoryCache.put(folder, categories);
    }

    /** Changed packages may be icon packs: their cached categories and loaded pack are dropped. */
    public synchronized void invalidate(List<LaunchableItem> changed) {
        Set<String> packages = new HashSet<>();
        for (LaunchableItem item : changed) {
            if (item instanceof AppItem) {
                packages.add(((AppItem) item).getComponentKey().getPackageName());
            }
        }
        for (Iterator<Folder> it = categoryCache.keySet().iterator(); it.hasNext(); ) {
            if (packages.contains(it.next().getPackageName())) {
                it.remove();
            }
        }
        if (iconPackFactory != null && packages.contains(iconPackFactory.getPackageName())) {
            iconPackFactory = new IconPackFactory(iconPackFactory.getPackageName(), iconPackFactory.getLabel());
        }
    }

    /** Settings entry: picks the icon pack, or offers the store when none is installed. */
    public void applyIconPack(Activity activity, SettingsScreen settings) {
        List<IconPack> packs = loadIconPacks();
        if (packs.isEmpty()) {
            LauncherDialogs.showIconPackMissingDialog(launcher, activity);
        } else {
            LauncherDialogs.showIconPackPicker(launcher, settings, activity, packs, currentPackage());
        }
    }

    /** App options "edit icon": choose a pack to pick the icon from, or reset a custom one. */
    public void editAppIcon(Activity activity, AppItem item) {
        List<IconPack> packs = loadIconPacks();
        if (packs.isEmpty() && (item.flags & AppItem.FLAG_CUSTOM_ICON) == 0) {
            LauncherDialogs.showIconPackMissingDialog(launcher, activity);
        } else {
            LauncherDialogs.showAppIconEditDialog(launcher, activity, packs, currentPackage(), item);
        }
    }

    /** Opens the icon picker for the app on the given pack. */
    public void setCustomIcon(AppItem item, Folder folder) {
        launcher.navigator.open(new IconPickerSection(launcher, folder, item), false);
    }

    public void resetCustomIcon(AppItem item) {
        new IconApplyTask().execute(new IconApplyTask.Params(launcher, item, null));
    }

    private String currentPackage() {
        IconPackFactory factory = getIconPackFactory();
        return factory == null ? null : factory.getPackageName();
    }

    /** Installed packs: apps answering any action of R.array.icon_pack_launchers, by label. */
    private List<IconPack> loadIconPacks() {
        PackageManager pm = launcher.context.getPackageManager();
        Map<String, IconPack> packs = new HashMap<>();
        for (String action : launcher.context.getResources().getStringArray(R.array.icon_pack_launchers)) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), 0)) {
                String pkg = info.activityInfo.packageName;
                if (!packs.containsKey(pkg)) {
                    CharSequence label = info.activityInfo.applicationInfo.loadLabel(pm);
                    packs.put(pkg, new IconPack(pkg, label == null ? pkg : label.toString()));
                }
            }
        }
        List<IconPack> result = new ArrayList<>(packs.values());
        Collections.sort(result, (a, b) -> a.label.compareToIgnoreCase(b.label));
        return result;
    }
}
