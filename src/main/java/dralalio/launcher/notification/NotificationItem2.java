/*
 * Wraps one posted status bar notification so the launcher can rank it and draw it as a card. The
 * constructor reads the flags, template and extras, then settles a priority level that decides
 * whether the item is shown at all and how prominently. Views are filled in stages that must run
 * in order: initHeader loads the app info, time, subtext and tinted small icon, and initContent
 * (which refuses to run first) builds the titles, text and images. The bind methods then copy this
 * cached state into view holders. Items are equal when their notification keys are equal.
 */
package dralalio.launcher.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.BidiFormatter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.NotificationKey;

import java.util.List;
import java.util.Objects;

import unnamed.ColorUtils;
import unnamed.DropResolver;
import unnamed.ErrorReporter;
import unnamed.LaunchableItem;

public class NotificationItem2 {

    /**
     * Supplies the context, the home grid background check, the notification tracker used when
     * dismissing, and the reply controller used for inline replies.
     */
    private final AppComponents launcher;
    private final Context context;

    /**
     * Set by the constructor (0 from the two-argument one) and by setTimestamp; this class only
     * hands it back through getTimestamp.
     */
    private long timestamp;
    private StatusBarNotification statusBarNotification;
    /**
     * Built from the notification in the constructor; returned by getWrapper and printed by
     * toString.
     */
    private NotificationKey wrapper;
    private Notification notification;
    private Bundle extras;

    private String category;
    private ApplicationInfo appInfo;

    /**
     * Style class name from EXTRA_TEMPLATE; null means no style. It picks the branch in buildText
     * and feeds isKnownTemplate and checkMedia.
     */
    private String template;
    private CharSequence subText;

    /**
     * contentTitle is what the promoted body shows, while bigTitle heads the card; readTitles
     * fills both and buildText may replace them.
     */
    private CharSequence contentTitle;
    private CharSequence bigTitle;

    /**
     * shortText feeds the collapsed body in bindBody and expandedText the card text in
     * bindBigPicture; buildText creates both anew.
     */
    private SpannableStringBuilder shortText;
    private SpannableStringBuilder expandedText;

    private Drawable largeIcon;

    /**
     * Raw ranking importance or legacy priority recorded by computePriority; it keeps its initial
     * value when computePriority returns before reaching that step.
     */
    public int priority = -100;

    /**
     * Created only in initHeader, and only when the extras ask to show the time and the post time
     * is nonzero.
     */
    private TimeLabel timeLabel;

    public boolean mIsGroupHeader;
  /**
   * Cached result of checkMedia; mediaChecked records that it has been computed so isMedia checks
   * only once.
   */
  private boolean mediaStyle;
  private boolean mediaChecked;

  /**
   * Stays null for items the constructor rejects early, so every reader checks for null first.
   */
  public Notification.Action[] actions;
  public boolean dismissible;

  /**
   * One of the PRIORITY_ constants; callers compare it numerically, so their order matters.
   */
  public int priorityLevel;

  public boolean lightBackground;
  /**
   * headerBound and contentBound make initHeader and initContent run their work only once.
   */
  private boolean headerBound;
  private Drawable smallIcon;
  /**
   * Set by updateTint; bindActions and the accent view in bind use it.
   */
  private int tintColor;

  private boolean contentBound;
  private CharSequence appLabel;
  /**
   * When true, launchContent dismisses the item after sending its content intent.
   */
  private boolean autoCancel;
  private Drawable bigPicture;

    /**
     * Delegates with a timestamp of 0.
     */
    public NotificationItem2(StatusBarNotification notification, AppComponents launcher) {
        this(notification, launcher, 0);
    }

  public NotificationItem2(StatusBarNotification notification, AppComponents launcher, long timestamp) {

    this.launcher = launcher;
    this.context = launcher.context;

    // A notification without a Notification object or extras is marked PRIORITY_NONE and left
    // unbuilt, so isShown returns false and initHeader and initContent throw for it.
    if (notification.getNotification() == null || notification.getNotification().extras==null) {
      priorityLevel = PRIORITY_NONE;
      return;
    }
    statusBarNotification = notification;
    wrapper=NotificationKey.from(notification);

      this.timestamp = timestamp;
    this.notification = statusBarNotification.getNotification();
    extras = this.notification.extras;

    // Decided by NotificationHelper from the Notification; it keeps dismiss from also cancelling a
    // group summary for a summary item.
    mIsGroupHeader = NotificationHelper.isGroupSummary(this.notification);

    autoCancel = (this.notification.flags & android.app.Notification.FLAG_AUTO_CANCEL)!=0;
    // Ongoing notifications count as not dismissible, so dismiss(false) does nothing for them.
    dismissible =(this.notification.flags&Notification.FLAG_ONGOING_EVENT)==0;

    template = extras.getString(android.app.Notification.EXTRA_TEMPLATE);

    // computePriority reads dismissible, template, notification and statusBarNotification, so it
    // must run after the lines above have set them.
    priorityLevel = computePriority();

    // A silent item stays SILENT only when it looks like media; any other silent item is dropped
    // to NONE and never gets its actions loaded.
    if(priorityLevel == PRIORITY_SILENT && !isMedia()){
      priorityLevel = PRIORITY_NONE;
      return;
    }

    actions= NotificationHelper.getActions(notification);

  }

