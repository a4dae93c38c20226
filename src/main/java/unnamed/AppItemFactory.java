/*
 * Turns launcher activity entries into AppRecord rows and keeps existing rows current.
 * createAppItem reads the application flags and looks the component up in a CategoryIndex, which
 * is built by querying the package manager for each category index. It builds the icon through the
 * launcher's icon encoder and the optional icon pack, and it derives a display group from pins,
 * category and system status. Labels get a sort key from transliterate, which fills the static
 * tables on first use. Custom label and icon flags on a record make the load methods leave those
 * parts alone, and the refresh methods stamp updatedTime with the factory's loadTime.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ComponentUserKey;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SpecialComponents;

import com.google.android.gms.common.util.ArrayUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds AppRecord records from LauncherActivityInfo: label, sort label, encoded icon, category,
 * group and timestamps. Each instance captures loadTime, the icon pack and the category index
 * once, so every item it creates shares that snapshot.
 */
public class AppItemFactory {
    /**
     * Parallel lookup tables for transliterate: the character at index j of translitSource is
     * replaced by the string at index j of translitTargets. Both stay null until initTables runs.
     */
    private static char[] translitSource;
    private static String[] translitTargets;

    private final AppComponents launcher;
    private final PackageManager packageManager;
    /**
     * Captured once in the constructor, so every record created or refreshed by one factory gets
     * the same createdTime or updatedTime value.
     */
    private final long loadTime;
    /**
     * Lower bound used by updateTimestamp. The default of -1 from the shorter constructors lets
     * any record with a non-negative updatedTime be restamped.
     */
    private final long minUpdateTime;
    /**
     * Built eagerly in the constructor, so creating a factory runs every category query against
     * the package manager.
     */
    private CategoryIndex categoryIndex;
    private final boolean adaptiveIcons;
    private final IconPackFactory iconPackFactory;
    private final IconPack iconPack;
    /**
     * Ordered pins: a key's position in this list decides its group in computeGroup. Null means
     * nothing is pinned.
     */
    private List<ComponentUserKey> pinnedKeys;
    private static boolean tablesLoaded;

    /**
     * Category indices, as laid out in queryCategory, that put an app in group 2. The secondary
     * codes put an app in group 0, even when it is a system app.
     */
    private static final Integer[] primaryCategoryCodes = {0, 1, 2, 3, 9, 11, 14, 16};
    private static final Integer[] secondaryCategoryCodes = {6, 17, 18};
    /**
     * Packages that land in group 2 whatever their category is.
     */
    private static final String[] featuredPackages = {"com.google.android.apps.photos", "com.google.android.apps.maps",
            "com.google.android.gm", "com.google.android.deskclock", "com.whatsapp", "com.facebook.orca",
            "com.google.android.youtube", "com.spotify.music", "com.instagram.android", "com.snapchat.android","com.viber.voip",
            "com.twitter.android", "com.google.android.music", "com.google.android.calendar",
            "com.netflix.mediaclient", "bbc.iplayer.android"
    };

    /**
     * Snapshot of which components answer each category query: categories.get(i) holds the result
     * of queryCategory(context, i).
     */
    public static class CategoryIndex {
        private final List<List<ComponentName>> categories;

        public CategoryIndex(Context context) {
            // Exactly nineteen slots are filled, one per index. A query that throws leaves an
            // empty list, so the later indices keep their positions.
            this.categories = new ArrayList<>(19);
            for (int i = 0; i < 19; i++) {
                try {
                    this.categories.add(queryCategory(context, i));
                } catch (Exception e) {
                    this.categories.add(Collections.<ComponentName>emptyList());
                }
            }
        }

        /**
         * Scans the lists in index order and returns the first one that contains the component. An
         * activity matching several queries therefore gets the lowest index; for example, one
         * found in both lists 3 and 16 gets 3. The result is -1 when nothing matches.
         */
        public int findCategory(ComponentName component) {
            int index = 0;
            for (List<ComponentName> category : this.categories) {
                if (category.contains(component)) {
                    return index;
                }
                index++;
            }
            return -1;
        }
    }

