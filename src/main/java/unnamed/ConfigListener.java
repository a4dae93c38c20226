package unnamed;

import dralalio.launcher.util.HeightUtil;

/**
 * Told by {@link HeightUtil} whenever the measured heights or insets change.
 */
public interface ConfigListener {
    void onHeightChanged(HeightUtil heightUtil);
}