    /**
     * Computes checkMedia on the first call and returns the cached value afterwards.
     */
    public boolean isMedia() {
  if(!mediaChecked){
    mediaStyle=checkMedia();
    mediaChecked=true;
  }
  return mediaStyle;
  }
    private void onThemeChanged() {
  // lightBackground is set by updateTint, so equality with
  // hasDarkBackground() means the stored tint no longer matches the current background and must be
  // recomputed.
  if(lightBackground==launcher.homeGrid.hasDarkBackground()){
    updateTint();
  }
  }
    private void updateTint() {
  // lightBackground is the inverse of hasDarkBackground(): a light background gets the app's own icon
  // color, a dark one the fixed on_background_dark color.
  lightBackground=!launcher.homeGrid.hasDarkBackground();
  // On a light background the tint comes from getIconTint; on a dark one it is the
  // on_background_dark resource color.
  tintColor =lightBackground ?getIconTint():ColorUtils.getColor(context, R.color.on_background_dark);
  // Replaces smallIcon with the tinted result, so initHeader must load the icon before calling
  // this.
  smallIcon=LauncherUtils.tint(smallIcon, tintColor);
  }
    public int getIconTint() {
    // Passes the notification together with the notification_icon_default_color resource to
    // NotificationHelper.getTintedColor.
    return NotificationHelper.getTintedColor(statusBarNotification,ColorUtils.getColor(context, R.color.notification_icon_default_color));
  }

    public NotificationKey getWrapper() {
    return wrapper;
  }

    public boolean isDismissible() {
    return dismissible;
  }
  public boolean isHighPriority() {
    // True for PROMOTED, STACKED and STACKED_SUMMARY (levels 2 to 4); isPromoted uses the same
    // test.
    return priorityLevel>=PRIORITY_PROMOTED;
  }
    public boolean isShown() {
    // NONE is -1, so this is true for SILENT (0) and every level above it.
    return priorityLevel>PRIORITY_NONE;
  }

    public boolean isPromoted() {
    return priorityLevel>=PRIORITY_PROMOTED;
  }

    public boolean isPriorityNone() {
    return priorityLevel==PRIORITY_NONE;
  }
  private boolean isSummaryOnly() {
    return priorityLevel==PRIORITY_STACKED_SUMMARY;
  }
    public boolean isSilent() {
    return priorityLevel==PRIORITY_SILENT;
  }

    public int getTintColor() {
    return tintColor;
  }
    private boolean hasTimeLabel() {
    return timeLabel!=null;
  }


    public String getTimeText() {
    // Null when initHeader created no time label.
    return timeLabel!=null ?timeLabel.getText() :null;
  }
    public TimeLabel getTimeLabel() {
    return timeLabel;
  }

    public long getWhen() {
    return notification.when;
  }

    public String getSortKey() {
  return notification.getSortKey();
  }

    /**
     * Passing clear as true cancels even an ongoing item. Returns false when the item is not
     * dismissible and clear is false, when no listener instance exists, or when cancelling throws;
     * the exception is reported first.
     */
    public boolean dismiss(boolean clear) {
    if(dismissible||clear){
      NotificationListener listener=NotificationListener.getInstance();
      if(listener!=null){
        try {
          listener.cancelNotification(getKey());
          // also cancel the group summary of a grouped child
          if(!mIsGroupHeader&&getGroupKey()!=null){
            // The tracker looks up the summary item for this child; when one is found, its key is
            // cancelled through the same listener.
            NotificationItem2 summary=launcher.notificationTracker.findGroupSummary(this);
            if(summary!=null){
              listener.cancelNotification(summary.getKey());
            }
          }
          return true;
        } catch(Exception e){
          ErrorReporter.report(e);
          return false;
        }
      }
    }
    return false;
  }
    /**
     * Sends the content intent and returns whether LauncherUtils.send reported success. It returns
     * false when there is no intent. For auto-cancel items it then calls dismiss(true) so ongoing
     * ones are cancelled too, and it ignores the result of that call.
     */
    public boolean launchContent() {
    android.app.Notification notification=statusBarNotification.getNotification();
    if(notification.contentIntent!=null){
      boolean startedActivity=LauncherUtils.send(notification.contentIntent);
      if(autoCancel)
        dismiss(true);
      return startedActivity;
    }
    return false;
  }

