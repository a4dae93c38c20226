/*
 * Holds the scrollbar's shared state: which screen model supplies sections, the section being
 * dragged over, and an item waiting to be placed. A screen hands over its sections through
 * setSections, which publishes them and the screen type through LiveData. Visibility comes from
 * the hide-in-home preference and the navigator mode, and is published only when it changes.
 * Ending a drag clears the pending item, ends the navigator's scrollbar drag and forgets the
 * current section. Committing a pending item removes it from its source index and scrolls to where
 * the drop resolver places it.
 */
package dralalio.launcher.scrollbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.R;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import unnamed.BaseScreen;
import unnamed.DropResolver;
import unnamed.HomeItem;
import unnamed.LaunchableItem;
import unnamed.LauncherNavigator;
import unnamed.ThemeColors;

/**
 * Scrollbar state: current section, drag flag, pending item, icons, and the section list and
 * visibility values. init must run before other methods, because it sets launcher, navigator and
 * the icons.
 */
public class ScrollManager {
    private Section currentSection;
    /**
     * Stays -1 until setSections first runs.
     */
    private int currentScreenType = -1;

    private boolean dragging;
    private LauncherNavigator navigator;
    private boolean hideInHome;

    private Drawable starShadowIcon, starBorderIcon;
    private Drawable settingsIcon;

    private BaseScreen sectionsModel;
    public final MutableLiveData<List<SectionIndex.IndexSection>> sectionsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> visibleLiveData = new MutableLiveData<>();

    private DropResolver dropResolver;
    private dralalio.launcher.core.AppComponents launcher;
    /**
     * -1 means the pending item has no source position, so commitPendingItem removes nothing.
     */
    private int pendingIndex = -1;
    private LaunchableItem pendingItem = null;

    public Section suggestionsSection;
    public Section settingsSection;

    public SectionComparator sectionComparator;

    /**
     * The null check fails fast if any of the three drawables cannot be loaded. Only the border
     * star and settings icons are wrapped for tint, so applyTheme recolours those two and leaves
     * the shadow star as drawn.
     */
    public void init(final dralalio.launcher.core.AppComponents components) {
        navigator = components.navigator;
        dropResolver = navigator.getDropResolver();

        launcher = components;
        final Context context = components.context;
        starShadowIcon = ContextCompat.getDrawable(context, R.drawable.ic_star_shadow_24dp);
        starBorderIcon = ContextCompat.getDrawable(context, R.drawable.ic_star_border_black_24dp);
        settingsIcon = ContextCompat.getDrawable(context, R.drawable.ic_outline_settings_24px);

        if (starShadowIcon == null || starBorderIcon == null || settingsIcon == null) {
            throw new RuntimeException();
        }
        starBorderIcon = LauncherUtils.wrapForTint(starBorderIcon);
        settingsIcon = LauncherUtils.wrapForTint(settingsIcon);

        sectionComparator = new SectionComparator();

        // The default of false keeps the scrollbar visible on the home screen until the preference
        // says otherwise.
        hideInHome = components.prefs.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false);

