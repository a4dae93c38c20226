/*
 * Turns an icon pack's appfilter into a map from component to drawable name and serves drawables
 * by that name from the pack's resources. load must run first, since it fills both resources and
 * appFilter, which getIcon reads. Before load, getIcon finds no names and returns null. The static
 * helpers do the work: openXml finds the appfilter file, parseComponent reads each item's
 * component, and loadDrawable resolves a name through findDrawable.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An installed icon pack app. Once loaded, its appfilter maps components to drawable names, which
 * are read from the pack's own resources.
 */
public class IconPack {
    public final String packageName;
    public final String label;
    private Resources resources;
    /**
     * Filled only by load. The first item for a component is kept, and later items for the same
     * component are ignored.
     */
    private final Map<ComponentName, String> appFilter = new HashMap<>();

    public IconPack(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    /** Reads the pack's appfilter; false when the pack is not installed or has none. */
    boolean load(Context context) {
        try {
            resources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // The parser comes from the pack's res/xml when it declares the file there, and from its
        // assets otherwise.
        XmlPullParser parser = openXml(resources, packageName, "appfilter");
        if (parser == null) {
            return false;
        }
        try {
            // Walks every parse event up to the end of the document and uses only the start tags
            // of item elements, so how the file nests them does not matter.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) continue;
                ComponentName component = parseComponent(parser.getAttributeValue(null, "component"));
                String drawable = parser.getAttributeValue(null, "drawable");
                // An item is skipped when it lacks either attribute or its component does not
                // parse. For example, if two items name the same component, the first drawable
                // name stays.
                if (component != null && drawable != null && !appFilter.containsKey(component)) {
                    appFilter.put(component, drawable);
                }
            }
        } catch (Exception e) {
            // A parse error stops the walk, but the entries read so far stay in the map and load
            // still returns true.
            ErrorReporter.report(e);
        }
        return true;
    }

    /** The pack's icon for the component, or null when it has none. */
    public Drawable getIcon(ComponentName component) {
        String name = appFilter.get(component);
        return name == null ? null : loadDrawable(resources, packageName, name);
    }

    /** "ComponentInfo{pkg/cls}" → ComponentName; null when malformed. */
    static ComponentName parseComponent(String value) {
        if (value == null) return null;
        int start = value.indexOf('{');
        int end = value.lastIndexOf('}');
        // For example, "ComponentInfo{com.example/com.example.Main}" gives
        // "com.example/com.example.Main". A value without a matching pair of braces is used whole.
        String flat = start >= 0 && end > start ? value.substring(start + 1, end) : value;
        return ComponentName.unflattenFromString(flat.trim());
    }

    static int findDrawable(Resources res, String pkg, String name) {
        int id = res.getIdentifier(name, "drawable", pkg);
        // Falls back to the mipmap type when the pack has no drawable of that name. A result of 0
        // means neither type was found.
        return id != 0 ? id : res.getIdentifier(name, "mipmap", pkg);
    }

    static Drawable loadDrawable(Resources res, String pkg, String name) {
        int id = findDrawable(res, pkg, name);
        if (id == 0) return null;
        try {
            return res.getDrawable(id, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Opens res/xml/NAME of the pack, else assets/NAME.xml; null when neither exists. */
    static XmlPullParser openXml(Resources res, String pkg, String name) {
        int id = res.getIdentifier(name, "xml", pkg);
        if (id != 0) {
            return res.getXml(id);
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(res.getAssets().open(name + ".xml"), "UTF-8");
            return parser;
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            // A missing asset and a parser setup failure both give null, which load treats as a
            // pack without an appfilter.
            return null;
        }
    }
}
