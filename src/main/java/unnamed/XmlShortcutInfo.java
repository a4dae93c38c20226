/*
 * Stores a shortcut read from manifest XML as plain fields behind the ShortcutInfoBase getters.
 * Most values are fixed in the constructor. Intents and categories are set afterwards through the
 * setters once their child tags are parsed. It always reports itself as declared in the manifest,
 * not pinned and not dynamic.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.Set;

import dralalio.launcher.imported.ShortcutInfoBase;

public class XmlShortcutInfo extends ShortcutInfoBase {

    private String packageName;
    private String id;
    private CharSequence shortLabel;
    private CharSequence longLabel;
    private CharSequence disabledMessage;
    /**
     * Null until setIntents; the array is stored and returned by reference.
     */
    private Intent[] intents;
    /**
     * Null until setCategories; the parser collects category names only while this is still null.
     */
    private Set<String> categories;
    private ComponentName activity;
    private int rank;
    private long lastChangedTime;
    private long userId;
    private boolean enabled;
    private Drawable icon;

    /**
     * Note the argument order: activity comes before userId, and disabledMessage before icon and
     * rank.
     */
    public XmlShortcutInfo(String packageName, String id, CharSequence shortLabel, CharSequence longLabel, ComponentName activity, long userId, CharSequence disabledMessage, Drawable icon, int rank, boolean enabled) {
        this.packageName = packageName;
        this.id = id;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.activity = activity;
        this.userId = userId;
        this.disabledMessage = disabledMessage;
        this.icon = icon;
        this.rank = rank;
        this.enabled = enabled;
        // Set at construction rather than read from the XML, so every parse gives a fresh
        // timestamp.
        this.lastChangedTime = System.currentTimeMillis();
    }

    @Override
    public Set<String> getCategories() {
        return categories;
    }

    @Override
    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }

    @Override
    public void setIntents(Intent[] intents) {
        this.intents = intents;
    }

    @Override
    public Intent[] getIntents() {
        return intents;
    }

    @Override
    public Drawable getIcon(int iconDensity){
        // The density is ignored; this returns the drawable loaded during parsing, which may be
        // null.
        return icon;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isDeclaredInManifest() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CharSequence getShortLabel() {
        return shortLabel;
    }

    @Override
    public CharSequence getLongLabel() {
        return longLabel;
    }

    @Override
    public long getLastChangedTime() {
        return lastChangedTime;
    }

    @Override
    public ComponentName getActivity() {
        return activity;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public CharSequence getDisabledMessage() {
        return disabledMessage;
    }
}
