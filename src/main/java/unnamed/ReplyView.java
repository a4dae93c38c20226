/*
 * Drives the popup view that lists a session's notifications and, in reply mode, shows a text
 * field with a send button. setShown(true) attaches the session's panel as the list adapter with a
 * new swipe helper. It then waits for the dialog's layout pass to place the dialog and play a
 * reveal from the source view's centre. setShown(false) fades the root out and then releases the
 * adapter. updateReplyMode switches the reply field, keyboard and draft on and off. Back clicks, a
 * drag dismissal and a sent reply all close the session through the controller.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Notification;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ElasticDragDismissFrameLayout;
import dralalio.launcher.notification.NotificationItem2;
import dralalio.launcher.ui.MaxHeightLayout;
import dralalio.launcher.util.EmptyAnimationListener;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.LauncherUtils;

public class ReplyView implements ConfigListener {
    private final AppComponents core;

    private ItemTouchHelper.Callback touchCallback;
    private ItemTouchHelper touchHelper;

    /**
     * Enables send only while the field holds text; it is attached only in reply mode.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButton(s.length() != 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * True while the reveal runs. During that time a changed popup position is set at once instead
     * of being animated over the reveal.
     */
    private boolean animating = false;
    /**
     * Whether the dialog has been placed and revealed since the last hide; the first layout after
     * a show does the reveal only when this is false.
     */
    private boolean positioned;

    private final ReplyController controller;
    /**
     * The reply state last applied, so updateReplyMode acts only when the state changes.
     */
    private boolean replyMode;

    private final View root;
    private final TextView header;
    private final RecyclerView list;
    private final MaxHeightLayout dialog;
    private final View clearAllView;
    private final View replyGroup;
    private final View replyView;
    private final EditText editText;
    private final View sendButton;
    private final ElasticDragDismissFrameLayout dragLayout;
    private final ElasticDragDismissFrameLayout.DismissCallback dragListener;
    /**
     * Kept in a field so the same listener instance can be removed on hide.
     */
    private final View.OnLayoutChangeListener layoutListener;

    public ReplyView(AppComponents c, View parent) {
        core = c;
        // The controller is read from core, so core.replyController must be set before this view
        // is built.
        controller = core.replyController;

        root = parent.findViewById(R.id.notification_root_view);
        header = root.findViewById(R.id.header_text_view);
        list = root.findViewById(R.id.recycler_view);
        dialog = root.findViewById(R.id.dialog);

        core.screenMetrics.addListener(this, true);

        replyView = root.findViewById(R.id.reply_view);
        replyGroup = root.findViewById(R.id.reply_group);
        sendButton = root.findViewById(R.id.reply_send);

        editText = root.findViewById(R.id.reply_edit_text);
        // Send starts disabled until text is typed.
        updateSendButton(false);

        setupList(list);

        // Any click that reaches the root closes the session.
        root.setOnClickListener(this::onBackClick);

        dragLayout = root.findViewById(R.id.elastic_drag_layout);
        dragListener = new ElasticDragDismissFrameLayout.DismissCallback() {
            @Override
            public void onDragDismissed() {
                super.onDragDismissed();

                controller.closeSession();
                // The drag layout is reset after a dismissal so it can be dragged again the next
                // time the popup opens.
                dragLayout.setDismissed(false);
            }
        };
        dragLayout.addDismissCallback(dragListener);

        clearAllView = root.findViewById(R.id.clear_all_view);
        clearAllView.setOnClickListener(this::onClearAllClick);

        editText.setOnEditorActionListener(this::onEditorAction);
        sendButton.setOnClickListener(this::onSendClick);

        layoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> showAnimated(c, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    private void onBackClick(View v) {
        controller.closeSession();
    }

    private void onClearAllClick(View v) {
        ReplyController.ReplySession session = controller.getSession();
        if (session != null) {
            session.markRead();
        }
    }

    /**
     * Only the keyboard's Send action sends. Other actions return false, so their default handling
     * still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendReply(editText.getText());

            return true;
        }

        return false;
    }

    private void onSendClick(View view) {
        sendReply(editText.getText());
    }

    /**
     * Runs on each layout of the dialog while its listener is attached, and does nothing once
     * visible is false. popupY comes from the anchor's y relative to the root and from the dialog
     * height. For example, an anchor at screen y 900 with the root at y 100 passes 800. The first
     * layout places the dialog and reveals it over 300 ms. Later layouts move it only when the
     * position has changed.
     */
    private void showAnimated(AppComponents core, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Boolean shown = controller.getVisible().getValue();
        if (shown != null && shown) {
            root.setVisibility(View.VISIBLE);
            dialog.setVisibility(View.VISIBLE);

            ReplyController.ReplySession session = controller.getSession();
            // Without a session there is no anchor, so positioning stops once the views are
            // visible.
            if (session == null) {
                return;
            }

            int[] rootLocation = new int[2];
            root.getLocationOnScreen(rootLocation);

            int popupY = core.screenMetrics.getPopupY(session.position[1] - rootLocation[1], dialog.getHeight());
            if (!positioned) {
                dialog.setY(popupY);
                positioned = true;

                Animator a = LauncherUtils.createRevealAnimator(root, session.position[0] - rootLocation[0], session.position[1] - rootLocation[1]).setDuration(300L);

                a.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dialog.setVisibility(View.VISIBLE);
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        // If the session holds a reply action, the field gets focus once the
                        // reveal ends.
                        if (session.getPendingAction() != null) {
                            editText.requestFocus();
                        }
                    }
                });

                a.start();
            } else if (popupY != dialog.getY()) {
                if (animating) {
                    dialog.setY(popupY);
                } else {
                    // Outside the reveal, a new position is animated, and focus is requested again
                    // when the move ends.
                    dialog.animate().y(popupY).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (session.getPendingAction() != null) {
                                editText.requestFocus();
                            }
                        }
                    });
                }
            }
        }
    }

    public void setShown(boolean shown) {
        // The reply state is set first, so the reply field is right before the list is attached
        // and laid out.
        updateReplyMode(shown);

        if (shown) {
            ReplyController.ReplySession session = controller.getSession();
            // A show with no session closes it and reports the case instead of showing an empty
            // popup.
            if (session == null) {
                controller.closeSession();
                ErrorReporter.report(new RuntimeException("session == null"));
                return;
            }

            LaunchableItem item = session.item;

            // a fade still running from the last hide ends now, before this show sets the list up
            root.clearAnimation();
            root.setVisibility(View.VISIBLE);

            header.setText(item.label);

            list.requestLayout();
            // The dialog stays invisible until the layout listener has placed it, so it never
            // appears at a stale position.
            dialog.setVisibility(View.INVISIBLE);

            dialog.addOnLayoutChangeListener(layoutListener);

            // The session's panel is the adapter, so the list always shows the live session's
            // items.
            list.setAdapter(session.subPanel);

            // A new touch callback and helper are made for each showing and detached on hide, so
            // they never outlive the adapter they serve.
            // a second show (a reply begun in an open popup) first drops the helper of the first
            if (touchHelper != null) {
                touchHelper.attachToRecyclerView(null);
            }
            touchCallback = new ItemAdapter(core, 0, 0, session.subPanel);
            touchHelper = new ItemTouchHelper(touchCallback);
            touchHelper.attachToRecyclerView(list);
        } else {
            // The fade runs only if the dialog had been placed; otherwise the root is hidden at
            // once. The adapter and touch helper are released when the fade ends, or by the next
            // show. Resetting positioned makes the next show reveal again.
            if (positioned) {
                AlphaAnimation a = new AlphaAnimation(1F, 0F);
                a.setDuration(100L);
                root.startAnimation(a);
                a.setAnimationListener(new EmptyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        root.setVisibility(View.INVISIBLE);

                        if (touchHelper != null) {
                            touchHelper.attachToRecyclerView(null);
                        }
                        touchCallback = null;
                        touchHelper = null;
                        list.setAdapter(null);
                        list.getRecycledViewPool().clear();
                    }
                });
                a.start();
            } else {
                root.setVisibility(View.INVISIBLE);
            }

            positioned = false;
            // Removing the listener stops later layouts from moving or revealing a hidden dialog.
            dialog.removeOnLayoutChangeListener(layoutListener);
        }
    }

    public void setClearAllVisible(Boolean visible) {
        // A null value is treated as hidden.
        LauncherUtils.setVisible(clearAllView, visible != null && visible);
    }

    private void setupList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(core.context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onHeightChanged(HeightUtil size) {
        // The dialog's height cap is taken again from screen metrics whenever the height changes.
        dialog.setMaxHeight(core.screenMetrics.getPopupHeight());
        dialog.requestLayout();
    }

    /**
     * Reply mode is on only while the popup is shown and the session has a pending action; the
     * method acts only when that state changes. Entering tints the reply view with the
     * notification colour, opens the keyboard, uses the action title as the hint and restores the
     * draft. Leaving hides the keyboard, remembers the current text and detaches the watcher.
     */
    public void updateReplyMode(boolean visible) {
        boolean shouldReply = visible && controller.getSession() != null && controller.getSession().getPendingAction() != null;
        if (shouldReply != replyMode) {
            replyMode = shouldReply;

            LauncherUtils.setVisible(replyGroup, replyMode);

            if (replyMode) {
                ReplyController.ReplySession session = controller.getSession();
                if (session == null) {
                    return;
                }

                ReplyController.ReplyAction action = session.getPendingAction();
                if (action == null) {
                    return;
                }

                NotificationItem2 notification = action.notification;
                Notification.Action replyAction = action.action;

                LauncherUtils.tintBackground(notification.getIconTint(), replyView);

                InputMethodManager imm = (InputMethodManager) core.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }

                editText.setHint(replyAction.title);
                editText.requestFocus();
                // The watcher is attached before the text is set below, so a restored draft
                // enables send and an emptied field disables it.
                editText.addTextChangedListener(textWatcher);

                // A remembered draft is put back into the field, else the field is emptied; begin has
                // already dropped drafts that are ten minutes old or belong to another app.
                ReplyController.RememberedReply lastReply = controller.getLastReply();
                editText.setText(lastReply != null ? lastReply.text : "");
            } else {
                InputMethodManager imm = (InputMethodManager) core.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }

                // rememberText ignores empty text, so a field emptied after a send leaves no
                // draft.
                controller.rememberText(editText.getText());

                editText.removeTextChangedListener(textWatcher);
            }
        }
    }

    private void updateSendButton(boolean enable) {
        // A disabled button is shown at half opacity.
        sendButton.setAlpha(enable ? 1F : 0.5F);
        sendButton.setEnabled(enable);
    }

    /**
     * Null or empty text does nothing and the popup stays open, and so does text whose send
     * failed. Otherwise the field and the draft are cleared and the session closes, even if there
     * was no pending action to send.
     */
    public void sendReply(CharSequence text) {
        if (text != null && !text.toString().isEmpty()) {
            ReplyController.ReplySession session = controller.getSession();
            if (session != null) {
                ReplyController.ReplyAction action = session.getPendingAction();
                if (action != null && !action.sendReply(core, text)) {
                    return;
                }
            }

            // The field is emptied before the session closes, so the sent text is no longer there
            // to be remembered when reply mode ends.
            editText.setText("");

            core.replyController.clearLastReply();

            core.replyController.closeSession();
        }
    }

    /**
     * Stops height updates, closes any session and detaches the swipe helper. The list adapter is
     * left in place.
     */
    public void release() {
        core.screenMetrics.removeListener(this);
        core.replyController.closeSession();

        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
        }
        touchCallback = null;
        touchHelper = null;
    }
}
