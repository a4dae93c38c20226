package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the home list. Rows that are only rebound (clock ticks, media state, toggles)
 * change in place instead of cross-fading; inserts, removals and moves animate as usual.
 */
public class HomeItemAnimator extends DefaultItemAnimator {

    public HomeItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
