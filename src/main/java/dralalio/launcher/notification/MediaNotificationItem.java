/*
 * Drives a home-screen media card from a MediaController. The constructor reads the current
 * metadata and playback state and then registers a callback. After that, each change refreshes the
 * cached artwork, title, subtitle and playing flag and asks the home screen to redraw the media
 * item. bind copies the cached fields into a media view holder, and animateIcon swaps the
 * play/pause control drawable when the playing flag differs from what was last rendered. Clicks
 * map to transport controls or launch the media app. unregister removes the callback, which stays
 * registered until it is called.
 */
package dralalio.launcher.notification;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;
import timber.log.Timber;

import unnamed.ColorUtils;
import unnamed.DropResolver;
import unnamed.ErrorReporter;
import unnamed.HomeItem;
import unnamed.TypedItem;

public final class MediaNotificationItem extends HomeItem implements TypedItem {

    /**
     * Taken once from the controller in the constructor and reused for every button press.
     */
    private final MediaController.TransportControls transportControls;
    private final MediaController controller;

    private Drawable artwork;
    private CharSequence title;
    private CharSequence subtitle;

    /**
     * Boxed so that null can mean no state is known, though the constructor sets it to true before
     * reading the first playback state.
     */
    private Boolean isPlaying;
    /**
     * The playing value last rendered by animateIcon, used to skip re-animating when nothing
     * changed.
     */
    private boolean wasPlaying;

    public MediaNotificationItem(AppComponents launcher, MediaController controller) {
        super(launcher, 6);
        this.controller = controller;
        this.transportControls = controller.getTransportControls();
        updateMetadata(controller.getMetadata());
        PlaybackState state = controller.getPlaybackState();
        // Defaults to playing, so a controller with no playback state is shown as playing. false
        // is passed for updateItem below so no redraw is requested during construction.
        isPlaying = true;
        if (state != null) {
            updatePlaybackState(state, false);
        }
        // Registered after every field is filled, so the first callback starts from initialised
        // state.
        controller.registerCallback(callback);
    }

    @Override
    public int getSpan() {
        NotificationItem2 item = launcher.notificationTracker.getPrimaryNotification();
        // Span 3 when a primary notification exists and is dismissible, otherwise 0.
        return item != null && item.isDismissible() ? 3 : 0;
    }

    @Override
    public void onAction(int action, int direction) {
        NotificationItem2 item = launcher.notificationTracker.getPrimaryNotification();
        // Dismissing the primary notification takes precedence. The inherited action runs only
        // when there is no primary notification or dismissing it fails.
        if (item == null || !item.dismiss(false)) {
            super.onAction(action, direction);
        }
    }

    public void unregister() {
        controller.unregisterCallback(callback);
    }

