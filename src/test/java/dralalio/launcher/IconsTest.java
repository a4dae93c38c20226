/*
 * Checks icon packs, per-app custom icons and the icon size setting by driving home, settings and
 * an app's details popup. Setup installs Alpha, Bravo and an app "Pack" that answers the theme
 * action, and registers a Resources object for Pack's package that answers identifier and XML
 * lookups from in-memory XML: an appfilter that maps Bravo's main activity to one drawable, and a
 * categories file only when a test sets the static categories field. That anonymous Resources
 * reads categories each time it is asked, so the field is reset before every test. Native graphics
 * mode makes the icons real bitmaps, which sameAs compares to tell whether an icon changed.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import dralalio.launcher.details.DetailsActivity;
import dralalio.launcher.settings.ModernPreferencesActivity;
import dralalio.launcher.ui.HomeActivity;

/** Icon packs, custom icons and icon size, tried from home, settings and an app's details. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest extends LauncherTest {
    /**
     * IDs that getIdentifier hands out for Pack's two XML files; getXml tells the files apart by
     * them.
     */
    private static final int APPFILTER = 0x7f7f0001;
    private static final int CATEGORIES = 0x7f7f0002;
    /** The pack's drawable.xml, when a test gives it one. */
    private static String categories;

    /** Alpha, Bravo and an icon-pack app "Pack" whose appfilter gives Bravo one of its drawables. */
    @Before
    public void installApps() {
        // Static, so a value set by an earlier test would otherwise reach the next one.
        categories = null;
        TestDevice.addApp("Alpha", "com.example.alpha");
        TestDevice.addApp("Bravo", "com.example.bravo");
        ComponentName pack = TestDevice.addApp("Pack", "com.example.pack");
        Context context = RuntimeEnvironment.getApplication();
        // Gives Pack an activity answering this theme action; the icon pack chooser used below
        // lists it as "Pack".
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        // The pack's resources: an appfilter, and drawables that are this app's own.
        Resources own = context.getResources();
        // Resources the package manager returns for Pack's package, sharing this app's assets,
        // display metrics and configuration.
        ShadowPackageManager.resources.put("com.example.pack", new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // "appfilter" always resolves; "drawable" resolves to the categories file only
                // while categories is set, and otherwise goes to this app's own lookup, like every
                // other name, so drawable names such as ic_outline_layers_24px find this app's own
                // drawables.
                return "appfilter".equals(name) ? APPFILTER : "drawable".equals(name) && categories != null ? CATEGORIES
                        : own.getIdentifier(name, type, context.getPackageName());
            }

            @Override
            public XmlResourceParser getXml(int id) {
                // The appfilter holds one entry that gives Bravo's MainActivity the layers
                // drawable; any other ID is read from this app's own resources.
                return id == APPFILTER ? xml("<resources><item component=\"ComponentInfo{com.example.bravo/"
                        + "com.example.bravo.MainActivity}\" drawable=\"ic_outline_layers_24px\"/></resources>")
                        : id == CATEGORIES ? xml(categories) : own.getXml(id);
            }
        });
    }

    /**
     * Wraps a pull parser over the text in a dynamic proxy that implements XmlResourceParser; each
     * call is forwarded to the XmlPullParser method of the same name and parameter types.
     */
    private static XmlResourceParser xml(String text) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A parser error is rethrown as an AssertionError, so the test fails at the spot where
            // the XML is set.
            parser.setInput(new StringReader(text));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return (XmlResourceParser) Proxy.newProxyInstance(IconsTest.class.getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                (proxy, m, args) -> XmlPullParser.class.getMethod(m.getName(), m.getParameterTypes()).invoke(parser, args));
    }

    private static Activity startHome() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both apps are favourites, so each has a home row whose icon can be read.
        TestDevice.finishOnboarding(home, "Alpha", "Bravo");
        return home;
    }

    /**
     * Searches only laid-out rows and returns the first that shows the text.
     */
    private static View row(View list, String text) {
        RecyclerView rows = (RecyclerView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestDevice.texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text + ": " + TestDevice.texts(list));
    }

    private static void click(View view) {
        view.performClick();
        TestDevice.settle();
    }

    private static ImageView iconView(Activity home, String label) {
        return row(home.findViewById(R.id.recycler_view), label).findViewById(R.id.row_icon);
    }

    private static Bitmap icon(Activity home, String label) {
        // The cast assumes the row's icon drawable is a BitmapDrawable.
        return ((BitmapDrawable) iconView(home, label).getDrawable()).getBitmap();
    }

    /** Taps a row of the open dialog's list. */
    private static void choose(String option) {
        // The list inside the most recently shown dialog holds the choices.
        click(row(ShadowDialog.getLatestDialog().findViewById(R.id.md_recyclerview_content), option));
    }

    /** Settings → Look. */
    private static View lookSettings() {
        // Settings are opened as their own activity while home stays built, so changes made here
        // must reach the existing home rows.
        Activity settings = Robolectric.buildActivity(ModernPreferencesActivity.class).setup().get();
        TestDevice.settle();
        View list = settings.findViewById(R.id.settings_recycler);
        // The same list then shows the Look rows, which is why it is returned after the click.
        click(row(list, "Look"));
        return list;
    }

    private static String summary(View list, String title) {
        // A row's second text is its summary, after the title.
        return TestDevice.texts(row(list, title)).get(1);
    }

    @Test
    public void iconPackGivesBravoItsIconAndNoneRestoresIt() {
        Activity home = startHome();
        // Bitmaps are taken before any change so later icons can be compared with them.
        Bitmap alpha = icon(home, "Alpha");
        Bitmap bravo = icon(home, "Bravo");
        View look = lookSettings();
        assertEquals("None", summary(look, "Icon pack"));

        click(row(look, "Icon pack"));
        choose("Pack");
        assertEquals("Pack", summary(look, "Icon pack"));
        // Only Bravo has an appfilter entry, so Bravo's icon must change and Alpha's must not.
        assertFalse(icon(home, "Bravo").sameAs(bravo));
        assertTrue(icon(home, "Alpha").sameAs(alpha));

        click(row(look, "Icon pack"));
        // Choosing "None" must bring back Bravo's own bitmap.
        choose("None");
        assertEquals("None", summary(look, "Icon pack"));
        assertTrue(icon(home, "Bravo").sameAs(bravo));
    }

    /** Long-press → details → Edit icon → the given dialog entry. */
    private static void editIcon(Activity home, String label, String entry) {
        row(home.findViewById(R.id.recycler_view), label).performLongClick();
        TestDevice.settle();
        // Builds the details popup from the intent the long press started.
        Activity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestDevice.settle();
        click(row(details.findViewById(R.id.recycler_view), details.getString(R.string.app_options_edit_icon)));
        choose(entry);
    }

    @Test
    public void customIconFromThePacksGridReplacesBravosIconAndResetRestoresIt() {
        Activity home = startHome();
        Bitmap alpha = icon(home, "Alpha");
        Bitmap bravo = icon(home, "Bravo");
        editIcon(home, "Bravo", "Pack");
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        // Without categories the pack's grid shows a single icon, the one from the appfilter.
        assertEquals(1, grid.getChildCount());
        click(grid.getChildAt(0));
        assertFalse(icon(home, "Bravo").sameAs(bravo));
        assertTrue(icon(home, "Alpha").sameAs(alpha));

        // The reset entry of the same dialog must give Bravo its own icon back.
        editIcon(home, "Bravo", home.getString(R.string.edit_reset_icon));
        assertTrue(icon(home, "Bravo").sameAs(bravo));
    }

    @Test
    public void searchInThePacksGridFindsIconsOfEveryCategory() {
        // Two categories with one icon each; "cloud" matches only the icon under the second
        // category, so one cell left after the search shows the search covers more than the first
        // category.
        categories = "<resources><category title=\"Apps\"/><item drawable=\"ic_outline_layers_24px\"/>"
                + "<category title=\"Weather\"/><item drawable=\"ic_outline_cloud_24px\"/></resources>";
        Activity home = startHome();
        Bitmap bravo = icon(home, "Bravo");
        editIcon(home, "Bravo", "Pack");
        TextView query = home.findViewById(androidx.appcompat.R.id.search_src_text);
        query.requestFocus();
        query.setText("cloud");
        TestDevice.settle();

        RecyclerView grid = home.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getChildCount());
        click(grid.getChildAt(0));
        assertFalse(icon(home, "Bravo").sameAs(bravo));
    }

    @Test
    public void newIconSizeResizesTheRowsIconsAndSummary() {
        Activity home = startHome();
        int before = iconView(home, "Bravo").getLayoutParams().width;
        View look = lookSettings();
        assertEquals("Medium", summary(look, "Icon size"));
        click(row(look, "Icon size"));
        choose("Giant");
        assertEquals("Giant", summary(look, "Icon size"));
        // home is drawn again (recreated) with the new size
        Activity redrawn = null;
        // Changing the size rebuilds home, so the resumed HomeActivity is looked up instead of
        // reusing the old reference.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a instanceof HomeActivity) redrawn = a;
        }
        // "Giant" is expected to be 64dp, converted to pixels and rounded; at density 1.5 that is
        // 96.
        int giant = Math.round(64 * home.getResources().getDisplayMetrics().density);
        // The old width must differ from the giant one, or the checks below would pass with no
        // resize at all.
        assertTrue(before != giant);
        assertEquals(giant, iconView(redrawn, "Bravo").getLayoutParams().width);
        assertEquals(giant, iconView(redrawn, "Alpha").getLayoutParams().width);
    }
}