     /**
      * An index at or past the end of actions, or a null actions array, returns false; the index
      * must not be negative.
      */
     public boolean performAction(int index, LaunchableItem item, View source) {
    boolean success=false;
    if(actions!=null&&actions.length>index){
      android.app.Notification.Action action=actions[index];
      // Actions with remote inputs and an intent go to the reply controller with the source view;
      // all others just send their PendingIntent.
      if(isInlineReply(action)){
        success=launcher.replyController.startReply(item, source, this,action);
      } else {
        success=LauncherUtils.send(action.actionIntent);
      }
      }
      return success;
  }

  /**
   * Only STACKED_SUMMARY items offer an inline action; it is the first action that passes
   * isInlineReply. For actions [Mark read, Reply] where only Reply has remote inputs, Reply is
   * returned.
   */
  public android.app.Notification.Action getInlineAction() {
    if(isSummaryOnly()&&actions!=null&&actions.length >=1){
      for(android.app.Notification.Action action : actions){
        if (isInlineReply(action)) {
          return action;
        }
      }
    }
    return null;
  }
  private boolean isInlineReply(android.app.Notification.Action action) {
    return action.getRemoteInputs()!=null&&action.actionIntent!=null;
  }
  /**
   * Any one of four signs counts as media: a media session in the extras, the transport category,
   * a MediaStyle template name, or the custom-view flag in the extras.
   */
  private boolean checkMedia() {
      return extras.getParcelable(android.app.Notification.EXTRA_MEDIA_SESSION)!=null||
        Objects.equals(notification.category,android.app.Notification.CATEGORY_TRANSPORT)||
        (template!=null&&(template.equals(android.app.Notification.MediaStyle.class.getName())||template.equals("android.app.Notification$MediaStyle")))
         || extras.getBoolean(android.app.Notification.EXTRA_CONTAINS_CUSTOM_VIEW, false);
  }

  /**
   * Runs once; later calls return at once. When loadIcons is false, appInfo and appLabel stay
   * null, so the header cannot fall back to the app label and initContent drops no titles.
   */
  public void initHeader(boolean loadIcons) {
    if(headerBound){
      return;
    }
    if(priorityLevel==PRIORITY_NONE){
      throw new RuntimeException("PRIORITY_NONE!");
    }
    if(loadIcons){
      // Prefers the android.appInfo extra and reads the rebuild key only when that one is absent.
      if(extras.containsKey("android.appInfo")){
        appInfo=extras.getParcelable("android.appInfo");
      } else {
        appInfo=extras.getParcelable ("android.rebuild.applicationInfo");
      }
      appLabel=loadAppLabel();
    }
    if(extras.containsKey("android.showWhen")&&extras.getBoolean("android.showWhen")&&
         notification.when!=0){
      timeLabel=new TimeLabel(context,notification.when);
    }

    CharSequence sequence=null;
    if(extras.containsKey(android.app.Notification.EXTRA_SUB_TEXT)){
      sequence=extras.getCharSequence(android.app.Notification.EXTRA_SUB_TEXT);
    }
    // An empty subtext leaves subText null, which hides the subtext view and its divider in
    // bindHeader.
    if(!TextUtils.isEmpty(sequence)){
      subText=sequence;
    }

    smallIcon=NotificationHelper.getIcon(statusBarNotification,context,false);
    // Must follow the icon load above; it also sets tintColor and lightBackground, which bind and
    // onThemeChanged rely on.
    updateTint();

    headerBound=true;
  }

  /**
   * Throws unless initHeader has already run, because the title dropping below needs appLabel.
   */
  public void initContent() {
    if(!headerBound){
      throw new RuntimeException("initContent before initHeader!");
    }
    if(priorityLevel==PRIORITY_NONE){
      throw new RuntimeException("PRIORITY_NONE!");
    }
    if(contentBound){
      return;
    }
    // Titles are read before the app-label check. buildText runs after it, so a MessagingStyle
    // conversation title that equals the app label still stays.
    readTitles();
    if(appLabel!=null){
      String appLabelText=appLabel.toString();
      // titles that only repeat the app label are dropped
      if(contentTitle!=null&&contentTitle.toString().equals(appLabelText)){
        contentTitle=null;
      }
      if(bigTitle!=null&&bigTitle.toString().equals(appLabelText)){
        bigTitle=null;
      }
    }
    this.buildText();
    // Only TextAppearanceSpans are removed; the bold and size spans that buildText adds are other
    // span types and stay.
    stripAppearanceSpans(shortText);
    stripAppearanceSpans(expandedText);
    largeIcon=NotificationHelper.getIcon(statusBarNotification,context,true);

    contentBound=true;
  }

