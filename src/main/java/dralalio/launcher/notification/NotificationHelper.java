/*
 * Static helpers that classify, order and read status-bar notifications, with no instance state;
 * the only shared state is the static sets. The category sets split notification category strings
 * into a system group and a personal group, and the importance set marks low-importance levels on
 * Oreo and above. isSortedBefore orders items by group key, summary state and sort key, then falls
 * back to isHigherRanked, which isHigherPriority also uses after its own summary check. The
 * getters pull actions, colors, pictures, icons and people out of a StatusBarNotification or its
 * extras, and several of them return null when nothing usable is found. dumpNotification writes a
 * text dump of one notification, its flags, its ranking and its extras.
 */
package dralalio.launcher.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.graphics.ColorUtils;

import dralalio.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationHelper
{
   /**
    * These values match the Notification.CATEGORY_* strings carried in notification.category,
    * including the short forms "err" and "sys".
    */
   private static final String CATEGORYC_CALL           = "call";
   private static final String CATEGORYC_EMAIL          = "email";
   private static final String CATEGORYC_ERROR          = "err";
   private static final String CATEGORYC_EVENT          = "event";
   private static final String CATEGORYC_PROMO          = "promo";
   private static final String CATEGORYC_PROGRESS       = "progress";
   private static final String CATEGORYC_REMINDER       = "reminder";
   private static final String CATEGORYC_SERVICE        = "service";
   private static final String CATEGORYC_SOCIAL         = "social";
   private static final String CATEGORYC_STATUS         = "status";
   private static final String CATEGORYC_SYSTEM         = "sys";

   /**
    * Category group for promotional, status, system, progress, error and service notifications;
    * membership is an exact, case-sensitive string match, so a null category or one listed in
    * neither set matches neither.
    */
   public static final Set<String> systemCategories = new HashSet<>(
      Arrays.asList(
         CATEGORYC_PROMO,
         CATEGORYC_STATUS,
         CATEGORYC_SYSTEM,
         CATEGORYC_PROGRESS,
         CATEGORYC_ERROR,
         CATEGORYC_SERVICE
      )
   );

   /**
    * Category group for email, call, social and event notifications; it is left mutable because
    * the static block below adds the reminder category to it.
    */
   public static final Set<String> personalCategories = new HashSet<>(
      Arrays.asList(
         CATEGORYC_EMAIL,
         CATEGORYC_CALL,
         CATEGORYC_SOCIAL,
         CATEGORYC_EVENT
      )
   );

   /**
    * This is null below Oreo, so every use must sit behind an atLeastOreo check, as
    * dumpNotification does.
    */
   public static final Set<Integer> lowImportanceLevels =
      (LauncherUtils.atLeastOreo) ?
         new HashSet<>(Arrays.asList(
            NotificationManager.IMPORTANCE_NONE,
            NotificationManager.IMPORTANCE_MIN,
            NotificationManager.IMPORTANCE_UNSPECIFIED
         )) :
         null;

   /**
    * This depends on personalCategories already being built, which Java's textual order of static
    * initializers guarantees here; the reminder category joins the set only on Marshmallow and
    * above, so on older versions it belongs to neither group.
    */
   static
   {
      if (LauncherUtils.isMarshmallowOrAbove)
         personalCategories.add(CATEGORYC_REMINDER);
   }

   /**
    * Class names of the notification styles.
    */
   public static final Set<String> styleClassNames = new HashSet<>(
      Arrays.asList(
         "android.app.Notification$Style",
         "android.app.Notification$MessagingStyle",
         "android.app.Notification$BigTextStyle",
         "android.app.Notification$InboxStyle",
         "android.app.Notification$BigPictureStyle"
      )
   );

   /*
    * Sort helpers
    */
   public static boolean isSortedBefore(NotificationItem2 item, NotificationItem2 other) {
      // True when item goes before other. Items with a group key go before items without one,
      // and group keys run in descending string order, so "b" comes before "a". Within a group,
      // group summaries come first, then sort keys ascending, then isHigherRanked. If both group keys
      // are null the result is false and nothing else is compared.
      final String first = item.getGroupKey();
      final String second = other.getGroupKey();

      if (first == null || second == null)
         return first != null;

      // This is plain lexicographic comparison of UTF-16 characters, so case matters: "B" (66) is
      // less than "a" (97), and in this descending order the key "a" goes before "B".
      final int compare = first.compareTo(second);
      if (compare != 0)
         return compare > 0;

      if (item.mIsGroupHeader && !other.mIsGroupHeader)
         return true;
      if (!item.mIsGroupHeader && other.mIsGroupHeader)
         return false;

      final String sortKey1 = item.getSortKey();
      final String sortKey2 = other.getSortKey();
      // Within the same group and summary state, an item with a sort key goes before one without.
      if (sortKey1 == null || sortKey2 == null) {
         return sortKey1 != null;
      }

      // This is ascending character order, not numeric order: "01" goes before "10", but "9" goes
      // after "10" because '9' is greater than '1'.
      final int sortKeyCompare = sortKey1.compareTo(sortKey2);
      if (sortKeyCompare != 0)
         return sortKeyCompare < 0;

      // When everything above ties, the result reduces to rank; if rank ties as well, both
      // isSortedBefore(a, b) and isSortedBefore(b, a) are false.
      return isHigherRanked(item, other);
   }

   /**
    * Group summaries always outrank other items; only when both or neither are summaries do
    * priority level, priority and post time decide.
    */
   public static boolean isHigherPriority(NotificationItem2 item, NotificationItem2 other) {
      if (item.mIsGroupHeader && !other.mIsGroupHeader)
         return true;
      if (!item.mIsGroupHeader && other.mIsGroupHeader)
         return false;

      return isHigherRanked(item, other);
   }

   /**
    * Each step uses a strict greater-than, so a full tie returns false both ways. Example: levels
    * 1 and 1 and priorities 0 and 0, with post times 2000 and 1000, give true; equal post times
    * would give false.
    */
   public static boolean isHigherRanked(NotificationItem2 item, NotificationItem2 other) {
      // Compare by priority level first, then by priority, then by post time.
      if (item.priorityLevel != other.priorityLevel)
         return item.priorityLevel > other.priorityLevel;

      if (item.priority != other.priority)
         return item.priority > other.priority;

      return item.getWhen() > other.getWhen();
   }

   /***************
    * Field getters
    ***************/
   public static Notification.Action[] getActions(StatusBarNotification nf) {
      // Check for wearable extension.
      Notification.Action[] wearActions = null;
      // The wearable extension bundle is checked first so that its actions take precedence over
      // the phone actions; LauncherUtils.ignoreWearableActions turns this check off.
      if (!LauncherUtils.ignoreWearableActions && nf.getNotification().extras.containsKey("android.wearable.EXTENSIONS")) {
         Notification.WearableExtender ex = new Notification.WearableExtender(nf.getNotification());
         final List<Notification.Action> actions = ex.getActions();
         // An empty wearable action list counts as no extension, which leaves wearActions null so
         // the notification's own actions are used.
         if (actions != null && actions.size() > 0) {
            wearActions = actions.toArray(new Notification.Action[0]);
         }
      }

      // The fallback is the notification's own actions field, which is null when the notification
      // carries no actions.
      return (wearActions != null) ?
         wearActions :
         nf.getNotification().actions;
   }

   /**
    * Example: a color of 0x80FF0000 (half-transparent red) over opaque white gives about
    * 0xFFFF7F7F, while any fully opaque color comes back unchanged.
    */
   public static int getTintedColor(StatusBarNotification notification, int tint) {
      // Notification.COLOR_DEFAULT is 0, meaning the app set no accent color, so the caller's tint
      // is used instead.
      final int color = notification.getNotification().color != Notification.COLOR_DEFAULT ? notification.getNotification().color : tint;

      // Blend the translucent notification color over white.
      return ColorUtils.compositeColors(color, Color.WHITE);
   }

   public static Drawable getPictureDrawable(Context context, Bundle extras) {
      Drawable drawable = null;
      if (extras.containsKey(Notification.EXTRA_PICTURE))
      {
         final Bitmap bmp = extras.getParcelable(Notification.EXTRA_PICTURE);
         // Returns null when the extras hold no big picture or the stored bitmap is null, so
         // callers must check the result.
         if (bmp != null)
            drawable = new BitmapDrawable(context.getResources(), bmp);
      }
      return drawable;
   }

   public static boolean isGroupSummary(android.app.Notification notification) {
      // A notification counts as a summary only with both a non-null group key and the summary
      // flag; a flagged notification without a group does not.
      return notification.getGroup() != null &&
             (notification.flags & android.app.Notification.FLAG_GROUP_SUMMARY) != 0;
   }

   /*
    * Appends a debug dump of the notification to the builder.
    */
   public static void dumpNotification(StatusBarNotification nf, StringBuilder sb, NotificationListener listener) {
      // A null notification, or a null inner notification, appends nothing at all, whereas null
      // extras still append a marker line.
      if (nf == null)
         return;
      android.app.Notification notification = nf.getNotification();
      if (notification == null)
         return;

      final Bundle extras = notification.extras;
      if (extras != null)
      {
         sb.append("--- ")
            .append(nf.getPackageName())
            .append(" - ");

         CharSequence title = extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
         if (title != null)
            sb.append(title)
               .append(" - ");

         CharSequence text = extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
         if (text != null)
            sb.append(text);

         sb.append("---\n");

         // Appends the notification's toString form, then one line for each set flag in the list
         // below; flags not listed are not reported.
         sb.append(notification).append('\n');

         // Flags
         final int flags = notification.flags;
         if ((flags & android.app.Notification.FLAG_SHOW_LIGHTS) != 0)
            sb.append("FLAG_SHOW_LIGHTS").append('\n');
         if ((flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0)
            sb.append("FLAG_ONGOING_EVENT").append('\n');
         if ((flags & android.app.Notification.FLAG_INSISTENT) != 0)
            sb.append("FLAG_INSISTENT").append('\n');
         if ((flags & android.app.Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            sb.append("FLAG_ONLY_ALERT_ONCE").append('\n');
         if ((flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0)
            sb.append("FLAG_AUTO_CANCEL").append('\n');
         if ((flags & android.app.Notification.FLAG_NO_CLEAR) != 0)
            sb.append("FLAG_NO_CLEAR").append('\n');
         if ((flags & android.app.Notification.FLAG_FOREGROUND_SERVICE) != 0)
            sb.append("FLAG_FOREGROUND_SERVICE").append('\n');
         if ((flags & android.app.Notification.FLAG_HIGH_PRIORITY) != 0)
            sb.append("FLAG_HIGH_PRIORITY").append('\n');
         if ((flags & android.app.Notification.FLAG_LOCAL_ONLY) != 0)
            sb.append("FLAG_LOCAL_ONLY").append('\n');
         if ((flags & android.app.Notification.FLAG_GROUP_SUMMARY) != 0)
            sb.append("FLAG_GROUP_SUMMARY").append('\n');

         // listener is dereferenced only inside this branch, so callers below Oreo may pass null;
         // on Oreo and above it must be non-null.
         if (LauncherUtils.atLeastOreo)
         {
            final NotificationListenerService.Ranking ranking = listener.getRanking(nf);
            // When there is no ranking for this notification, the whole Oreo and Pie section is
            // skipped, including importance.
            if (ranking != null)
            {
               sb.append("Oreo:\n");

               sb
               .append("[show_badge=")
               .append(ranking.canShowBadge())
               .append("]\n");

               sb
               .append("[matchesInterruptionFilter=")
               .append(ranking.matchesInterruptionFilter())
               .append("]\n");

               sb
               .append("[getImportanceExplanation=")
               .append(ranking.getImportanceExplanation())
               .append("]\n");

               int importance = listener.getImportance(nf.getKey());
               sb
               .append("[importance=")
               .append(importance)
               .append("]\n");

               // For example, IMPORTANCE_LOW reports false here, because only the none, min and
               // unspecified levels are in the set.
               sb
               .append("[has_low_importance=")
               .append(lowImportanceLevels.contains(importance))
               .append("]\n");

               // Pie
               if (LauncherUtils.isPieOrAbove)
               {
                  sb.append("Pie:\n");

                  int sentiment = ranking.getUserSentiment();
                  sb.append("[userSentiment=");
                  switch (sentiment)
                  {
                     case NotificationListenerService.Ranking.USER_SENTIMENT_NEGATIVE:
                        sb.append("USER_SENTIMENT_NEGATIVE");
                        break;
                     case NotificationListenerService.Ranking.USER_SENTIMENT_NEUTRAL:
                        sb.append("USER_SENTIMENT_NEUTRAL");
                        break;
                     case NotificationListenerService.Ranking.USER_SENTIMENT_POSITIVE:
                        sb.append("USER_SENTIMENT_POSITIVE");
                        break;
                     // Sentiment values outside the three named constants are printed as the raw
                     // integer.
                     default:
                        sb.append(sentiment);
                        break;
                  }
                  sb.append("]\n");
               }
            }
         }

         sb.append("General:\n");

         sb
         .append("[priority=")
         .append(notification.priority)
         .append("]\n");

         // Counterpart of the importance check for the priority field: only PRIORITY_MIN and
         // PRIORITY_LOW count as low.
         sb
         .append("[has_low_priority=")
         .append(notification.priority == Notification.PRIORITY_MIN || notification.priority == Notification.PRIORITY_LOW)
         .append("]\n");

         sb
         .append("[category=")
         .append(notification.category)
         .append("]\n");

         // The text was already printed in the header line; this repeats it as a labelled entry.
         if (text != null)
         {
            sb
            .append("[text=")
            .append(text)
            .append("]\n");
         }

         // Dumps every extras entry in its string form, including the title and text already shown
         // above; a null value prints as "null".
         Set<String> keys = extras.keySet();
         for (String key : keys) {
            Object value = extras.get(key);
            sb.append("[").append(key).append("=").append(value).append("]\n");
         }
      }
      else
      {
         // No newline is appended here; the two newlines appended below end every dump, which
         // keeps consecutive dumps in one builder apart.
         sb.append("extras == null");
      }
      sb.append("\n\n");
   }

   public static Drawable getIcon(StatusBarNotification nf, Context context, boolean large) {
      final android.app.Notification n = nf.getNotification();
      Drawable drawable = null;
      // Icon exists only from Marshmallow on, so on older versions the result is always null; it
      // is also null when the chosen small or large icon is absent.
      if (LauncherUtils.isMarshmallowOrAbove)
      {
         Icon icon = (large) ? n.getLargeIcon() : n.getSmallIcon();
         if (icon != null)
            drawable = icon.loadDrawable(context);
      }

      return drawable;
   }

    /**
     * Bundle's typed getters return null when the value under the key has a different type, so
     * each attempt below falls through until one matches the stored type. The first non-null match
     * wins, and null is returned only when none matches.
     */
    public static String[] getPeople(Bundle extras)
    {
       // Try getStringArray/ArrayList<String>
       final String[] stringArray = extras.getStringArray(Notification.EXTRA_PEOPLE);
       // A non-null empty array is returned as it is, not treated as missing.
       if (stringArray != null)
          return stringArray;

       final ArrayList<String> stringArrayList = extras.getStringArrayList(Notification.EXTRA_PEOPLE);
       if (stringArrayList != null)
          return stringArrayList.toArray(new String[0]);

       // Try getString
       final String string = extras.getString(Notification.EXTRA_PEOPLE);
       if (string != null)
          return new String[] {string};

       // Try getCharArray
       final char[] charArray = extras.getCharArray(Notification.EXTRA_PEOPLE);
       if (charArray != null)
          return new String[] {new String(charArray)};

       // Try getCharSequence
       final CharSequence charSequence = extras.getCharSequence(Notification.EXTRA_PEOPLE);
       if (charSequence != null)
          return new String[] {charSequence.toString()};

       // Try getCharSequenceArray
       final CharSequence[] charSequenceArray = extras.getCharSequenceArray(Notification.EXTRA_PEOPLE);
       if (charSequenceArray != null)
       {
          // Each CharSequence is converted with toString, so any styling spans are dropped.
          final int len = charSequenceArray.length;
          final String[] res = new String[len];
          for (int i = 0; i < len; ++i)
             res[i] = charSequenceArray[i].toString();
          return res;
       }

       // Try getCharSequenceArrayList
       final ArrayList<CharSequence> charSequenceArrayList = extras.getCharSequenceArrayList(Notification.EXTRA_PEOPLE);
       if (charSequenceArrayList != null)
       {
          final int len = charSequenceArrayList.size();
          final String[] res = new String[len];
          for (int i = 0; i < len; ++i)
             res[i] = charSequenceArrayList.get(i).toString();
          return res;
       }

       // Failed to parse the people infos.
       return null;
    }
}
