/*
 * Builds shortcut objects from the "android.app.shortcuts" XML meta-data of activities, either for
 * every launcher activity or for one component. Both entry points pass a list that may be null
 * through loadShortcutsForComponent and parseShortcuts. Each of these appends to that list and
 * returns it, so the callers turn a final null into an empty list. parseShortcuts walks the XML
 * with a pull parser. A shortcut start tag creates the info through createShortcutInfo, and intent
 * and categories child tags collect into local state. The shortcut end tag checks the result,
 * attaches the intents and categories, checks that the target activity is exported and appends it.
 * At most five shortcuts are kept per activity.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;
import timber.log.Timber;

public class ShortcutParser {

    public static List<ShortcutDetails> getLauncherActivityShortcuts(final AppComponents launcher) {
        // Stays null until the first shortcut is found, so no list is allocated when no activity
        // declares any.
        List<ShortcutDetails> shortcuts = null;
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> activities = launcher.context.getPackageManager()
                .queryIntentActivities(main, 0);
        if (activities != null && activities.size() != 0) {
            for (ResolveInfo resolveInfo : activities) {
                ComponentName activityName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                // The same list is threaded through each call and reassigned, so a list first
                // created inside a callee is kept. Duplicate checks then also span earlier
                // activities.
                shortcuts = loadShortcutsForComponent(launcher, activityName, shortcuts);
            }

            return shortcuts == null ? Collections.<ShortcutDetails>emptyList() : shortcuts;
        }

        return Collections.emptyList();
    }

    public static List<ShortcutDetails> getActivityShortcuts(final AppComponents launcher, final ComponentName componentName) {
        List<ShortcutDetails> shortcuts = loadShortcutsForComponent(launcher, componentName, null);
        return shortcuts == null ? Collections.<ShortcutDetails>emptyList() : shortcuts;
    }

    /**
     * If lookup or parsing throws, this returns the list it was given. Entries already added to a
     * non-null list remain, but a list created inside the failed call is lost.
     */
    private static List<ShortcutDetails> loadShortcutsForComponent(final AppComponents launcher, final ComponentName componentName, List<ShortcutDetails> shortcuts) {
        try {
            final ActivityInfo info = launcher.context.getPackageManager()
                    .getActivityInfo(componentName, PackageManager.GET_META_DATA);
            shortcuts = parseShortcuts(launcher, info, shortcuts);
            return shortcuts;
        } catch (RuntimeException ex) {
            Timber.e(ex);
        } catch (IOException | XmlPullParserException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return shortcuts;
    }

    /**
     * Loads the shortcuts declared in the "android.app.shortcuts" meta-data of the activity
     * and appends them to the given list.
     *
     * @param activity the info for the activity to load.
     */
    private static List<ShortcutDetails> parseShortcuts(final AppComponents launcher,
                                                           ActivityInfo activity,
                                                           List<ShortcutDetails> shortcuts) throws IOException, XmlPullParserException {

        String packageName = activity.packageName;
        Context context = launcher.context;
        ComponentName componentName = new ComponentName(activity.packageName, activity.name);
        XmlResourceParser parser = null;
        try {
            try {
                // loadXmlMetaData gives null when the activity declares no such meta-data, which
                // is handled below.
                parser = activity.loadXmlMetaData(context.getPackageManager(), "android.app.shortcuts");
            } catch (Exception e) {
                Timber.w("Couldn't create package context for user ");
                return shortcuts;
            }

            if (parser == null) {
                return shortcuts;
            }

            // The AttributeSet follows the parser's position, so it always describes the tag
            // currently being read.
            final AttributeSet attrs = Xml.asAttributeSet(parser);

            // Intents collected for the shortcut currently being parsed
            ArrayList<Intent> intents = new ArrayList<>();
            Set<String> categories = null;
            ShortcutInfoBase curInfo = null;
            int rank = 0;

            int type;
            // The label lets the duplicate check inside the inner for loop skip straight to the
            // next parser event. Depth 1 is shortcuts, 2 is shortcut, and 3 is its intent and
            // categories children.
            state_loop:
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                    ((type != XmlPullParser.END_TAG) || (parser.getDepth() > 0))) {
                final int depth = parser.getDepth();
                final String curName = parser.getName();

                // End of a shortcut element, where the shortcut built so far is checked and kept
                // or dropped.
                if (type == XmlPullParser.END_TAG && depth == 2 && "shortcut".equals(curName)) {
                    // curInfo is null here when creation failed, when an intent had no action, or
                    // when the start tag was skipped as a duplicate.
                    if (curInfo == null) {
                        Timber.w("Shortcut was invalid.");
                        continue;
                    } else if (!curInfo.isEnabled()) {
                        // A disabled shortcut gets a single bare ACTION_VIEW intent; its intent
                        // tags were already ignored at depth 3.
                        intents.clear();
                        intents.add(new Intent(Intent.ACTION_VIEW));
                    } else if (intents.size() == 0) {
                        Timber.w("Shortcut " + curInfo.getId() +
                                " has no intent. Skipping it.");
                        curInfo = null;
                        continue;
                    }
                    // rank counts the shortcuts already kept, so once five are in, rank is 5 and
                    // the sixth end tag stops parsing without adding it.
                    if (rank >= 5) {
                        Timber.w("More than 5 shortcuts found for " +
                                componentName + ". Skipping the rest.");
                        break;
                    }

                    // Only the first intent receives the task flags.
                    intents.get(0).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    try {
                        // The intents are copied into an array so the list can be cleared and
                        // reused for the next shortcut.
                        curInfo.setIntents(intents.toArray(new Intent[0]));
                    } catch (RuntimeException e) {
                        Timber.w("Shortcut's extras contain un-persistable" +
                                " values. Skipping it.");
                        curInfo = null;
                        continue;
                    }
                    intents.clear();
                    // Cleared after handing over, so the next shortcut starts with no categories.
                    if (categories != null) {
                        curInfo.setCategories(categories);
                        categories = null;
                    }
                    if (shortcuts == null) {
                        shortcuts = new ArrayList<>();
                    }
                    // Only keep shortcuts whose target activity can be launched from outside
                    boolean exported = true;
                    // A first intent with no explicit component counts as exported. One that names
                    // a component is kept only if that activity is exported, and any lookup
                    // failure drops the shortcut.
                    try {
                        if (curInfo.getIntents().length > 0) {
                            if (curInfo.getIntents()[0].getComponent() == null) {
                                exported = true;
                            } else {
                                ActivityInfo ai = context.getPackageManager().getActivityInfo(curInfo.getIntents()[0].getComponent(), 0);
                                exported = ai != null && ai.exported;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        exported = false;
                    }
                    if (exported) {
                        shortcuts.add(curInfo);
                        // rank grows only for kept shortcuts, so it is both the next shortcut's
                        // rank and the count used by the limit above.
                        rank++;
                    }
                    curInfo = null;
                } else if (type == XmlPullParser.START_TAG) {
                    if ((depth == 2) &&
                            "shortcut".equals(curName)) {
                        // The current rank becomes the new shortcut's rank and, when shortcutId is
                        // missing, part of its fallback id.
                        ShortcutInfoBase newInfo = createShortcutInfo(launcher, attrs, packageName, componentName, rank, parser);
                        if (newInfo == null) {
                            continue;
                        }
                        if (shortcuts != null) {
                            // Compares id and package against every shortcut collected so far. A
                            // duplicate leaves curInfo null, so its child tags are ignored and its
                            // end tag is logged as invalid.
                            for (int i = shortcuts.size() - 1; i >= 0; i--) {
                                if (newInfo.getId().equals(shortcuts.get(i).getId()) &&
                                        newInfo.getPackageName().equals(shortcuts.get(i).getPackageName())) {
                                    Timber.w("Duplicate shortcut ID detected. Skipping it. ID: %s", newInfo.getId());
                                    continue state_loop;
                                }
                            }
                        }
                        curInfo = newInfo;
                        categories = null;
                        intents.clear();
                    } else if (depth == 1 && "shortcuts".equals(curName)) {
                        // the outer <shortcuts> tag
                        continue;
                    } else if ((depth == 3) &&
                            "intent".equals(curName)) {
                        // Intent tags count only inside a shortcut that is still valid and
                        // enabled.
                        if ((curInfo == null) ||
                                (!curInfo.isEnabled())) {
                            Timber.w("Ignoring excessive intent tag.");
                            continue;
                        }
                        Intent newIntent = Intent.parseIntent(context.getResources(), parser, attrs);
                        // An intent with no action invalidates the whole shortcut, because curInfo
                        // becomes null and its end tag is logged as invalid.
                        if (TextUtils.isEmpty(newIntent.getAction())) {
                            Timber.w("Shortcut intent action must be provided. activity=%s", componentName);
                            curInfo = null;
                            continue;
                        }
                        intents.add(newIntent);
                    } else if ((depth == 3) &&
                            "categories".equals(curName)) {
                        // Names are gathered only while curInfo has no categories yet. A fresh
                        // XmlShortcutInfo has none, so every categories tag of a shortcut adds to
                        // the same set.
                        if ((curInfo != null) &&
                                (curInfo.getCategories() == null)) {
                            final String name = getNameAttribute(attrs);
                            if (TextUtils.isEmpty(name)) {
                                Timber.w("Empty category found. activity=%s", componentName);
                            } else {
                                if (categories == null) {
                                    categories = new HashSet<>();
                                }
                                categories.add(name);
                            }
                        }
                    } else {
                        // Unknown tags, including a shortcut tag at the wrong depth, are logged
                        // and parsing goes on.
                        Timber.e("Invalid tag '%s' found at depth %d", curName, depth);
                    }
                }
            }
        } finally {
            // Runs on every exit, including the early returns and thrown exceptions.
            if (parser != null) {
                parser.close();
            }
        }

        return shortcuts;
    }

    private static String getNameAttribute(final AttributeSet attrs) {
        // Matches the local name "name" in any namespace and returns the first non-empty value. It
        // returns "" when there is none, which the caller logs as an empty category.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attr = attrs.getAttributeName(i);

            if (attr.equals("name")) {
                String value = attrs.getAttributeValue(i);
                if (value != null && !TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return "";
    }

    private static CharSequence getLabelAttribute(Resources resources, AttributeSet attrs, int index, String attribute) {
        // A value that is not a resource reference returns the default -1 and is read as plain
        // text. Otherwise the string is resolved in the target package's resources.
        int resid = attrs.getAttributeResourceValue(index, -1);
        // A resource id of 0 yields null, leaving that label unset.
        if (resid == 0) return null;
        if (resid == -1) {
            return attrs.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
        }
        return resources.getString(resid);
    }

    private static ShortcutInfoBase createShortcutInfo(final AppComponents launcher,
                                                       AttributeSet attrs,
                                                       String packageName,
                                                       ComponentName componentName,
                                                       int rank,
                                                       XmlResourceParser parser) {
        Resources resources = null;
        try {
            // The target package's resources are used so that icon and string references resolve
            // against that package.
            resources = launcher.context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (resources == null) {
            Timber.w("mResources == null");
            return null;
        }

        Drawable icon = null;
        try {
            // getIconResId gives 0 when the icon is absent and -1 when it is not a reference.
            // Neither is a valid resource id, so getDrawable throws and icon stays null. A
            // reference that is not a number fails in parseInt and is caught the same way.
            icon = resources.getDrawable(getIconResId(parser, "icon"));
        }
        catch (Exception e ) {
            // the shortcut has no usable icon
        }

        CharSequence appDisabledMessage = null;
        // A shortcut is enabled unless its enabled attribute says otherwise.
        boolean isShortcutEnabled = true;
        String shortcutId = null;
        CharSequence appShortcutShortLabel = null;
        CharSequence appShortcutLongLabel = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attribute = attrs.getAttributeName(i);
            // Matches on the local attribute name, so the namespace prefix is not checked.
            switch (attribute) {
                case "shortcutId":
                    shortcutId = attrs.getAttributeValue(i);
                    break;
                case "enabled":
                    isShortcutEnabled = attrs.getAttributeBooleanValue(i, true);
                    break;
                case "shortcutShortLabel":
                    appShortcutShortLabel = getLabelAttribute(resources, attrs, i, "shortcutShortLabel");
                    break;
                case "shortcutLongLabel":
                    appShortcutLongLabel =  getLabelAttribute(resources, attrs, i, "shortcutLongLabel");
                    break;
                case "shortcutDisabledMessage":
                    appDisabledMessage = getLabelAttribute(resources, attrs, i, "shortcutDisabledMessage");
                    break;
                case "icon":
                default:
                    break;
            }
        }

        // Fallback id example: component com.example/com.example.Main at rank 2 gives
        // "ComponentInfo{com.example/com.example.Main}_shortcut2".
        if (shortcutId == null) {
            shortcutId = componentName.toString() + "_shortcut" + rank;
        }

        // The default label applies only when both labels are missing; one label alone is kept as
        // is.
        if (appShortcutShortLabel == null && appShortcutLongLabel == null) appShortcutShortLabel = "Shortcut";

        // The user id comes from the package tracker's current user, not from the activity.
        return new XmlShortcutInfo(packageName, shortcutId, appShortcutShortLabel, appShortcutLongLabel, componentName, launcher.packageTracker.getCurrentUserId(), appDisabledMessage, icon, rank, isShortcutEnabled);
    }

    private static int getIconResId(XmlPullParser parser, String iconName) {
        String iconResId = getAndroidAttribute(parser, iconName);
        if (iconResId == null) {
            return 0;
        } else if (!iconResId.startsWith("@")) {
            return -1;
        } else {
            // For example, "@123" becomes 123 once the leading "@" is removed.
            return Integer.parseInt(iconResId.substring(1));
        }
    }

    private static String getAndroidAttribute(XmlPullParser parser, String attributeName) {
        return parser.getAttributeValue(
                "http://schemas.android.com/apk/res/android", attributeName);
    }
}
