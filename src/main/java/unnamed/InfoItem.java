/*
 * Card-style prompt row whose integer infoType selects its title, icon, row height, optional
 * positive-button text and click behaviour. The constructor resolves title and icon through static
 * lookups before the fields are set, so an unknown infoType throws before the object exists. bind
 * shows the positive text only when a resource exists for the type, and onClick runs the action
 * for the type, notifying the optional BadgeUpdater for the tutorial and location cases.
 * getInfoType and getSubType report the row height and the infoType respectively.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.BadgeUpdater;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.PermissionHelper;
import dralalio.launcher.util.SwitchCaseException;

public class InfoItem extends TitledIconItem implements TypedItem {
    /**
     * Only read and written through isExpanded and setExpanded; this class does not use it when
     * binding.
     */
    private boolean expanded;
    private final int infoType;
    private BadgeUpdater listener;
    /**
     * Comes from computeRowHeight and is what getInfoType reports, not the card type.
     */
    private final int rowHeight;
    private final CharSequence text;

    public InfoItem(AppComponents launcher, BadgeUpdater listener, int infoType) {
        // View type 3; titleFor accepts only 1 to 7, so infoType 0 throws here even though the
        // icon and height lookups accept it.
        super(launcher, 3, titleFor(launcher.context, infoType),
                ColorUtils.getTintedDrawable(launcher.context, getIconRes(infoType)));
        this.infoType = infoType;
        this.listener = listener;
        // Must follow the assignment of infoType, because computeRowHeight reads the field; before
        // that it would still hold the default 0.
        this.rowHeight = computeRowHeight();

        int resId = getPositiveTextRes(infoType);
        // Null when getPositiveTextRes returns 0; among valid types this happens only for 5, whose
        // row then shows no info text.
        this.text = resId != 0 ? context.getResources().getString(resId) : null;
    }

    public int getCardType() {
        return infoType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        DropResolver.InfoHolder infoHolder = (DropResolver.InfoHolder) holder;
        // The info text view is hidden for null text, so a view reused from another row does not
        // keep that row's text.
        boolean isVisible = text != null;
        LauncherUtils.setVisible(infoHolder.infoText, isVisible);
        if (isVisible) {
            infoHolder.infoText.setText(text);
        }
    }

    @Override public void onClick(DropResolver.Holder holder, View view) {
        super.onClick(holder, view);
        // Dispatch by card type: 1 asks to become the home app and updates the home badge, 2
        // requests a notification refresh, 3 posts event 26, 4 clears the tutorial flag, 5 opens
        // page 9, 6 opens the app info screen and 7 walks the location permission steps.
        switch (infoType) {
            case 1:
                LauncherUtils.setAsHomeApp(launcher);
                launcher.navigator.getHomeScreen().badgeUpdater.update(1);
                break;
            case 2:
                launcher.notificationTracker.requestRefresh();
                break;
            case 3:
                launcher.viewModel.eventBus.setIntValue(26);
                break;
            case 4:
                // Stores false under the tutorial preference key and tells the listener, if any,
                // that this card was acted on.
                launcher.prefs.edit().putBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", false)
                        .apply();
                if (listener != null) {
                    listener.onAction(this);
                }
                break;
            case 5:
                navigator.openPage(9);
                break;
            case 6:
                LauncherUtils.openAppInfo(launcher.context);
                break;
            case 7:
                // Checked in order: without location permission event 18 is posted; with it but
                // without background permission that permission is requested; only when both are
                // granted is the listener told.
                if (! PermissionHelper.hasLocationPermission(context)) {
                    launcher.viewModel.eventBus.setIntValue(18);
                } else {
                    if (! PermissionHelper.hasBackgroundPermission(context)) {
                        PermissionHelper.requestBackgroundPermission(context);
                    } else {
                        if (listener != null) {
                            listener.onAction(this);
                        }
                    }
                }
                break;
            default:
                throw new SwitchCaseException(infoType);
        }
    }

    /**
     * Type 1 formats its title string with the short app name; the other types use a fixed string;
     * anything else throws.
     */
    protected static CharSequence titleFor(Context c, int infoType) {
        int resId;
        switch (infoType) {
            case 1:
                return String.format(c.getResources().getString(R.string.whichHomeApplicationNamed),
                        LauncherUtils.getString(c, R.string.app_name_short));
            case 2: resId = R.string.title_missing_notification_access; break;
            case 3: resId = R.string.notification_dots_enable_title_long; break;
            case 4: resId = R.string.tutorial_recently_used; break;
            case 5: resId = R.string.tutorial_no_favorites; break;
            case 6: resId = R.string.update_prompt_title; break;
            case 7: resId = R.string.weather_location_access; break;
            default:
                throw new SwitchCaseException(infoType);
        }
        return c.getResources().getString(resId);
    }

    /**
     * Tutorial card 4 is taller, 10, and every other known type is 6, for example type 2 gives 6.
     */
    private int computeRowHeight() {
        switch (infoType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                return 6;
            case 4:
                return 10;
            default:
                throw new SwitchCaseException(infoType);
        }
    }

    protected static int getIconRes(int infoType) {
        switch (infoType) {
            case 0: return R.drawable.ic_outline_touch_app_24px;
            case 1: return R.drawable.ic_outline_home_24px;
            case 2: return R.drawable.ic_baseline_chat_bubble_outline_24px;
            case 3: return R.drawable.ic_outline_toggle_on_24px;
            case 4: return R.drawable.ic_access_time_white_24dp;
            case 5: return R.drawable.ic_star_border_black_24dp;
            case 6: return R.drawable.ic_outline_get_app_24px;
            case 7: return R.drawable.ic_outline_cloud_24px;
        }
        throw new SwitchCaseException(infoType);
    }

    /**
     * Returns the row height as the info type, so type 4 reports 10 here and 4 from getSubType.
     */
    @Override public int getInfoType() {
        return rowHeight;
    }

    @Override public int getSubType() {
        return infoType;
    }

    /**
     * Cards of the same type are equal regardless of expanded state or listener.
     */
    @Override public boolean equals(Object o1) {
        return (o1 instanceof InfoItem) && ((InfoItem)o1).infoType == infoType;
    }

    @Override public String toString() {
        return "InfoHSI{" +
                "infoType=" + infoType +
                '}';
    }

    /**
     * Returns 0 for types 0 and 5 and for unknown values instead of throwing; the constructor
     * treats 0 as no text.
     */
    protected static int getPositiveTextRes(int infoType) {
        switch (infoType) {
            case 1:
            case 3:
            case 4:
                return android.R.string.ok;
            case 2: return R.string.notification_access_positive;
            case 6: return R.string.update_prompt_positive;
            case 7: return R.string.weather_location_access_positive;
        }
        return 0;
    }
}
