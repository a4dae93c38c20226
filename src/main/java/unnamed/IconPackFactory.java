package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * The chosen icon pack. create loads it once and hands out the same pack afterwards; null while
 * the pack cannot be read (e.g. uninstalled).
 */
public class IconPackFactory {
    private final String packageName;
    private final String label;
    private IconPack pack;

    public IconPackFactory(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public synchronized IconPack create(AppComponents launcher) {
        if (pack == null) {
            IconPack loaded = new IconPack(packageName, label);
            if (loaded.load(launcher.context)) {
                pack = loaded;
            }
        }
        return pack;
    }
}