    public AppItemFactory(AppComponents launcher) {
        this(launcher, -1);
    }

    public AppItemFactory(AppComponents launcher, List<ComponentUserKey> pinnedKeys) {
        this(launcher, -1, pinnedKeys);
    }

    public AppItemFactory(AppComponents launcher, long minUpdateTime) {
        this(launcher, minUpdateTime, null);
    }

    /**
     * The adaptive-icon setting and the icon pack are read here once and reused by every setIcon
     * call. iconPack stays null when there is no icon pack factory.
     */
    public AppItemFactory(
            AppComponents launcher,
            long minUpdateTime,
            List<ComponentUserKey> pinnedKeys) {
        this.launcher = launcher;
        this.minUpdateTime = minUpdateTime;
        this.pinnedKeys = pinnedKeys;
        this.packageManager = launcher.context.getPackageManager();
        this.categoryIndex = new CategoryIndex(launcher.context);
        this.adaptiveIcons = launcher.iconEncoder.useAdaptiveIcons();
        this.iconPackFactory = launcher.appShortcuts.getIconPackFactory();
        this.iconPack = this.iconPackFactory == null ? null : this.iconPackFactory.create(launcher);
        this.loadTime = System.currentTimeMillis();
    }

    /**
     * Re-encodes the default icon, or keeps a custom one, and then stamps the record. If the
     * default icon cannot be built, updatedTime is left as it was.
     */
    public void refreshEntry(LauncherActivityInfo appInfo, AppRecord entry) {
        if (loadIcon(appInfo, entry)) {
            updateTimestamp(entry);
        }
    }

    /**
     * Example: with minUpdateTime 500, a record at 400 keeps 400, while a record at 600 becomes
     * loadTime.
     */
    private void updateTimestamp(AppRecord entry) {
        if (entry.updatedTime >= minUpdateTime) {
            entry.updatedTime = loadTime;
        }
    }

    /**
     * label and sortLabel are always written together, so the sort key never lags behind the shown
     * label.
     */
    private void loadLabel(LauncherActivityInfo activityInfo, AppRecord entry) {
        // 0x20: the label was set by the user
        if ((entry.flags & AppItem.FLAG_CUSTOM_LABEL) == 0) {
            CharSequence label = activityInfo.getLabel();
            CharSequence sortLabel = transliterate(label);
            entry.label = label;
            entry.sortLabel = sortLabel;
        }
    }

    /**
     * A null label clears the custom flag and restores the activity's own label. Any other label
     * sets the flag, so later loadLabel calls keep it.
     */
    public void setCustomLabel(LauncherActivityInfo activityInfo, AppRecord appItem, CharSequence label) {
        if (label == null) {
            appItem.flags &=~ AppItem.FLAG_CUSTOM_LABEL;
            loadLabel(activityInfo, appItem);
        } else {
            appItem.flags |= AppItem.FLAG_CUSTOM_LABEL;
            CharSequence sortLabel = transliterate(label);
            appItem.label = label;
            appItem.sortLabel = sortLabel;
        }
    }

    /**
     * Unlike refreshEntry, this updates the timestamp even when the label is custom and unchanged.
     */
    public void refreshLabel(LauncherActivityInfo appInfo,  AppRecord appItem) {
        loadLabel(appInfo, appItem);
        updateTimestamp(appItem);
    }

    /**
     * A custom icon counts as success, so createAppItem and refreshEntry go on without re-encoding
     * it.
     */
    public boolean loadIcon(LauncherActivityInfo activityInfo, AppRecord appItem) {
        // 0x40: the icon was set by the user
        if ((appItem.flags & AppItem.FLAG_CUSTOM_ICON) == 0) {
            return setIcon(activityInfo, appItem, null);
        }
        return true;
    }

