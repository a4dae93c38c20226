package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An icon pack seen as a source of icons to pick from. Equal per package, so it keys the category
 * cache.
 */
public class Folder {
    private final Context context;
    private final String packageName;
    private volatile Resources resources;

    public Folder(Context context, String packageName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The pack's drawable.xml categories in order, empty ones left out; without that file, all
     * appfilter drawables as one group. Empty when the pack cannot be read. Blocking.
     */
    public List<CategoryGroup> loadCategories() {
        List<CategoryGroup> groups = new ArrayList<>();
        Resources res = getResources();
        if (res == null) {
            return groups;
        }
        XmlPullParser parser = IconPack.openXml(res, packageName, "drawable");
        boolean categorized = parser != null;
        if (parser == null) {
            parser = IconPack.openXml(res, packageName, "appfilter");
        }
        if (parser == null) {
            return groups;
        }
        Set<String> seen = new HashSet<>();
        CategoryGroup group = null;
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                if (categorized && "category".equals(parser.getName())) {
                    String title = parser.getAttributeValue(null, "title");
                    group = new CategoryGroup(title == null ? "" : title);
                    groups.add(group);
                } else if ("item".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "drawable");
                    // The appfilter names one drawable for many components: list it once.
                    if (name == null || (!categorized && !seen.add(name))) continue;
                    int resId = IconPack.findDrawable(res, packageName, name);
                    if (resId == 0) continue;
                    if (group == null) {
                        group = new CategoryGroup("");
                        groups.add(group);
                    }
                    group.addItem(new Entry(name, resId));
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        for (Iterator<CategoryGroup> it = groups.iterator(); it.hasNext(); ) {
            if (it.next().getItems().isEmpty()) it.remove();
        }
        return groups;
    }

    /** The entry's drawable from the pack, or null when it cannot be loaded. */
    public Drawable getDrawable(Entry entry) {
        Resources res = getResources();
        try {
            return res == null ? null : res.getDrawable(entry.resId, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The pack's resources; null when it is not installed. */
    private Resources getResources() {
        if (resources == null) {
            try {
                resources = context.getPackageManager().getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return resources;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Folder && packageName.equals(((Folder) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    /** One drawable of the pack. label is the search form of its name: transliterated, lower case. */
    public static class Entry {
        public final String name;
        public final int resId;
        public final String label;

        public Entry(String name, int resId) {
            this.name = name;
            this.resId = resId;
            this.label = AppItemFactory.transliterate(name.replace('_', ' ')).toString().toLowerCase();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Entry && resId == ((Entry) o).resId;
        }

        @Override
        public int hashCode() {
            return resId;
        }
    }
}
