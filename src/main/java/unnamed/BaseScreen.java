/*
 * Forms the shared base of every launcher screen. It holds the screen type, the displayed items
 * and the scrollbar sections, and create() builds the subclass for a type number. onShow pushes
 * this screen's scrollbar sections, toolbar mode and FAB mode to the launcher and then tells the
 * navigator. Screens are registered with appList when built and removed in onHide. Equality and
 * hashing use only the screen type, so any two instances of one type count as the same screen.
 */
package unnamed;

import android.annotation.SuppressLint;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.SectionIndex.IndexSection;
import dralalio.launcher.util.SwitchCaseException;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class BaseScreen extends ScreenBase {
	
	protected final AppComponents launcher;
	private final int screenType;
	protected final LauncherNavigator navigator;
	protected boolean active = false;
	protected List<HomeItem> items;
	/**
	 * Starts empty so getScrollbarItems never returns null before a subclass loads its sections.
	 */
	protected List<IndexSection> scrollbarItems = Collections.emptyList();
	
	protected BaseScreen(AppComponents launcher, int screenType, Integer[] dropTargets) {
		super(dropTargets);
		this.launcher = launcher;
		this.screenType = screenType;
		this.navigator = launcher.navigator;
		this.items = Collections.emptyList();
		
		// A screen built with an empty drop-target array, such as EmptyScreen or TasksScreen, is
		// not registered with appList; a null array or a non-empty one is registered.
		if (dropTargets == null || dropTargets.length != 0) {
			launcher.appList.addScreen(this);
		}
	}
	
	public final List<IndexSection> getScrollbarItems() {
		return this.scrollbarItems;
	}
	
	public final int getScreenType() {
		return this.screenType;
	}
	
	public final List<HomeItem> getItems() {
		return this.items;
	}
	
	@SuppressLint("SwitchIntDef")
	public static BaseScreen create(AppComponents launcher, int screenType) {
		// Maps a type number to a fresh screen instance; any number without a case here, such as
		// 3, throws SwitchCaseException.
		switch (screenType) {
			case -1:
				return new EmptyScreen(launcher);
			case 0:
				return new HomeScreen(launcher);
			case 1:
				return new ToolbarScreen(launcher);
			case 2:
				return new WidgetsScreen(launcher);
			case 5:
				return new AppSearchSection(launcher);
			case 6:
				return new FolderScreen(launcher);
			case 9:
				return new SuggestionsScreen(launcher);
			case 10:
				return new AllAppsScreen(launcher);
			case 13:
				return new TasksScreen(launcher);
			default:
				throw new SwitchCaseException(screenType);
		}
	}
	
	public boolean isMainScreen() {
		// Types 0 (home) and 1 (toolbar) count as main screens.
		return screenType == 0 || screenType == 1;
	}
	
	public void onShow() {
		// The sections come from getDisplayedScreen, so a subclass that overrides it can show
		// another screen's scrollbar while it is open.
		launcher.scrollbar.setSections(getDisplayedScreen(), false);
		FabStateController fabController = launcher.fabState;
		// The toolbar mode is applied before the FAB mode, and the FAB mode is set quietly.
		fabController.setMode(getToolbarMode());
		fabController.setFabModeQuietly(this.getFabMode());
		
		navigator.notifyShown();
	}
	
	public void setActive() {
		active = true;
	}
	
	public void setInactive() {
		active = false;
	}
	
	protected BaseScreen getDisplayedScreen() {
		return this;
	}
	
	public void onHide() {
		// Removes the registration made in the constructor; subclasses that override this call
		// super first.
		launcher.appList.removeScreen(this);
	}
	
	protected abstract int getToolbarMode();
	
	protected int getFabMode() {
		return 1;
	}
	
	public void onPause() {
	}
	
	public boolean isScrollable() {
		return false;
	}
	
	public void onLongPress() {
	}
	
	public boolean onBackPressed() {
		return false;
	}
	
	public abstract void onResume();
	
	@Override
	public boolean equals(Object o) {
		// Only the screen type is compared, so a new screen of the same type equals the one it
		// replaces; hashCode hashes the same single field to match.
		boolean z = true;
		if (this == o) {
			return true;
		}
		if (!(o instanceof BaseScreen)) {
			return false;
		}
		BaseScreen that = (BaseScreen) o;
		if (screenType != that.screenType) {
			z = false;
		}
		return z;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(screenType);
	}
	
	@Override
	public String toString() {
		return "ScreenType: " + screenType;
	}
}
