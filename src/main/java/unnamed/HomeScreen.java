/*
 * Keeps the home screen's item list sorted by info type and then subtype, and updates it in place
 * so the navigator and drop resolver can animate single inserts, changes, removals and moves.
 * Entries come from three providers (hsi, audio devices, most used) plus the clock, an optional
 * media item and two zone placeholders. initCards must run before the list is built. After that,
 * app-list callbacks pass the affected apps to addItems. That call re-asks the providers for each
 * app and then recomputes which zone placeholders show. The list is notified of changes only while
 * this screen is current.
 */
package unnamed;

import android.media.session.MediaController;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ImportedDataLoader;
import dralalio.launcher.notification.MediaNotificationItem;
import dralalio.launcher.notification.NotificationTracker;
import dralalio.launcher.util.AssistUtils;
import dralalio.launcher.util.BadgeUpdater;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.KustomVarSender;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.UniqueArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeScreen extends BaseScreen implements ImportedDataLoader.Callback, ConfigListener {
	
	/**
	 * Both sorting and every binary search below use this comparator, so items must stay in its
	 * order for indexOf to work.
	 */
	private final ItemComparator itemComparator = new ItemComparator();
	public BadgeUpdater badgeUpdater;
	public MostUsedProvider mostUsedCard;
	/**
	 * Placeholders with info types 5 and 9 that mark the gaps between zones; the two flags below
	 * record whether each one is in the list now.
	 */
	private final HomeItem leftZoneItem, rightZoneItem;
	private boolean leftZoneActive = false, rightZoneActive = false;
	private NotificationTracker notificationTracker;
	private List<ItemProvider> cards;
	private boolean googleButtonEnabled;
	private DropResolver dropResolver;
	private MediaNotificationItem mediaItem;
	private ClockItem clockItem;
	public AudioDeviceProvider audioCard;
	public HsiProvider hsiCard;
	
	static class ItemComparator implements Comparator {
		@Override
		public int compare(Object a, Object b) {
			return compareItems((HomeItem) a, (HomeItem) b);
		}
		
		public int compareItems(HomeItem a, HomeItem b) {
			// Every home item must be a TypedItem; the casts throw otherwise. Example: types (4,2)
			// and (6,0) give 4-6 = -2, so the first sorts first; equal types fall back to subtype.
			TypedItem t1 = (TypedItem) a;
			TypedItem t2 = (TypedItem) b;
			int compareInfo = t1.getInfoType() - t2.getInfoType();
			if (compareInfo == 0) {
				compareInfo = t1.getSubType() - t2.getSubType();
			}
			return compareInfo;
		}
	}
	
	@Override
	protected int getToolbarMode() {
		return 0;
	}
	
	public HomeScreen(AppComponents launcher) {
		super(launcher, 0, new Integer[]{4, 6, 9, 1, 24});
		
		leftZoneItem = new PlaceholderItem(launcher, 5, 131078L);
		rightZoneItem = new PlaceholderItem(launcher, 9, 131079L);
		
		googleButtonEnabled = launcher.prefs.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false);
		
		dropResolver = navigator.getDropResolver();
	}
	
	@Override
	protected BaseScreen getDisplayedScreen() {
		return launcher.navigator.getBaseScreen();
	}
	
	/**
	 * Pausing home opens Google search instead of leaving a pause hook.
	 */
	@Override
	public void onPause() {
		AssistUtils.launchGoogleSearch(launcher.context);
	}
	
	@Override
	public boolean onBackPressed() {
		AssistUtils.launchTextAssist(launcher.context);
		return true;
	}
	
	@Override
	public void onLongPress() {
		AssistUtils.launchVoiceCommand(launcher.context);
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// The scrollbar shows while home is shown and hides again in setInactive.
		launcher.scrollbar.applyVisibility(true);
		KustomVarSender.sendScreenVariable(launcher.context, 0);
	}
	
	@Override
	public void setInactive() {
		super.setInactive();
		launcher.scrollbar.applyVisibility(false);
	}
	
	/**
	 * badgeUpdater and cards must exist before onResume runs. onResume goes through rebuildClock,
	 * addItem and updateZones, which then calls badgeUpdater.update.
	 */
	public void initCards() {
		this.badgeUpdater = new BadgeUpdater(launcher, this);
		this.audioCard = new AudioDeviceProvider(launcher);
		this.hsiCard = new HsiProvider(launcher);
		this.mostUsedCard = new MostUsedProvider(launcher);
		this.notificationTracker = launcher.notificationTracker;
		this.cards = new ArrayList<>(3);
		this.cards.add(this.hsiCard);
		this.cards.add(this.audioCard);
		this.cards.add(this.mostUsedCard);
		
		launcher.screenMetrics.addListener(this, false);
		
		onResume();
		refreshStatus();
		
		audioCard.checkAudioDevices();
		
		launcher.importer.addCallback(this);
	}
	
	public void setGoogleButtonEnabled(boolean enabled) {
		googleButtonEnabled = enabled;
		
		launcher.prefs.edit().putBoolean("dralalio.launcher.key.GOOGLE_BUTTON", enabled).apply();
		if (navigator.isCurrent(this)) {
			// home stays shown behind the settings: its FAB mode follows the button now
			launcher.fabState.setFabModeQuietly(getFabMode());
		}
		launcher.fabState.refreshFab();
	}
	
	public void updateMediaItem() {
		// Sets the drop state only if the media item is actually in the list; a negative search
		// result means it is not.
		if (mediaItem != null) {
			int index = indexOf(mediaItem, items);
			if (index >= 0) {
				dropResolver.setDropState(index, DropResolver.MEDIA_SLOT);
			}
		}
	}
	
	public void setMediaController(MediaController mc) {
		// Unregisters the old media item first so it stops following its controller before it is
		// replaced or removed.
		if (mediaItem != null) {
			mediaItem.unregister();
		}
		if (mc != null) {
			// The new item is found by type and subtype, so it replaces an existing media entry in
			// place rather than adding a second one.
			mediaItem = new MediaNotificationItem(launcher, mc);
			updateHomeItem(mediaItem, true);
		} else if (mediaItem != null) {
			updateHomeItem(mediaItem, false);
			mediaItem = null;
		}
	}
	
	@Override
	public void onHeightChanged(HeightUtil h) {
		rebuildClock();
	}
	
	@Override
	public void onTimeChanged() {
		rebuildClock();
	}
	
	@Override
	public void onResume() {
		// The list is rebuilt from scratch, the media item is kept, and the clock is added last.
		// The most-used list is brought up to date first: home does not hear of launches while
		// another screen shows.
		mostUsedCard.onModeChanged(AppListManager.ZONE_USAGE);
		items = new ArrayList<>();
		// The fresh list holds no placeholders yet, so both flags are reset; otherwise updateZones
		// would see no change and leave them out.
		leftZoneActive = rightZoneActive = false;
		for (ItemProvider card : cards) {
			updateEach(card.getItems());
		}
		if (mediaItem != null) {
			updateHomeItem(mediaItem, true);
		}
		rebuildClock();
	}
	
	private void rebuildClock() {
		// A new clock built with the current minimum top padding replaces the old one by its sort
		// position, then updateZones runs.
		ClockItem clockItem = new ClockItem(launcher, launcher.screenMetrics.getMinTopPadding());
		
		addItem(clockItem, true);
		this.clockItem = clockItem;
	}
	
	@Override
	public void onUserReturn() {
		if (navigator.getActiveScreen().equals(this)) {
			scrollToClock();
		}
	}
	
	public void scrollToClock() {
		// Searches linearly with equals, since the clock is stored in clockItem; if it is absent
		// the error is reported and no scroll happens.
		for (int i = 0; i < items.size(); i++) {
			HomeItem item = items.get(i);
			
			if (item.equals(clockItem)) {
				navigator.scrollTo(i);
				return;
			}
		}
		ErrorReporter.report(new RuntimeException("ClockHSI not found, hsiList: " + items));
	}
	
	public void addItem(HomeItem item, boolean update) {
		updateHomeItem(item, update);
		updateZones();
	}
	
	/**
	 * If the item is found, isAdd replaces it and otherwise removes it. If it is not found, isAdd
	 * inserts it at its sorted position. The listener is notified only while this screen is current.
	 */
	private void updateHomeItem(HomeItem item, boolean isAdd) {
		// Guards the TypedItem cast that the comparator makes during the binary search.
		if (!(item instanceof TypedItem)) {
			throw new RuntimeException();
		}
		boolean isActive = navigator.isCurrent(this);
		int index = indexOf(item, items);
		if (index < 0) {
			if (!isAdd) {
				return;
			}
			// Collections.binarySearch gives -(insertion point) - 1 for a missing item, and
			// toInsertIndex turns that into the index used by add.
			int insertAt = LauncherUtils.toInsertIndex(index);
			items.add(insertAt, item);
			if (isActive) {
				dropResolver.notifyInserted(insertAt);
			}
		} else if (isAdd) {
			items.set(index, item);
			if (isActive) {
				dropResolver.notifyChanged(index);
			}
		} else {
			items.remove(index);
			if (isActive) {
				dropResolver.notifyRemoved(index);
			}
		}
	}
	
	public void addItems(List<LaunchableItem> items) {
		updateEach(items);
		updateZones();
	}
	
	private void updateEach(List<LaunchableItem> items) {
		for (LaunchableItem item : items) {
			updateItem(item);
		}
	}
	
	private boolean updateItem(LaunchableItem item) {
		// Rebuilds the entry for one app and moves it to its new sorted place. Returns true when
		// the list changed and false only when the app has no entry either before or after.
		boolean isActive = this.navigator.isCurrent(this);
		ModelTypedItem newItem = buildModelItem(item);
		ModelTypedItem oldItem = null;
		int oldIndex = 0;
		// Finds the app's current entry by model, linearly, because its type or subtype may have
		// changed and a binary search could miss it; oldIndex ends at its position.
		for (HomeItem i : items) {
			if (i instanceof ModelTypedItem && ((ModelTypedItem) i).getModel().equals(item)) {
				oldItem = (ModelTypedItem) i;
				break;
			}
			oldIndex++;
		}
		
		// No provider wants the app any more, so its old entry, if any, is removed.
		if (newItem == null) {
			if (oldItem != null) {
				items.remove(oldIndex);
				if (isActive) {
					dropResolver.notifyRemoved(oldIndex);
				}
				return true;
			}
			return false;
		}
		// A hit (index >= 0) means an entry with the same type and subtype already sits there, and
		// a miss is turned into its insertion point.
		int insertIndex = indexOf(newItem, items);
		if (insertIndex < 0) {
			insertIndex = LauncherUtils.toInsertIndex(insertIndex);
		}
		if (oldItem == null) {
			items.add(insertIndex, newItem);
			if (isActive) {
				dropResolver.notifyInserted(insertIndex);
			}
			return true;
		} else if (oldIndex == insertIndex) {
			items.set(oldIndex, newItem);
			if (isActive) {
				dropResolver.notifyChanged(oldIndex);
			}
			return true;
		} else {
			int compare = itemComparator.compareItems(oldItem, newItem);
			items.remove(oldIndex);
			// When the old entry sorts before the new one, removing it shifts the target down by
			// one. Example: old at index 2, search gives 5, so after the removal the entry goes to
			// index 4.
			if (compare < 0) {
				insertIndex--;
			}
			
			items.add(insertIndex, newItem);
			if (isActive) {
				navigator.notifyItemMoved(oldIndex, insertIndex);
			}
			return true;
		}
	}
	
	private int indexOf(HomeItem homeItem, List<HomeItem> list) {
		return Collections.binarySearch(list, homeItem, itemComparator);
	}
	
	// Shows the zone placeholders only between populated neighbouring zones
	private void updateZones() {
		// Only types 6 to 8 mark the centre zone, and 4 the left one; the placeholders' own types
		// 5 and 9 are excluded, so they never count themselves.
		boolean hasLeft = false;
		boolean hasCenter = false;
		boolean hasRight = false;
		
		for (HomeItem next : this.items) {
			int type = ((TypedItem) next).getInfoType();
			
			if (!hasLeft && type >= 4 && type < 5) {
				hasLeft = true;
				continue;
			}
			
			if (!hasCenter && type > 5 && type < 9) {
				hasCenter = true;
				continue;
			}
			
			if (!hasRight && type > 9) {
				hasRight = true;
			}
		}
		
		// A placeholder is shown only when the centre zone has items together with its neighbour.
		// Example: items of types 4 and 7 but none above 9 show the left placeholder only.
		boolean setLeft = hasLeft && hasCenter;
		boolean setRight = hasCenter && hasRight;
		
		// Only a change of state touches the list, so repeated calls do not send duplicate inserts
		// or removals.
		if (setLeft != leftZoneActive) {
			leftZoneActive = setLeft;
			updateHomeItem(leftZoneItem, leftZoneActive);
		}
		
		if (setRight != rightZoneActive) {
			rightZoneActive = setRight;
			updateHomeItem(rightZoneItem, rightZoneActive);
		}
		
		badgeUpdater.update(4);
	}
	
	private ModelTypedItem buildModelItem(LaunchableItem item) {
		// Providers are asked in list order (hsi, audio, most used) and the first non-null entry
		// wins, rewrapped by the notification tracker; null means no provider claims the app.
		ModelTypedItem newItem = null;
		for (ItemProvider card : cards) {
			newItem = card.createEntry(item);
			if (newItem != null) {
				newItem = (ModelTypedItem) notificationTracker.rewrapItem(newItem);
				break;
			}
		}
		
		return newItem;
	}
	
	public void refreshStatus() {
		badgeUpdater.refresh();
	}
	
	@Override
	protected int getFabMode() {
		// FAB mode 6 while the Google button is on, 1 otherwise.
		return googleButtonEnabled ? 6 : 1;
	}
	
	@Override
	public void onItemMoved(int newScreen, LaunchableItem item) {
		mostUsedCard.onModeChanged(newScreen);
		
		List<LaunchableItem> changes = new UniqueArrayList<>();
		changes.addAll(launcher.appList.getZones()[newScreen].getItems());
		if (newScreen != 6) {
			changes.addAll(launcher.appList.pinnedItems.getItems());
		}
		
		addItems(changes);
	}
	
	@Override
	public void onItemAdded(int newScreen, LaunchableItem item) {
		mostUsedCard.onModeChanged(newScreen);
		
		List<LaunchableItem> changes = new UniqueArrayList<>();
		changes.addAll(launcher.appList.getZones()[newScreen].getItems());
		changes.add(item);
		if (newScreen != 6) {
			changes.addAll(launcher.appList.pinnedItems.getItems());
		}
		
		addItems(changes);
	}
	
	@Override
	public void onItemsReplaced(int newScreen, List<LaunchableItem> removed, List<LaunchableItem> added) {
		mostUsedCard.onModeChanged(newScreen);
		
		// Removed apps are included so updateItem can drop their entries once no provider claims
		// them.
		List<LaunchableItem> changes = new UniqueArrayList<>(added.size());
		changes.addAll(removed);
		changes.addAll(added);
		// the apps that stayed may have moved within the list (most-used order)
		changes.addAll(launcher.appList.getZones()[newScreen].getItems());
		if (newScreen != 6) {
			changes.addAll(launcher.appList.pinnedItems.getItems());
		}
		
		addItems(changes);
	}
	
	@Override
	public void onItemsAdded(List<LaunchableItem> addedItems) {
		// Added apps are not inserted one by one; the navigator reloads only if home is current,
		// and onResume rebuilds the list when it is shown later.
		if (navigator.isCurrent(this)) {
			navigator.reload();
		}
	}
	
	@Override
	public void onItemsRemoved(List<LaunchableItem> removedItems) {
		// Providers learn of the removal first, so buildModelItem no longer finds entries for
		// those apps and updateItem removes them.
		for (ItemProvider card : cards) {
			card.onItemsChanged(removedItems);
		}
		
		List<LaunchableItem> changes = new UniqueArrayList<>();
		changes.addAll(removedItems);
		changes.addAll(launcher.appList.pinnedItems.getItems());
		
		addItems(changes);
	}
}