    private final MediaController.Callback callback = new MediaController.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            // Passes true so that a flip of the playing flag redraws the media item.
            updatePlaybackState(state, true);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            updateMetadata(metadata);
            // Metadata changes always redraw, while playback changes redraw only when the playing
            // flag actually flips.
            launcher.navigator.getHomeScreen().updateMediaItem();
            Timber.i("art: " + artwork + " title: " + title + " subtitle: " + subtitle);
        }
    };

    private void updateMetadata(MediaMetadata metadata) {
        // Null metadata clears all three fields, so artwork and text from an earlier track are not
        // kept.
        if (metadata == null) {
            artwork = null;
            title = null;
            subtitle = null;
            return;
        }
        Bitmap artworkBitmap;
        try {
            // Artwork is tried from display icon, then art, then album art, and the first non-null
            // bitmap wins.
            artworkBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);
            if (artworkBitmap == null) {
                artworkBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                if (artworkBitmap == null) {
                    artworkBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                }
            }
        } catch (OutOfMemoryError e) {
            artworkBitmap = null;
        }
        artwork = artworkBitmap == null ? null : new BitmapDrawable(context.getResources(), artworkBitmap);
        // The title prefers the display title and falls back to the plain title when that is
        // empty.
        title = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        }
        // The subtitle tries display subtitle, artist, album artist, album, author, writer and
        // composer in that order, stopping at the first non-empty value.
        subtitle = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE);
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
                if (TextUtils.isEmpty(subtitle)) {
                    subtitle = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
                    if (TextUtils.isEmpty(subtitle)) {
                        subtitle = metadata.getString(MediaMetadata.METADATA_KEY_AUTHOR);
                        if (TextUtils.isEmpty(subtitle)) {
                            subtitle = metadata.getString(MediaMetadata.METADATA_KEY_WRITER);
                            if (TextUtils.isEmpty(subtitle)) {
                                subtitle = metadata.getString(MediaMetadata.METADATA_KEY_COMPOSER);
                            }
                        }
                    }
                }
            }
        }
        // With no title, the subtitle moves up to the title line. For example, metadata holding
        // only an artist shows the artist as the title and no subtitle.
        if (TextUtils.isEmpty(title)) {
            title = subtitle;
            subtitle = null;
        }
    }

    private void updatePlayingState(boolean isPlaying, boolean updateItem) {
        // A null field or a different value counts as a change. For example, PLAYING then PAUSED
        // redraws twice, while PLAYING twice redraws once.
        if (this.isPlaying == null || this.isPlaying != isPlaying) {
            this.isPlaying = isPlaying;
            if (updateItem) {
                launcher.navigator.getHomeScreen().updateMediaItem();
            }
        }
    }


    private void updatePlaybackState(PlaybackState state, boolean updateItem) {
        int playbackState = state.getState();
        // While buffering, the previous playing state is kept.
        if (playbackState != PlaybackState.STATE_BUFFERING) {
            // Every state other than playing, including paused, stopped and error, counts as not
            // playing.
            updatePlayingState(playbackState == PlaybackState.STATE_PLAYING, updateItem);
        }
    }

    @Override
    public void bind(DropResolver.Holder holder) {
        super.bind(holder);
        DropResolver.MediaViewHolder mediaHolder = (DropResolver.MediaViewHolder) holder;
        // The subtitle and artwork views are hidden when their data is missing, and their content
        // is set only when they are shown.
        boolean hasSubtitle = !TextUtils.isEmpty(subtitle);
        boolean hasArt = artwork != null;
        LauncherUtils.setVisible(mediaHolder.subtitleView, hasSubtitle);
        LauncherUtils.setVisible(mediaHolder.artwork, hasArt);
        mediaHolder.titleView.setText(title);
        if (hasSubtitle) {
            mediaHolder.subtitleView.setText(subtitle);
        }
        if (hasArt) {
            mediaHolder.artwork.setImageDrawable(artwork);
        }
        // Called on every bind. animateIcon returns early when nothing has changed.
        animateIcon(mediaHolder);
    }

    public void animateIcon(DropResolver.MediaViewHolder holder) {
        // Index 1 of the holder's control views is the view whose drawable is swapped here.
        final ImageView controlView = holder.controlViews[1];
        // Returns early when no state is known, or when the rendered state already matches and the
        // view has a drawable. An empty view always gets a drawable set.
        if (isPlaying == null || (isPlaying == wasPlaying && controlView.getDrawable() != null)) {
            return;
        }
        AnimatedVectorDrawableCompat toStop;
        if (isPlaying != null && isPlaying) {
            toStop = holder.pauseIcon;
        } else {
            toStop = holder.playIcon;
        }
        // A still-running animation on the outgoing drawable is stopped before the swap.
        if (toStop != null && toStop.isRunning()) {
            toStop.stop();
        }

        AnimatedVectorDrawableCompat toStart;
        if (isPlaying) {
            toStart = holder.playIcon;
        } else {
            toStart = holder.pauseIcon;
        }
        if (toStart != null) {
            // On a view with no drawable yet, a drawable is set without starting any animation.
            // Only a later change swaps in the other drawable and animates it.
            if (controlView.getDrawable() == null) {
                controlView.setImageDrawable(toStop);
            } else {
                controlView.setImageDrawable(toStart);
                toStart.start();
            }
        }
        // Recorded even when no drawable was available, so the next bind compares against this
        // state.
        wasPlaying = isPlaying;
    }

    @Override
    public void onClick(DropResolver.Holder holder, View view) {
        switch (view.getId()) {
            case R.id.action1:
                // action1 and action3 swap their skip direction in right-to-left layouts.
                if (LauncherUtils.isRtl) {
                    transportControls.skipToNext();
                } else {
                    transportControls.skipToPrevious();
                }
                break;
            case R.id.action2:
                // A null or false playing flag sends play. Only a known playing state sends pause.
                if (isPlaying != null && isPlaying) {
                    transportControls.pause();
                } else {
                    transportControls.play();
                }
                break;
            case R.id.action3:
                if (LauncherUtils.isRtl) {
                    transportControls.skipToPrevious();
                } else {
                    transportControls.skipToNext();
                }
                break;
            default:
                NotificationItem2 item = launcher.notificationTracker.getPrimaryNotification();
                // Any other view opens the primary notification's content. When there is none, or
                // launching it fails, the media app's launcher activity is started instead.
                if (item == null || !item.launchContent()) {
                    Intent activityIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(controller.getPackageName())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    activityIntent.setSourceBounds(LauncherUtils.getSourceBounds(view));
                    try {
                        // A package with no launcher activity shows an error and is reported,
                        // rather than throwing out of the click.
                        ColorUtils.startActivity(context, activityIntent, LauncherUtils.getActivityOptions(view));
                    } catch (ActivityNotFoundException anfe) {
                        ErrorReporter.showActivityNotFound(context);
                        ErrorReporter.report(anfe);
                    }
                }
                break;
        }
    }

    @Override
    public int getInfoType() {
        // Fixed type pair (3, 0) reported through TypedItem for every media item.
        return 3;
    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public String toString() {
        return "MediaNotificationHSI";
    }
}