    /**
     * A null drawable clears the custom flag and lets the encoder build the icon from the
     * activity; a drawable sets the flag. The flag changes before encoding. When createIcon
     * returns null, the method returns false and leaves appItem.icon as it was.
     */
    public boolean setIcon(LauncherActivityInfo activityInfo, AppRecord appItem, Drawable drawable) {
        if (drawable == null) {
            appItem.flags &=~ AppItem.FLAG_CUSTOM_ICON;
        } else {
            appItem.flags |= AppItem.FLAG_CUSTOM_ICON;
        }
        Bitmap icon = launcher.iconEncoder.createIcon(
                activityInfo,
                iconPackFactory,
                iconPack,
                drawable,
                adaptiveIcons);
        if (icon != null) {
            appItem.icon = IconBytesEncoder.encode(icon);
        }
        return icon != null;
    }

    /**
     * Returns null in three cases: the user has no serial (this is also reported), the component
     * is the ignored one, or no icon can be built. Otherwise every field is filled from this
     * factory's single snapshot.
     */
    public AppRecord createAppItem(final LauncherActivityInfo activityInfo, int order) {
        final ApplicationInfo applicationInfo = activityInfo.getApplicationInfo();
        final ComponentName componentName = activityInfo.getComponentName();
        final ComponentUserKey key = LauncherUtils.toComponentUserKey(activityInfo);
        final long userId = launcher.packageTracker.getSerial(key.getUserHandle());
        final boolean isSystemApp = isSystemApp(applicationInfo);
        final boolean isExternal = isOnExternalStorage(applicationInfo);
        final long firstInstallTime = activityInfo.getFirstInstallTime();
        if (userId == -1L) {
            ErrorReporter.report(new RuntimeException("user not serialized"));
            return null;
        }
        if (SpecialComponents.IGNORED_COMPONENT.equals(componentName)) {
            return null;
        }
        final AppRecord result = new AppRecord();
        loadLabel(activityInfo, result);
        final int category;
        // Games skip the index lookup and get category 8. findCategory never yields 8, because
        // index 8 has no query, so this flag is the only source of that category.
        if (isGame(applicationInfo)) {
            category = 8;
        } else {
            category = categoryIndex.findCategory(componentName);
        }
        if (!loadIcon(activityInfo, result)) {
            return null;
        }
        // Assigned after loadLabel and loadIcon, so any flag bits those calls set on the new
        // record are replaced. For example, an external system app gets 2 | 8 = 10.
        final int flags = (isExternal ? 2 : 0x0)
                | (isSystemApp ? 8 : 0x0);
        result.order = order;
        result.packageName = componentName.getPackageName();
        result.className = componentName.getClassName();
        result.flags = flags;
        result.createdTime = loadTime;
        result.updatedTime = loadTime;
        result.connection = "NO_CONNECTION";
        result.category = category;
        result.firstInstallTime = firstInstallTime;
        result.versionCode = getVersionCode(packageManager, componentName.getPackageName());
        result.launchCount = 0;
        // With pinnedKeys [a, b] and this key equal to b, the group is 3 + 1 = 4. Otherwise the
        // category rules in computeGroup apply.
        result.group = computeGroup(key, category, isSystemApp, pinnedKeys);
        result.userSerial = userId;
        return result;
    }

