package dralalio.launcher.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.NotificationTracker;

import unnamed.HomeScreen;
import unnamed.InfoItem;

/**
 * Keeps the home screen's prompt cards (InfoItem types) in step with what they ask for: a card is
 * shown while its request is still open and taken away once it is done.
 * 1 default home, 2 notification access, 3 notification dots, 4 recent apps tutorial,
 * 5 no favourites, 7 weather location. Type 6 (update) has no source of its own here.
 */
public class BadgeUpdater {

    private static final int[] CARD_TYPES = {1, 2, 3, 4, 5, 7};

    private final AppComponents launcher;
    private final HomeScreen homeScreen;
    // the card of each type while it is wanted
    private final InfoItem[] shown = new InfoItem[8];

    public BadgeUpdater(AppComponents launcher, HomeScreen homeScreen) {
        this.launcher = launcher;
        this.homeScreen = homeScreen;
    }

    /** Checks every card. */
    public void refresh() {
        for (int type : CARD_TYPES) {
            update(type);
        }
    }

    /** Checks one card and adds or removes it; nothing happens while it is already right. */
    public void update(int cardType) {
        if (cardType < 0 || cardType >= shown.length) {
            throw new SwitchCaseException(cardType);
        }
        boolean wanted = isWanted(cardType);
        InfoItem card = shown[cardType];
        // the home list may have been rebuilt without the card (HomeScreen.onResume)
        boolean present = card != null && homeScreen.getItems().contains(card);
        if (wanted && !present) {
            card = new InfoItem(launcher, this, cardType);
            shown[cardType] = card;
            homeScreen.addItem(card, true);
        } else if (!wanted && card != null) {
            shown[cardType] = null;
            if (present) {
                homeScreen.addItem(card, false);
            }
        }
    }

    /** The user did what the card asked for. */
    public void onAction(InfoItem item) {
        update(item.getCardType());
    }

    private boolean isWanted(int cardType) {
        NotificationTracker notifications = launcher.notificationTracker;
        switch (cardType) {
            case 1:
                return !isDefaultHome();
            case 2:
                return !notifications.isListenerEnabled();
            case 3:
                // dots are on here but the system's badges are off
                return notifications.isListenerEnabled() && notifications.areDotsEnabled()
                        && !notifications.isBadgingEnabled();
            case 4:
                return launcher.prefs.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", true)
                        && homeScreen.mostUsedCard != null && !homeScreen.mostUsedCard.getItems().isEmpty();
            case 5:
                return launcher.appList.highScores.getItems().isEmpty();
            case 7:
                return launcher.launcherDb.isWeatherEnabled()
                        && !(PermissionHelper.hasLocationPermission(launcher.context)
                        && PermissionHelper.hasBackgroundPermission(launcher.context));
            default:
                throw new SwitchCaseException(cardType);
        }
    }

    private boolean isDefaultHome() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = launcher.context.getPackageManager()
                .resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && launcher.context.getPackageName().equals(info.activityInfo.packageName);
    }
}