  private void stripAppearanceSpans(SpannableStringBuilder sb){
    TextAppearanceSpan[] spans=sb.getSpans(0,sb.length(),TextAppearanceSpan.class);
    for(TextAppearanceSpan span : spans){
      sb.removeSpan(span);
    }
  }

  /**
   * For TITLE_BIG "Inbox (3)" and TITLE "Alice", bigTitle becomes "Inbox (3)" and contentTitle
   * "Alice". With no big title, both become "Alice". Empty values are ignored.
   */
  private void readTitles(){
    if(extras.containsKey(android.app.Notification.EXTRA_TITLE_BIG)){
      CharSequence contentTitle=extras.getCharSequence(android.app.Notification.EXTRA_TITLE_BIG);
      if(!TextUtils.isEmpty(contentTitle)){
        bigTitle=contentTitle;
      }
    }
    if(extras.containsKey(android.app.Notification.EXTRA_TITLE)){
      CharSequence contentTitle= extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
      if(!TextUtils.isEmpty(contentTitle)){
        if(TextUtils.isEmpty(bigTitle)){
          bigTitle=contentTitle;
        }
        this.contentTitle=contentTitle;
      }
    }
  }

  /**
   * Returns null when appInfo is missing or the package manager gives an empty label, so callers
   * can treat null as having no label.
   */
  private CharSequence loadAppLabel() {
    CharSequence result=null;
    PackageManager pm=this.context.getPackageManager();
    if(appInfo!=null){
      result=pm.getApplicationLabel(appInfo);
    }
    if(TextUtils.isEmpty(result)){
      result=null;
    }
    return result;
  }

    private MetricAffectingSpan boldStyleSpan(){
    return new StyleSpan(Typeface.BOLD);
  }
  /**
   * A half-size newline follows the full newline between items, giving a shorter blank gap between
   * lines in the expanded text.
   */
  private MetricAffectingSpan smallSizeSpan(){
    return new RelativeSizeSpan(0.5f);
  }

