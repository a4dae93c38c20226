/*
 * Drives the home screen's notification features end to end. Before each test, two apps are
 * installed, home is started and both apps are picked as favourites. A test then binds the
 * NotificationListener service by hand and posts notifications the way the system would. post
 * keeps every Ranking it creates in a list and rebuilds the listener shadow's RankingMap from all
 * of them, so a notification posted without post is missing from the ranking. The helpers homeRow,
 * openPopup and startReply find the on-screen views that the assertions read, and swipe feeds a
 * synthetic drag to the popup's list.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService.Ranking;
import android.service.notification.NotificationListenerService.RankingMap;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.notification.NotificationListener;
import dralalio.launcher.ui.HomeActivity;

public class NotificationsTest extends LauncherTest {

    private static final String ALPHA = "com.example.alpha";
    private static final String BRAVO = "com.example.bravo";

    /**
     * Grows across calls to post within one test; JUnit makes a new instance, and so a new list,
     * for each test.
     */
    private final List<Ranking> rankings = new ArrayList<>();
    private ActivityController<HomeActivity> controller;
    private Activity home;
    private NotificationListener listener;

    @Before
    public void startHome() {
        TestDevice.addApp("Alpha", ALPHA);
        TestDevice.addApp("Bravo", BRAVO);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        TestDevice.finishOnboarding(home, "Alpha", "Bravo");
    }

    /** The system binds the listener once notification access is granted. */
    private void connectListener() {
        // The service is created but never bound through the system, so onListenerConnected is
        // called directly. Before this, the home screen runs without notification access.
        listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        TestDevice.settle();
    }

    /** Posts as the system does: ranked (default importance, badge allowed), active, then announced. */
    private StatusBarNotification post(String app, int id, Notification notification) {
        // Both the tag and the post-time fields that follow are fixed; the key that later matches
        // the Ranking is derived from these fields.
        StatusBarNotification sbn = new StatusBarNotification(app, app, id, null, 10123, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        Ranking ranking = new Ranking();
        // The Ranking's key must equal sbn.getKey(), or the launcher cannot match the ranking to
        // the notification. The fields are set by reflection.
        ReflectionHelpers.setField(ranking, "mKey", sbn.getKey());
        ReflectionHelpers.setField(ranking, "mImportance", NotificationManager.IMPORTANCE_DEFAULT);
        ReflectionHelpers.setField(ranking, "mShowBadge", true);
        rankings.add(ranking);
        // The map is rebuilt from every ranking so far, so posting Bravo after Alpha still leaves
        // Alpha ranked.
        RankingMap map = ReflectionHelpers.callConstructor(RankingMap.class,
                ClassParameter.from(Ranking[].class, rankings.toArray(new Ranking[0])));
        ReflectionHelpers.setField(shadowOf(listener), "emptyRankingMap", map);
        // Added to the active set before onNotificationPosted, so code that reads
        // getActiveNotifications during the callback already finds it.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        TestDevice.settle();
        return sbn;
    }

    /** Ann asks on the app; the message has a reply action with a free-form remote input. */
    private StatusBarNotification postMessage(String app) {
        // Request code 1 and this action string identify the PendingIntent. A later getBroadcast
        // with the same values returns a PendingIntent for the same broadcast, and cancelling that
        // one cancels this one. FLAG_MUTABLE lets the reply text be filled into the broadcast.
        PendingIntent reply = PendingIntent.getBroadcast(home, 1, new Intent(app + ".REPLY"),
                PendingIntent.FLAG_MUTABLE);
        // The remote input's key "text" is the key the reply is read back under.
        Notification.Action action = new Notification.Action.Builder(null, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("text").setLabel("Reply").build()).build();
        return post(app, 7, new Notification.Builder(home, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ann").setContentText("Are you coming?")
                .addAction(action).build());
    }

    /**
     * Bravo's message is ranked through post, but Alpha's news goes straight to the listener, so
     * the RankingMap lists only Bravo's key.
     */
    @Test
    public void notificationMissingFromTheRankingIsNotRankedLikeTheOneBefore() {
        connectListener();
        postMessage(BRAVO);
        // Alpha's news is active, but the ranking the system last sent does not list it yet
        StatusBarNotification news = new StatusBarNotification(ALPHA, ALPHA, 3,
                null, 10124, 0, new Notification.Builder(home, "news").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("News").setContentText("Rain today").build(),
                Process.myUserHandle(), null, System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(news);
        listener.onNotificationPosted(news);
        TestDevice.settle();

        // Alpha's row must not show the news by taking the ranking of the notification before it.
        assertFalse(TestDevice.texts(homeRow("Alpha")).contains("Rain today"));
        assertTrue(TestDevice.texts(homeRow("Bravo")).contains("Are you coming?"));
    }

    /** A long text from Ann, with the given titles of its collapsed and its expanded form. */
    private void postLongText(String title, String bigTitle) {
        // Always uses id 8 on Bravo; only the collapsed title and the big title vary between
        // tests.
        post(BRAVO, 8, new Notification.Builder(home, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText("Are you coming?")
                .setStyle(new Notification.BigTextStyle().setBigContentTitle(bigTitle).bigText("Are you coming?"))
                .build());
    }

    @Test
    public void rowOfALongTextWithOnlyABigTitleShowsNoEmptyTitleLine() {
        connectListener();
        // A null collapsed title with a non-empty big title.
        postLongText(null, "Ann");

        View row = homeRow("Bravo");
        assertTrue(TestDevice.texts(row).contains("Are you coming?"));
        // The title line is removed from the layout (GONE), not left as an empty line.
        assertEquals(View.GONE, row.findViewById(R.id.row_title).getVisibility());
    }

    @Test
    public void popupOfALongTextWithAnEmptyBigTitleHeadsItWithTheTitle() {
        connectListener();
        // An empty big title, so the popup falls back to the collapsed title "Ann".
        postLongText("Ann", "");

        List<String> shown = TestDevice.texts(openPopup("Bravo"));
        assertTrue(shown.toString(), shown.contains("Ann") && shown.contains("Are you coming?"));
    }

    @Test
    public void notificationLogNamesABoldTitle() {
        connectListener();
        SpannableString title = new SpannableString("Ann");
        // A bold span over all three characters of "Ann".
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        post(BRAVO, 7, new Notification.Builder(home, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText("Are you coming?").build());

        Activity settings = SettingsTest.openSettings(controller.get());
        SettingsTest.clickSettings(settings, "Advanced", "Send notification log");
        Intent mail = shadowOf(home.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The log must hold the title's plain text, in the form "--- package - title - text---".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("--- " + BRAVO + " - Ann - Are you coming?---"));
    }

    /**
     * Scans only the rows the RecyclerView currently has attached, so a row scrolled out of view
     * is not found. On a miss, it fails with every text the list shows.
     */
    private View homeRow(String text) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestDevice.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text + ": " + TestDevice.texts(list));
    }

    /** Taps the message's Reply action in the open popup; returns the reply field. */
    private static EditText startReply(View popup) {
        // action_1_text is the popup's first action button, which here is the message's Reply.
        popup.findViewById(R.id.action_1_text).performClick();
        TestDevice.settle();
        return popup.findViewById(R.id.reply_edit_text);
    }

    /**
     * Each call returns the same popup root view from the activity, so views taken from it stay
     * the ones that later calls show.
     */
    private View openPopup(String label) {
        homeRow(label).findViewById(R.id.expand_button).performClick();
        TestDevice.settle();
        return home.findViewById(R.id.notification_root_view);
    }

    @Test
    public void messageShowsOnItsAppsRowAfterTheUserComesBack() {
        connectListener();
        // Home goes through stop and restart before anything is posted, so the message arrives
        // after the user has come back.
        controller.pause().stop();
        controller.restart().start().resume();
        TestDevice.settle();

        postMessage(BRAVO);

        List<String> row = TestDevice.texts(homeRow("Bravo"));
        assertTrue(row.toString(), row.contains("Ann") && row.contains("Are you coming?"));
        assertFalse(TestDevice.texts(homeRow("Alpha")).contains("Are you coming?"));
    }

    @Test
    public void popupListsTheMessageAndSendsTheTypedReply() {
        connectListener();
        postMessage(BRAVO);

        View popup = openPopup("Bravo");
        assertEquals(View.VISIBLE, popup.getVisibility());
        List<String> shown = TestDevice.texts(popup);
        assertTrue(shown.toString(), shown.contains("Are you coming?") && shown.contains("Reply"));

        startReply(popup).setText("on my way");
        popup.findViewById(R.id.reply_send).performClick();
        TestDevice.settle();

        Intent sent = null;
        // Keeps the last broadcast with the reply action.
        for (Intent intent : shadowOf(home.getApplication()).getBroadcastIntents()) {
            if ("com.example.bravo.REPLY".equals(intent.getAction())) {
                sent = intent;
            }
        }
        Bundle results = RemoteInput.getResultsFromIntent(sent);
        assertEquals("on my way", results.getCharSequence("text").toString());
        // Sending the reply hides the popup.
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void aReplyTheAppNoLongerTakesStaysInTheFieldWithAnError() {
        connectListener();
        postMessage(BRAVO);
        View popup = openPopup("Bravo");
        EditText field = startReply(popup);
        // Cancels the message's reply PendingIntent (matched by request code and intent) before
        // the send, so the send fails.
        PendingIntent.getBroadcast(home, 1, new Intent(BRAVO + ".REPLY"), PendingIntent.FLAG_MUTABLE).cancel();
        field.setText("on my way");
        popup.findViewById(R.id.reply_send).performClick();
        TestDevice.settle();

        assertEquals(home.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertEquals("on my way", field.getText().toString());
        // After the failure the typed text stays and the popup stays open.
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    @Test
    public void aDraftLeftInOneAppsReplyIsNotOfferedToAnother() {
        connectListener();
        postMessage(ALPHA);
        postMessage(BRAVO);
        View popup = openPopup("Bravo");
        EditText field = startReply(popup);
        field.setText("on my way");
        // a tap beside the popup closes it; the text is kept as Bravo's draft
        popup.performClick();
        TestDevice.settle();

        // field is the same EditText as before, because the popup root is shared. It now serves
        // Alpha's reply, so Bravo's draft must not appear in it.
        startReply(openPopup("Alpha"));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void popupOpenedAgainDuringItsFadeStaysAndOneClosedBeforeItsFirstLayoutGoes() {
        connectListener();
        postMessage(BRAVO);
        View popup = openPopup("Bravo");
        // The first close starts a fade; the row is tapped again before the looper runs, so the
        // popup must end up visible and showing the message.
        popup.performClick();
        homeRow("Bravo").findViewById(R.id.expand_button).performClick();
        TestDevice.settle();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(TestDevice.texts(popup).contains("Are you coming?"));

        popup.performClick();
        TestDevice.settle();
        // Opened and closed with no settle in between, so the close comes before the popup's first
        // layout and must still hide it.
        homeRow("Bravo").findViewById(R.id.expand_button).performClick();
        popup.performClick();
        TestDevice.settle();
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void swipingTheMessageInThePopupCancelsIt() {
        connectListener();
        StatusBarNotification sbn = postMessage(BRAVO);
        View popup = openPopup("Bravo");
        RecyclerView list = popup.findViewById(R.id.recycler_view);

        // Drags the first row of the popup's list across the whole list width.
        swipe(list, list.getChildAt(0));

        // The swipe itself cancels the notification. The system's removal callback is then
        // delivered by hand, and the row on home must drop the message.
        assertEquals(0, listener.getActiveNotifications().length);
        assertEquals(0, list.getAdapter().getItemCount());
        listener.onNotificationRemoved(sbn);
        TestDevice.settle();
        assertFalse(TestDevice.texts(homeRow("Bravo")).contains("Are you coming?"));
    }

    private static void swipe(RecyclerView list, View row) {
        // The touch y is the row's vertical centre in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Ten moves of a tenth of the width each, ten milliseconds apart. With a width of 480 the
        // x positions go 53, 101, ... up to 485, and the up event lands at 485 at 110 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    5 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP,
                5 + list.getWidth(), y, 0));
        TestDevice.settle();
    }

    @Test
    public void playingSessionShowsItsTitleAndNextReachesItsControls() {
        connectListener();
        // The session's side of the system link: records the transport commands it receives.
        List<String> commands = new ArrayList<>();
        // A proxy stands in for the session's end of the system link. It answers hashCode, equals
        // and toString itself so the proxy can be compared and kept in hash-based collections, and
        // it records the name of every other call.
        ISessionController link = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "player";
                        default: commands.add(method.getName()); return null;
                    }
                });
        // The token ties the media notification to the controller built on the same proxy.
        MediaSession.Token token = new MediaSession.Token(Process.myUid(), link);
        MediaController media = new MediaController(home, token);
        // The controller's package is Bravo's, so the session matches Bravo's notification.
        shadowOf(media).setPackageName(BRAVO);
        shadowOf(media).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Band").build());
        shadowOf(media).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        // Lists the controller among the active sessions that the session manager reports.
        shadowOf(home.getSystemService(MediaSessionManager.class)).addController(media);
        post(BRAVO, 9, new Notification.Builder(home, "media")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("Blue Song")
                .setStyle(new Notification.MediaStyle().setMediaSession(token)).build());

        View card = homeRow("Blue Song");
        assertTrue(TestDevice.texts(card).contains("The Band"));
        card.findViewById(R.id.action3).performClick();
        // The card's third control must have reached the session as a "next" call, the last one
        // recorded.
        assertEquals("next", commands.get(commands.size() - 1));

        // Without a content intent, a tap on the card opens the app.
        card.performClick();
        assertEquals(BRAVO, shadowOf(home.getApplication()).getNextStartedActivity().getPackage());

        // home is built again (Back from the search), then the player ends its session
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit();
        TestDevice.searchAndBack(controller);
        assertTrue(TestDevice.texts(homeRow("Blue Song")).contains("The Band"));
        // An empty list of active sessions means the player has gone, so the card must leave the
        // home list.
        listener.onActiveSessionsChanged(new ArrayList<>());
        TestDevice.settle();
        assertFalse(TestDevice.texts(home.findViewById(R.id.recycler_view)).contains("Blue Song"));
    }

    @Test
    public void accessCardOpensTheDialogThenTheListenerSettings() {
        // The listener is never connected in this test, so home shows the card that asks for
        // notification access.
        TestDevice.clickRow(home, home.getString(R.string.title_missing_notification_access));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        TestDevice.settle();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next.getAction());
    }
}