        // These types, 8 and 1, match cases in iconFor, so both sections can be drawn as icons by
        // the handle.
        settingsSection = new Section(8, context.getString(R.string.app_list_section_settings));
        suggestionsSection = new Section(1, context.getString(R.string.add_favorites_suggestions_title));
    }

    /**
     * Orders by type first, then by letter within a type. Example: Section(1) sorts before
     * Section('A') (type 5), which sorts before Section(8); 'A' sorts before 'B'.
     */
    public class SectionComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareSections((Section) a, (Section) b);
        }

        public int compareSections(final Section a, final Section b) {
            final int typeDiff = a.type - b.type;
            if (typeDiff == 0) {
                return a.letter - b.letter;
            }
            return typeDiff;
        }
    }

    /**
     * Identity is type plus letter; the title takes no part in equals or hashCode, so two type-8
     * sections with different titles are equal.
     */
    public static class Section implements Comparable {
        /**
         * Non-letter sections made with a bare type carry a null title and letter 0.
         */
        public static Section EMPTY = new Section(0);
        public static Section APPS = new Section(4);
        public static Section FAVORITES = new Section(7);

        public final int type;
        public final String title;
        public final char letter;

        @Override
        public int compareTo(Object another) {
            return compareSection((Section) another);
        }

        public int compareSection(Section b) {
            final int typeDiff = type - b.type;
            if (typeDiff == 0) {
                return letter - b.letter;
            }
            return typeDiff;
        }

        public Section(final int type) {
            this.type = type;
            this.title = null;
            this.letter = 0;
        }

        // Letter sections have type 5.
        public Section(final char letter) {
            this.type = 5;
            this.letter = letter;
            this.title = String.valueOf(letter);
        }

        public Section(final int type, final String title) {
            this.type = type;
            this.title = title;
            this.letter = 0;
        }

        public Drawable getIcon(final ScrollManager scrollManager, boolean visible) {
            return scrollManager.iconFor(type, visible);
        }

        @Override
        public String toString() {
            // Only letter sections return their title, which is what the handle draws as text.
            if (type == 5) return title;
            return "type: " + type;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Section)) {
                return false;
            }
            final Section section = (Section) o;
            return this.letter == section.letter && this.type == section.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.type, this.letter);
        }
    }

    /**
     * Types 1 and 2 share the star; visible picks the border star, otherwise the shadow star.
     * Every other type, including letter sections (5) and the EMPTY, APPS and FAVORITES types (0,
     * 4, 7), throws.
     */
    public Drawable iconFor(final int type, boolean visible) {
        switch (type) {
            case 1:
            case 2:
                return visible ? starBorderIcon : starShadowIcon;
            case 8:
                return settingsIcon;
            default:
                throw new SwitchCaseException(type);
        }
    }

    public int getCurrentScreenType() {
        return currentScreenType;
    }

    public void setHideInHome(final boolean hide) {
        hideInHome = hide;
        refreshVisibility();
    }

    public void refreshVisibility() {
        // Navigator mode 0 is treated as being on the home screen.
        final boolean inHome = launcher.navigator.getMode() == 0;
        applyVisibility(inHome);
    }

    public void applyVisibility(final boolean inHome) {
        // The scrollbar is hidden only when hiding is enabled and the home screen is showing; for
        // example hideInHome true in another mode gives visible true.
        final boolean visible = !hideInHome || !inHome;
        // A null value means nothing has been published yet; otherwise an unchanged value is not
        // set again, so observers are not notified twice.
        if (visibleLiveData.getValue() == null || visibleLiveData.getValue() != visible) {
            visibleLiveData.setValue(visible);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public void applyTheme(final ThemeColors theme) {
        DrawableCompat.setTint(starBorderIcon, theme.iconColor);
        DrawableCompat.setTint(settingsIcon, theme.iconColor);
    }

    public Section getCurrentSection() {
        return currentSection;
    }

    public void setSections(final BaseScreen model, final boolean currentScreen) {
        // A screen being shown always hands over its sections; a reload (currentScreen) only while
        // its model is the one the scrollbar shows.
        if (!currentScreen || sectionsModel == model) {
            sectionsModel = model;

            // The type is stored with the items so getCurrentScreenType always matches the
            // sections last published.
            currentScreenType = model.getScreenType();
            sectionsLiveData.setValue(model.getScrollbarItems());
        }
    }

    private void notifyDragging(final boolean dragging) {
        // Sets every item of the current model to the given flag; setDragging passes true when a
        // drag ends.
        for (final HomeItem item : sectionsModel.getItems()) {
            item.setVisible(dragging);
        }
    }

    public void notifySectionChanged(final Section newSection) {
        for (final HomeItem item : sectionsModel.getItems()) {
            item.setVisibleFor(newSection);
        }
    }

    /**
     * On start, only the scrollbar refreshes its visibility. On release, the pending item is
     * cleared before the navigator ends the drag and the current section is forgotten. In both
     * cases the fab state's selecting flag follows the dragging flag.
     */
    public void setDragging(final FastScrollController scrollbar, final boolean dragging) {
        this.dragging = dragging;

        if (dragging) {
            scrollbar.updateVisibility();
        } else {
            clearPendingItem();
            notifyDragging(true);
            navigator.endScrollbarDrag();
            currentSection = null;
        }

        launcher.fabState.setSelecting(dragging);
    }

    /**
     * Each of these open methods posts its own integer code on the view model's event bus instead
     * of acting directly.
     */
    public void openAllApps() {
        launcher.viewModel.eventBus.setIntValue(6);
    }

    public void openWidgets() {
        launcher.viewModel.eventBus.setIntValue(8);
    }

    public void openSearch() {
        launcher.viewModel.eventBus.setIntValue(7);
    }

    /**
     * The event is posted only while launcher.scrollbar reports no drag in progress.
     */
    public void setPendingItem(final LaunchableItem item, int sourcePosition) {
        pendingItem = item;
        pendingIndex = sourcePosition;
        if (!launcher.scrollbar.isDragging()) {
            launcher.viewModel.eventBus.setIntValue(16);
        }
    }

    /**
     * The item is removed from its source index before the drop resolver looks it up, so the
     * position found reflects the list after removal. A negative position means no scroll, and the
     * pending item is cleared either way.
     */
    public void commitPendingItem(final FastScrollController scrollbar) {
        if (pendingItem != null) {
            // Remove pending item from its previous position.
            if (pendingIndex != -1) {
                launcher.navigator.removeItem(pendingIndex);
                pendingIndex = -1;
            }

            final int position = dropResolver.findPosition(pendingItem);
            if (position >= 0) {
                scrollbar.scrollToPosition(position);
            }
            pendingItem = null;
        }
    }

    public void postPendingClear() {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one; the clear runs 100 ms later.
        new Handler().postDelayed(this::clearPendingItem, 100);
    }

    public void clearPendingItem() {
        if (pendingItem != null) {
            // Re-apply the pending item with its source position.
            setPendingItem(pendingItem, pendingIndex);
        }
    }
}