  /**
   * Branches are tried in order: MessagingStyle when supported, BigPicture, car conversation when
   * MessagingStyle is not supported, Inbox, BigText, then plain text. The first branch that
   * matches returns. The car branch falls through to the later checks when there is no usable
   * conversation.
   */
  private void buildText() {
    shortText=new SpannableStringBuilder();
    expandedText=new SpannableStringBuilder();

    // The template is compared with a literal class name string here, while the other styles use
    // getName().
    if (this.template != null && this.template.equals("android.app.Notification$MessagingStyle") && LauncherUtils.supportsMessagingStyle) {
      if (this.extras.containsKey(android.app.Notification.EXTRA_CONVERSATION_TITLE)){
        CharSequence title = this.extras.getCharSequence(android.app.Notification.EXTRA_CONVERSATION_TITLE);
        if (!TextUtils.isEmpty(title)){
          this.contentTitle = title;
          this.bigTitle = title;
        }
      }
      Parcelable[] parcelables = this.notification.extras.getParcelableArray(android.app.Notification.EXTRA_MESSAGES);
      if (parcelables != null) {
        CharSequence selfDisplayName = this.extras.getCharSequence(android.app.Notification.EXTRA_SELF_DISPLAY_NAME);
        List<MessageStyle> notificationMessages = MessageStyle.fromBundles(parcelables);
        if (notificationMessages != null) {
          int messageIndex = 0;
          for (MessageStyle messageStyle: notificationMessages) {
            // Only the final message gets true. With three messages, indexes 0 and 1 pass false
            // and index 2 passes true.
            this.appendMessage(messageStyle, selfDisplayName, this.bigTitle, messageIndex >= notificationMessages.size()-1);
            messageIndex++;
          }
        }
      }
      // MessagingStyle text never gets the summary appended.
      return;
    }
    if(template!=null&&template.equals(android.app.Notification.BigPictureStyle.class.getName())){
      bigPicture = NotificationHelper.getPictureDrawable(context,extras);

      // EXTRA_TITLE_BIG replaces bigTitle only when bigTitle is already set and the big title is
      // not empty.
      if(bigTitle!=null&&!TextUtils.isEmpty(extras.getCharSequence(android.app.Notification.EXTRA_TITLE_BIG))){
        this.bigTitle=extras.getCharSequence(android.app.Notification.EXTRA_TITLE_BIG);
      }

      CharSequence bigText=extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT);
      if(!TextUtils.isEmpty(bigText)){
        expandedText.append(bigText);
      }
      // Short text is built only for promoted or higher levels; lower levels leave it empty, and
      // bindBody shows it only for promoted items anyway.
      if(isHighPriority()&&extras.containsKey(android.app.Notification.EXTRA_TITLE)){
        CharSequence contentText=extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        if(!TextUtils.isEmpty(contentText)){
          shortText.append(contentText);
        }
      }

      this.appendSummary();
      return;
    }
    if(!LauncherUtils.supportsMessagingStyle&&extras.containsKey("android.car.EXTENSIONS")&&LauncherUtils.supportsCarExtender){

      Notification.CarExtender extender=new Notification.CarExtender(notification);
      Notification.CarExtender.UnreadConversation conversation=extender.getUnreadConversation();
      if(conversation!=null&&conversation.getParticipants()!=null&&conversation.getMessages()!=null){
        StringBuilder participants=new StringBuilder();
        int pIdx=0;
        // Names are joined with ", ", so ["Ann", "Bob"] becomes "Ann, Bob".
        for(String in: conversation.getParticipants()){
          participants.append(in);
          pIdx++;
          if(pIdx<conversation.getParticipants().length){
            participants.append(", ");
          }
        }

        String[] messages=conversation.getMessages();
        if(messages!=null){
          int idx=0;
          for(String text : messages){
            if(!TextUtils.isEmpty(text)){
              // idx also counts the empty messages that are skipped, so "last" means last by array
              // position. If the final entry is empty, the message before it keeps its trailing
              // newline.
              if(idx<messages.length-1){
                text=text + "\n";

              }
              expandedText.append(text);

              // Promoted items also get the message in shortText, with its full newline but
              // without the half-size gap.
              if(isPromoted()){
                shortText.append(text);
              }
              if(idx<messages.length-1) {
                expandedText.append("\n", smallSizeSpan(), 0);
              }
            }
            idx++;
          }
        }
        // The participant list replaces bigTitle only when it is not empty.
        if(!TextUtils.isEmpty(participants.toString())){
          bigTitle= participants;
        }
        this.appendSummary();
        return;
      }
    }
    // Null and empty lines are skipped, with the same separator scheme as the car messages.
    if(template!=null&&template.equals(android.app.Notification.InboxStyle.class.getName())){
      if(extras.containsKey(android.app.Notification.EXTRA_TEXT_LINES)) {
        CharSequence[] notificationLines=extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES);
        if(notificationLines!=null&&notificationLines.length!=0) {
          int idx=0;
          for(CharSequence message : notificationLines){
            if(message!=null){
              String text=message.toString();
              if(!TextUtils.isEmpty(message)){
                if(idx<notificationLines.length-1){
                  text=text + "\n";
                }
                expandedText.append(text);
                if(idx<notificationLines.length-1){
                  expandedText.append("\n",smallSizeSpan(),0);
                }
              }
            }
            idx++;
          }
        }
      }
      if(isHighPriority()&&extras.containsKey(android.app.Notification.EXTRA_TITLE)){
        CharSequence contentText=extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        if(!TextUtils.isEmpty(contentText)){
          shortText.append(contentText);
        }
      }
      this.appendSummary();
    }else if(template!=null&&template.equals(android.app.Notification.BigTextStyle.class.getName())){
      if(bigTitle!=null&&!TextUtils.isEmpty(extras.getCharSequence(android.app.Notification.EXTRA_TITLE_BIG))){
        this.bigTitle=extras.getCharSequence(android.app.Notification.EXTRA_TITLE_BIG);
      }
      CharSequence bigText=extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT);
      if(!TextUtils.isEmpty(bigText)){
        expandedText.append(bigText);
      }
      if(isHighPriority()&&extras.containsKey(android.app.Notification.EXTRA_TITLE)){
        CharSequence contentText=extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        if(!TextUtils.isEmpty(contentText)){
          shortText.append(contentText);
        }
      }
      this.appendSummary();
    }else{
      // Without a recognized style, EXTRA_TEXT goes into both texts unchanged.
      CharSequence contentText = extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
      if (!TextUtils.isEmpty(contentText)) {
        expandedText.append(contentText);
        shortText.append(contentText);
      }
    }
  }

  /**
   * Runs only when MessagingStyle is not supported. For expanded text "Line A" and summary "2
   * more", the result is "Line A", a newline, a half-size newline, then "2 more"; if the text is
   * empty, only the summary is added.
   */
  private void appendSummary() {
    if (!LauncherUtils.supportsMessagingStyle && extras.containsKey(android.app.Notification.EXTRA_SUMMARY_TEXT)) {
      CharSequence summary = extras.getCharSequence(android.app.Notification.EXTRA_SUMMARY_TEXT);
      if(!TextUtils.isEmpty(summary)) {
        if(!TextUtils.isEmpty(expandedText)){
          expandedText.append("\n").append("\n", smallSizeSpan(),0);
        }
        expandedText.append(summary);
      }
    }
  }
  /**
   * A message with no sender is labelled with the self display name. A sender that differs from
   * the conversation title is shown in bold. A sender equal to the title is left out. A tab
   * separates the sender from the text, and both are bidi-wrapped so mixed-direction text keeps
   * its order.
   */
  private void appendMessage(MessageStyle message, CharSequence defaultSender, CharSequence contentTitle, boolean lastMessage) {
    BidiFormatter bidiFormatter=BidiFormatter.getInstance();
    CharSequence text=message.getText();
    CharSequence sender = message.getSender();

    if(!TextUtils.isEmpty(text)){
      if(TextUtils.isEmpty(sender)){
        if(defaultSender==null) defaultSender = "";
        String unwrappedSender = defaultSender.toString();
        String wrappedSender = bidiFormatter.unicodeWrap(unwrappedSender);
        if(!TextUtils.isEmpty(wrappedSender)){
          this.expandedText
             .append(wrappedSender, boldStyleSpan(), 0)
             .append('\t');
          this.shortText.append(wrappedSender).append('\t');
        }
      }else if(TextUtils.isEmpty(contentTitle)||!sender.toString().equals(contentTitle.toString())){
        String unwrappedSender = sender.toString();
        String wrappedSender = bidiFormatter.unicodeWrap(unwrappedSender);
        boolean displaySender=!TextUtils.isEmpty(wrappedSender);
        // a sender made of a single blank character is not shown
        if(displaySender&&wrappedSender.length()==1){
          char c=wrappedSender.charAt(0);

          if(c=='\u200B'||Character.isWhitespace(c)){
            displaySender=false;
          }
        }
        if(displaySender){
          this.expandedText
             .append(wrappedSender,boldStyleSpan(),0)
             .append('\t');
          this.shortText.append(wrappedSender).append('\t');
        }
      }
      String wrappedText=bidiFormatter.unicodeWrap(text.toString());
      // Every message except the last ends with a newline in both texts; only expandedText also
      // gets the half-size gap.
      if(!lastMessage){
        wrappedText=wrappedText + "\n";
      }
      this.expandedText.append(wrappedText);
      this.shortText.append(wrappedText);
      if(!lastMessage){
        expandedText.append("\n",smallSizeSpan(),0);
      }
    }
  }

  /**
   * Ordered NONE < SILENT < SHOWN < PROMOTED < STACKED < STACKED_SUMMARY; isShown, isPromoted,
   * isHighPriority and bind compare against these values.
   */
  public static final int PRIORITY_NONE=-1;
  public static final int PRIORITY_SILENT=0;
  public static final int PRIORITY_SHOWN=1;
  private static final int PRIORITY_PROMOTED=2;
  private static final int PRIORITY_STACKED=3;
  private static final int PRIORITY_STACKED_SUMMARY=4;

  /**
   * A missing template counts as known, so plain notifications pass.
   */
  private boolean isKnownTemplate() {
  return template==null||NotificationHelper.styleClassNames.contains(template);
  }
  private static final String CATEGORY_MESSAGE="msg";

  /**
   * Walks a fixed ladder and returns at the first match. For example, a dismissible app
   * notification with no category and default importance reaches the null-category check and
   * becomes PROMOTED. With importance LOW and category "msg" it is also PROMOTED. A non-personal
   * category with exactly one person becomes STACKED_SUMMARY.
   */
  private int computePriority(){
    if("android".equals(statusBarNotification.getPackageName())){
      return PRIORITY_NONE;              // system notification
    }
    if (!isKnownTemplate()){
      return PRIORITY_SILENT;  // unsupported notification style
    }
    if(LauncherUtils.supportsRanking){
      NotificationListener service = NotificationListener.getInstance();
      if(service != null && service.shouldHideBadge(this.statusBarNotification)) return PRIORITY_SILENT;
    }
    category =notification.category;
    // && binds tighter than ||, so either a system category or an ongoing (not dismissible)
    // notification gives SHOWN.
    if(category!=null && NotificationHelper.systemCategories.contains(category) || !dismissible){
      return PRIORITY_SHOWN;
    }
    boolean minimized;
    if(LauncherUtils.supportsRanking){
      NotificationListener service = NotificationListener.getInstance();
      if(service != null) {
        // The listener reports the ranking importance for this key; whether it is low is looked up
        // in NotificationHelper.lowImportanceLevels.
        priority = service.getImportance(this.statusBarNotification.getKey());
        minimized = NotificationHelper.lowImportanceLevels.contains(priority);
      } else {
        // Without a listener, importance is recorded as unspecified and the item is not treated as
        // minimized.
        priority = NotificationManager.IMPORTANCE_UNSPECIFIED;
        minimized = false;
      }
    } else {
      minimized = notification.priority == Notification.PRIORITY_MIN;
      priority = notification.priority;
    }
    if(minimized){
      return PRIORITY_SHOWN;
    }

    // importance LOW with ranking, otherwise the legacy PRIORITY_LOW
    boolean lowPriority = priority == (LauncherUtils.supportsRanking ? NotificationManager.IMPORTANCE_LOW : Notification.PRIORITY_LOW);

    if(lowPriority){
      if(NotificationHelper.personalCategories.contains(category) || CATEGORY_MESSAGE.equals(category)) {
        return PRIORITY_PROMOTED;
      }
      return PRIORITY_SHOWN;
    }
    // Reached only by items that are not minimized and not low priority.
    if(category==null){
      return PRIORITY_PROMOTED;
    }
    if((LauncherUtils.supportsGroupConversation&&extras.getBoolean(
           android.app.Notification.EXTRA_IS_GROUP_CONVERSATION))
        ||NotificationHelper.personalCategories.contains(category)){
      return PRIORITY_STACKED;
    }
    // Exactly one person gives STACKED_SUMMARY; no people array, or any other count, gives
    // STACKED.
    String[] people =NotificationHelper.getPeople(extras);
    return people!=null&&people.length==1 ? PRIORITY_STACKED_SUMMARY :PRIORITY_STACKED;
  }
    public String getGroupKey() {
    return notification.getGroup();
  }
    public long getTimestamp() {
      return this.timestamp;
  }

    public void setTimestamp(long timestamp) {
    this.timestamp=timestamp;
  }
  /**
   * Compares keys only; matchesKeyAndTime also requires the same post time.
   */
  private boolean isSameKey(NotificationItem2 other) {
    return other != null && this.statusBarNotification.getKey()
       .equals(other.statusBarNotification.getKey());
  }
  public boolean matchesKey(StatusBarNotification sbn) {
      return sbn != null && this.statusBarNotification.getKey().equals(sbn.getKey());
  }
  public boolean matchesKeyAndTime(StatusBarNotification sbn) {
    return sbn != null && this.statusBarNotification.getPostTime() == sbn.getPostTime() && this.statusBarNotification
       .getKey().equals(sbn.getKey());
  }

    public String getKey() {
    return this.statusBarNotification.getKey();
  }

  /**
   * onThemeChanged runs first so tintColor matches the current background before the header,
   * actions and accent view use it. The accent view is shown only when ranking is supported and
   * the level is STACKED or higher.
   */
  public void bind(DropResolver.ContentViewHolder holder, boolean hasBody) {
    onThemeChanged();
    this.bindHeader(holder);
    this.bindBigPicture(holder);
    this.bindActions(holder, hasBody);
    boolean  tintedIcon=LauncherUtils.supportsRanking&&priorityLevel>=NotificationItem2.PRIORITY_STACKED;
    LauncherUtils.setVisible(holder.accentView,tintedIcon);
    if(tintedIcon){
      LauncherUtils.tintBackground(this.getTintColor(), holder.accentView);
    }
  }

  /**
   * The title shows bigTitle, or else the app label, and is hidden when neither exists. The small
   * icon is hidden whenever a large icon exists. Each divider follows its view.
   */
  private void bindHeader(DropResolver.ContentViewHolder holder) {
    boolean hasTime=hasTimeLabel();
    boolean hasSubtext=this.subText!=null;
    boolean hasTitle=this.bigTitle!=null;
    boolean hasTitleOrLabel=hasTitle||this.appLabel!=null;
    boolean hasLargeIcon=this.largeIcon!=null;
    boolean hasSmallIcon=this.smallIcon!=null&&!hasLargeIcon;
    LauncherUtils.setVisible(holder.titleView,hasTitleOrLabel);
    if(hasTitleOrLabel){
      holder.titleView.setText(hasTitle ?bigTitle :appLabel);
    }
    LauncherUtils.setVisible(holder.timeView,hasTime);
    LauncherUtils.setVisible(holder.timeDivider,hasTime);
    if(hasTime){
      holder.timeView.setText(getTimeText());
    }
    LauncherUtils.setVisible(holder.smallIconView,hasSmallIcon);
    if(hasSmallIcon){
      holder.smallIconView.setImageDrawable(smallIcon);
    }
    LauncherUtils.setVisible(holder.subTextView,hasSubtext);
    LauncherUtils.setVisible(holder.subTextDivider,hasSubtext);
    if(hasSubtext){
      holder.subTextView.setText(subText);
    }
  }

  /**
   * The body shows the time only for promoted items that have a label and a time label.
   */
  public void bindSubtext(LaunchableItem item, DropResolver.BodyViewHolder holder) {
    boolean hasTime=this.isPromoted()&&!TextUtils.isEmpty(item.label)&&hasTimeLabel();
    holder.timeView.setVisibility(hasTime ?View.VISIBLE :View.GONE);
    holder.timeDivider.setVisibility(hasTime ?View.VISIBLE :View.GONE);
    if(hasTime){
      holder.timeView.setText(this.getTimeText());
    }
  }

  /**
   * Promoted items show the label row, contentTitle and shortText. Other items show item.label as
   * the title and no short text. The title uses 14sp when short text is shown and 16sp otherwise.
   * Short text gets 4 lines for STACKED_SUMMARY and 2 for other levels.
   */
  public void bindBody(LaunchableItem item, DropResolver.BodyViewHolder holder, android.app.Notification.Action action) {
      boolean hasInferredTitle=this.isPromoted()&&!TextUtils.isEmpty(item.label);
    boolean hasAction=action!=null;
    boolean hasShortText=this.isPromoted()&&this.shortText!=null&&this.shortText.length()>0;
    boolean hasTitle=this.isPromoted()?this.contentTitle!=null&&this.contentTitle.length()>0 :!TextUtils.isEmpty(item.label);
    holder.contentTitleView.setTextSize(hasShortText ?14f :16f);
    bindSubtext(item,holder);
    holder.labelView.setText(item.label);
    LauncherUtils.setVisible(holder.labelContainer,hasInferredTitle);
    if(hasInferredTitle){
      holder.labelView.setText(item.label);
    }
    LauncherUtils.setVisible( holder.actionView,hasAction);
    if(hasAction){
      holder.actionView.setText(action.title);
    }
    holder.contentTitleView.setVisibility(hasTitle ?View.VISIBLE :View.GONE);
    if(hasTitle){
        holder.contentTitleView.setText(isPromoted() ?this.contentTitle :item.label);
    }
    LauncherUtils.setVisible( holder.textView,hasShortText);
    if(hasShortText){
      holder.textView.setText(this.shortText);
      int maxLines=this.isSummaryOnly()?4 :2;
      holder.textView.setMaxLines(maxLines);
    }
    }

  /**
   * The large icon view may be absent from the holder. The content title is always hidden here,
   * and the expanded text may use up to 100 lines.
   */
  private void bindBigPicture(DropResolver.ContentViewHolder holder) {
    boolean hasLargeIcon=this.largeIcon!=null;
    boolean hasPicture=this.bigPicture!=null;
    boolean hasText=!TextUtils.isEmpty(expandedText);

    if (holder.largeIconView != null) {
      LauncherUtils.setVisible(holder.largeIconView,hasLargeIcon);
      holder.largeIconView.setImageDrawable(largeIcon);
    }

    LauncherUtils.setVisible(holder.contentTitleView,false);
    LauncherUtils.setVisible(holder.textView,hasText);
    if(hasText){
      holder.textView.setText(expandedText);
      holder.textView.setMaxLines(100);
    }
    LauncherUtils.setVisible(holder.pictureView,hasPicture);
    if(hasPicture){
      holder.pictureView.setImageDrawable(bigPicture);
    }
  }

  /**
   * Shows at most the first three actions, and only when hasBody is true; with five actions, only
   * the first three appear. Slots without an action are hidden, and visible ones take tintColor.
   */
  private void bindActions(DropResolver.ContentViewHolder holder, boolean hasBody) {
    TextView one=holder.actionOne;
    TextView two=holder.actionTwo;
    TextView three=holder.actionThree;
    boolean oneVis=false;
    boolean twoVis=false;
    boolean threeVis=false;
    if(this.actions!=null&&hasBody&&this.actions.length>=1){
      oneVis=true;
      one.setText(this.actions[0].title);
      if(this.actions.length>=2){
        twoVis=true;
        two.setText(this.actions[1].title);
        if(this.actions.length>=3){
          threeVis=true;
          three.setText(this.actions[2].title);
        }
      }
    }
    if(oneVis) one.setTextColor(this.tintColor);
    if(twoVis) two.setTextColor(this.tintColor);
    if(threeVis) three.setTextColor(this.tintColor);
    one.setVisibility(oneVis ? View.VISIBLE:View.GONE);
    two.setVisibility(twoVis ? View.VISIBLE:View.GONE);
    three.setVisibility(threeVis ? View.VISIBLE:View.GONE);
  }

    public boolean matches(NotificationItem2 other){
    return this.isSameKey(other);
  }

    /**
     * True for the same reference, or for two non-null items with the same key and post time.
     */
    public static boolean sameNotification(NotificationItem2 a, NotificationItem2 b){
    return a==b||a!=null&&b!=null&&a.matchesNotification(b);
  }
  public boolean matchesNotification(NotificationItem2 other){
    return this.matchesKeyAndTime(other.statusBarNotification);
  }

    /**
     * Uses the key only, the same field equals compares; matchesNotification is the stricter test
     * that adds the post time.
     */
    @Override
    public int hashCode(){
    return Objects.hash(this.statusBarNotification.getKey());
  }
    @Override
    public boolean equals(Object that){
    return that instanceof NotificationItem2&&this.isSameKey((NotificationItem2) that);
  }

  @Override
  public String toString(){
    return "LauncherNotification{" +
       "packageUser: " +this.getWrapper() +"}";
  }

}