    /**
     * Updated system apps count as system apps too.
     */
    private static boolean isSystemApp(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    private static boolean isOnExternalStorage(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    private static boolean isGame(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
    }

    /**
     * Returns -1 when the package is not found or no info comes back. It reads the int versionCode
     * field.
     */
    public static int getVersionCode(PackageManager packageManager, String packageName) {
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo != null ? packageInfo.versionCode : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Filled once, on first use. transliterate calls this itself, so callers need not.
     */
    public static void initTables() {
        if (!tablesLoaded) {
            tablesLoaded = true;
            translitSource = new char[]{0x410, 0x411, 0x412, 0x413, 0x414, 0x415, 0x401, 0x416, 0x417, 0x418, 0x419, 0x41A, 0x41B, 0x41C, 0x41D, 0x41E, 0x41F, 0x420, 0x421, 0x422, 0x423, 0x424, 0x425, 0x426, 0x427, 0x428, 0x429, 0x42A, 0x42B, 0x42C, 0x42D, 0x42E, 0x42F, 0x391, 0x392, 0x3A8, 0x394, 0x395, 0x3A6, 0x393, 0x397, 0x399, 0x39A, 0x39B, 0x39C, 0x39D, 0x39F, 0x3A0, 0x3A7, 0x3A1, 0x3A3, 0x3A4, 0x3A5, 0x3A9, 0x39E, 0x398, 0x396, 0xFF24, 0xDF};
            translitTargets = new String[]{"A", "B", "V", "G", "D", "E", "E", "ZH", "Z", "I", "I", "K", "L", "M", "N", "O", "P", "R", "S", "T", "U", "F", "KH", "TS", "CH", "SH", "SHCH", "IE", "Y", "#", "E", "IU", "IA", "A", "B", "C", "D", "E", "F", "G", "H", "I", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "W", "X", "Y", "Z", "D", "SS"};
        }
    }

    /**
     * Builds an uppercase sort key. Whitespace is removed and accents are stripped by NFD
     * decomposition. A to Z are kept, table characters are replaced, and anything else is copied,
     * with "#" placed in front when the first character is neither. Examples: "über app" becomes
     * "UBERAPP", "2048 Game" becomes "#2048GAME", and null, empty or whitespace-only input gives
     * "#".
     */
    public static CharSequence transliterate(CharSequence input) {
        initTables();
        if (TextUtils.isEmpty(input)) {
            return "#";
        }
        // toUpperCase() uses the default locale. Whitespace is dropped before decomposition, so
        // inner spaces never affect ordering.
        String string = Normalizer.normalize(input.toString().toUpperCase().replaceAll("\\s+", ""), Normalizer.Form.NFD);
        string = string.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // A label made only of combining marks ends up empty after stripping and falls back to
        // "#".
        if (TextUtils.isEmpty(string)) {
            return "#";
        }
        final StringBuilder output = new StringBuilder(string.length());
        char[] sourceChars = string.toCharArray();
        for (int i = 0; i < sourceChars.length; i++) {
            char c = sourceChars[i];
            if (c >= 'A' && c <= 'Z') {
                output.append(c);
                continue;
            }
            int index = -1;
            for (int j = 0; j < translitSource.length; j++) {
                if (translitSource[j] == c) {
                    index = j;
                    break;
                }
            }
            // Only an unmapped first character earns the "#" prefix. Unmapped characters later in
            // the string are copied as they are.
            if (index == -1) {
                if (i == 0) {
                    output.append("#");
                }
                output.append(c);
            } else {
                output.append(translitTargets[index]);
            }
        }
        // The key is returned as the StringBuilder itself, not a String.
        return TextUtils.isEmpty(output) ? "#" : output;
    }

    private static Intent categoryIntent(String name) {
        return new Intent(Intent.ACTION_MAIN).addCategory(name);
    }

    /**
     * Index-to-query mapping used by CategoryIndex. Index 8 has no case and falls to the empty
     * default, as does any index above 18.
     */
    private static List<ComponentName> queryCategory(Context context, int type) {
        PackageManager pm = context.getPackageManager();
        switch (type) {
            case 0:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_BROWSER));
            case 1:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_GALLERY));
            case 2:
                return queryActivities(pm, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            case 3:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_MESSAGING));
            case 4:
                return queryActivities(pm, new Intent("android.intent.action.SHOW_ALARMS"));
            case 5:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_EMAIL));
            case 6:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_HOME));
            case 7:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_CALENDAR));
            case 9:
                return queryActivities(pm, new Intent(Intent.ACTION_DIAL));
            case 10:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_MUSIC));
            case 11:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_MARKET));
            case 12:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_MAPS));
            case 13:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_CALCULATOR));
            case 14:
                return queryActivities(pm, categoryIntent(Intent.CATEGORY_APP_CONTACTS));
            case 15:
                return queryActivities(pm, new Intent("com.google.android.gms.actions.CREATE_NOTE"));
            case 16:
                return queryActivities(pm, new Intent(Settings.ACTION_SETTINGS));
            case 17:
                return queryActivities(pm, new Intent(Intent.ACTION_SET_WALLPAPER));
            case 18:
                // Each entry of the resource array is used as an intent action. The matches for
                // all of them are concatenated, with no de-duplication.
                String[] launchers = context.getResources().getStringArray(R.array.icon_pack_launchers);
                Intent[] intents = new Intent[launchers.length];
                for (int i = 0; i < launchers.length; i++) {
                    intents[i] = new Intent(launchers[i]);
                }
                return queryAllActivities(pm, intents);
            default:
                return Collections.emptyList();
        }
    }

    private static List<ComponentName> queryActivities(PackageManager manager, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT. A null result
        // becomes an empty list, and null entries are skipped.
        final List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos != null) {
            final List<ComponentName> result = new ArrayList<>(infos.size());
            for (ResolveInfo info : infos) {
                if (info == null) {
                    continue;
                }
                ActivityInfo activityInfo = info.activityInfo;
                result.add(new ComponentName(activityInfo.packageName, activityInfo.name));
            }
            return result;
        }
        return Collections.emptyList();
    }

    private static List<ComponentName> queryAllActivities(PackageManager manager, Intent[] intent) {
        List<ComponentName> installed = new ArrayList<>();
        for (Intent i : intent) {
            installed.addAll(queryActivities(manager, i));
        }
        return installed;
    }

    /**
     * Looks the record's category up again and regroups it; favourites keep their group. Returns
     * true when category or group changed.
     */
    public boolean updateGroup(AppRecord record) {
        // Groups 3 and above come only from pins, so pinned records are left alone.
        if (record.group >= 3) {
            return false;
        }
        ComponentName componentName = new ComponentName(record.packageName, record.className);
        // A stored game category is kept, because the record carries no ApplicationInfo to
        // re-check the game flag.
        int category = record.category == 8 ? 8 : categoryIndex.findCategory(componentName);
        // No user handle and no pin list are passed, so the result is 0, 1 or 2, decided by
        // package name, category and the system bit.
        int group = computeGroup(new ComponentUserKey(componentName, null), category, (record.flags & 8) != 0, null);
        if (category == record.category && group == record.group) {
            return false;
        }
        record.category = category;
        record.group = group;
        return true;
    }

    /** The group a stored record has when it is not a favourite. */
    public static int computeGroup(AppRecord record, ComponentUserKey key) {
        return computeGroup(key, record.category, (record.flags & 8) != 0, null);
    }

    /**
     * Precedence runs from pin position, to featured package, to primary or secondary category, to
     * the system flag. Examples: a system app in category 6 gets 0, a system app with category -1
     * gets 1, and a non-system app in category 9 gets 2.
     */
    private static int computeGroup(
            ComponentUserKey componentUserKey,
            int category,
            boolean isSystemApp,
            List<ComponentUserKey> pinnedKeys) {
        if (pinnedKeys != null) {
            int pinnedIndex = pinnedKeys.indexOf(componentUserKey);
            if (pinnedIndex >= 0) {
                return 3 + pinnedIndex;
            }
        }
        boolean primaryCategory = false;
        boolean secondaryCategory = false;
        // Featured packages win even when the category is -1.
        if (ArrayUtils.contains(featuredPackages, componentUserKey.getPackageName())) {
            primaryCategory = true;
        } else if (category != -1) {
            if (ArrayUtils.contains(primaryCategoryCodes, category)) {
                primaryCategory = true;
            } else if (ArrayUtils.contains(secondaryCategoryCodes, category)) {
                secondaryCategory = true;
            }
        }
        if (primaryCategory) {
            return 2;
        } else if (secondaryCategory) {
            return 0;
        } else if (isSystemApp) {
            return 1;
        } else {
            return 0;
        }
    }
}
