/*
 * Runs the first-start flow on the home screen: it adds an intro view over a dark blue background
 * layer, fades in the logo and wordmark, and then slides up the terms panel. When the start button
 * is pressed, it either shows a progress bar fed by the boot controller's progress values or, once
 * boot is finished or skipped, runs the exit slide. The exit slide stacks three tinted background
 * layers and slides them and the intro view down one after another. It removes each view as its
 * slide ends and then opens section 9. The startRequested flag links the button to the finished
 * observer, so the exit can be started from either side.
 */
package dralalio.launcher.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ViewAnimator;
import dralalio.launcher.util.EmptyAnimationListener;
import dralalio.launcher.util.LauncherUtils;

import unnamed.BootController;
import unnamed.ColorUtils;

public class FirstStartScreen {

    private final HomeActivity activity;
    private final AppComponents launcher;
    private BootController bootController;
    /**
     * Root view that holds the colored layers; they are added at index 0 so they sit behind its
     * other children.
     */
    private final ViewGroup backgroundLayer;
    private final ViewGroup contentContainer;
    private final View firstStartView;
    private final View termsContainer;

    /**
     * Created during construction; whiteBackground and lightBlueBackground are only created when
     * the exit slide starts.
     */
    private View darkBlueBackground;
    private View whiteBackground;
    private View lightBlueBackground;

    private final ProgressBar progressBar;
    private final ImageView logoView;
    private TextView startButton;

    /**
     * progressBase and progressScale rescale boot progress so the bar starts from 0 when it
     * appears; startProgress sets both from the progress value at that moment.
     */
    private float progressBase = 0f;
    private float progressScale = 1f;
    private final AccelerateInterpolator interpolator = new AccelerateInterpolator();

    /**
     * Set by the first start press only; it also gates onReadyChanged, so a finished signal that
     * arrives before the click does nothing.
     */
    private boolean startRequested = false;

    public FirstStartScreen(AppComponents launcher, HomeActivity activity, BootController bootController) {
        this.launcher = launcher;
        this.bootController = bootController;
        this.activity = activity;

        this.backgroundLayer = activity.getRootView();
        this.contentContainer = activity.getRootViewInSystemWindows();

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        this.firstStartView = layoutInflater.inflate(R.layout.activity_first_start, contentContainer, false);

        this.logoView = (ImageView) firstStartView.findViewById(R.id.logo);
        this.progressBar = (ProgressBar) firstStartView.findViewById(R.id.progress_bar);
        this.termsContainer = firstStartView.findViewById(R.id.terms_container);

        // The dark blue layer uses the same layout as the two exit layers and differs from them
        // only by its tint.
        this.darkBlueBackground = layoutInflater.inflate(R.layout.first_start_background, backgroundLayer, false);
        LauncherUtils.tintBackground(ColorUtils.getColor(activity, R.color.niagara_dark_blue), darkBlueBackground);

        contentContainer.addView(firstStartView);

        ViewTreeObserver viewTreeObserver = firstStartView.getViewTreeObserver();

        // The listener removes itself on its first call, so the logo sequence runs once, after the
        // intro view has been laid out.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                firstStartView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateLogo();
            }
        });
        // Index 0 puts the layer behind whatever the root already holds.
        backgroundLayer.addView(this.darkBlueBackground, 0);


        // Both observers are bound to the activity's lifecycle; progress values are ignored until
        // the bar is shown, and a finished value acts only after the start button was pressed.
        bootController.progress.observe(activity, (Float value) -> onProgressChanged(value));
        bootController.finished.observe(activity, (Boolean ready) -> onReadyChanged(ready));
    }

    private void onProgressChanged(Float value) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            setProgress(value);
        }
    }

    private void onReadyChanged(Boolean ready) {
        if (LauncherUtils.isTrue(ready) && startRequested) {
            startBackgrounds();
        }
    }

    /**
     * Called when start is pressed before boot has finished. It hides the terms panel and maps the
     * remaining progress range onto 0 to 100: with a current value of 0.6, progressScale becomes 1
     * / 0.4 = 2.5.
     */
    private void startProgress() {
        slideTerms(false);

        Float status = bootController.progress.getValue();
        if (status != null) {
            progressBase = status;

            // A value of exactly 1 would divide by zero, so the scale then stays at 1.
            if (progressBase != 1f) {
                progressScale = 1f / (1f - progressBase);
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        // A null current value leaves the bar unchanged; later values arrive through
        // onProgressChanged now that the bar is visible.
        setProgress(bootController.progress.getValue());
    }

    private void startBackgrounds() {
        runBackgroundAnimations();
    }

    /**
     * Logo: a 2800 ms fade-in after a 2000 ms delay. Wordmark: a 4000 ms fade-in after 500 ms,
     * then a 1100 ms fade-out that ends with GONE. Each view is set VISIBLE only in
     * onAnimationStart, so it stays hidden during its delay. The buttons and terms links are wired
     * here too, right after the animations are started.
     */
    private void animateLogo() {
        final ImageView wordMarkView = (ImageView) firstStartView.findViewById(R.id.wordmark);
        ViewAnimator logo_animator = ViewAnimator.of(logoView);
        logo_animator.setDuration(2800).apply();

        logo_animator.setStartDelay(2000L);
        logo_animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                logoView.setVisibility(View.VISIBLE);
            }
        });
        logo_animator.fadeIn();

        ViewAnimator wordmark_animator = ViewAnimator.of(wordMarkView);
        wordmark_animator.setDuration(4000).apply();

        wordmark_animator.setStartDelay(500L);
        wordmark_animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                wordMarkView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewAnimator wordmarkFadeOut = ViewAnimator.of(wordMarkView);
                wordmarkFadeOut.setDuration(1100).apply();

                wordmarkFadeOut.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        wordMarkView.setVisibility(View.GONE);
                    }
                });
                wordmarkFadeOut.fadeOut();
                // The terms panel slides in at the same time as the wordmark fades out.
                slideTerms(true);
            }
        });
        wordmark_animator.fadeIn();

        startButton = (TextView) firstStartView.findViewById(R.id.button_positive);
        TextView negativeButton = (TextView) firstStartView.findViewById(R.id.button_negative);

        linkifyTerms((TextView) firstStartView.findViewById(R.id.text));

        startButton.setOnClickListener((View v) -> onStartClicked((View) v));
        negativeButton.setOnClickListener((View v) -> onNegativeClicked((View) v));
    }

    /**
     * Only the first press counts. If boot is skipped, the exit slide starts at once. Otherwise
     * analytics is enabled, and the flow either exits now, when boot has already finished, or
     * shows progress and waits for onReadyChanged.
     */
    private void onStartClicked(View v) {
        if (!startRequested) {
            startRequested = true;
            if (bootController.isSkipBoot()) {
                startBackgrounds();
            } else {
                launcher.analytics.setAnalyticsEnabled(true);
                if (LauncherUtils.isTrue(bootController.finished.getValue())) {
                    startBackgrounds();
                } else {
                    startProgress();
                }
            }
        }
    }

    private void onNegativeClicked(View v) {
        LauncherUtils.declineTerms(launcher);
    }

    /**
     * After the two addView calls at index 0, the stack from the bottom is white, then light blue,
     * then dark blue. The intro view and the dark blue layer start sliding at once, light blue 100
     * ms later and white 200 ms later, so the lower layers are uncovered in turn. Each view is
     * removed from its parent when its own slide ends.
     */
    private void runBackgroundAnimations() {
        LayoutInflater inflater = activity.getLayoutInflater();
        this.whiteBackground = inflater.inflate(R.layout.first_start_background, backgroundLayer, false);
        this.lightBlueBackground = inflater.inflate(R.layout.first_start_background, backgroundLayer, false);

        LauncherUtils.tintBackground(ColorUtils.getColor(activity, R.color.niagara_white), whiteBackground);
        LauncherUtils.tintBackground(ColorUtils.getColor(activity, R.color.niagara_light_blue), lightBlueBackground);

        backgroundLayer.addView(lightBlueBackground, 0);
        backgroundLayer.addView(whiteBackground, 0);

        Animation contentSlide = createSlideAnimation(0, true);
        Animation darkBlueSlide = createSlideAnimation(0, true);
        Animation lightBlueSlide = createSlideAnimation(100, true);
        Animation whiteSlide = createSlideAnimation(200, true);

        firstStartView.startAnimation(contentSlide);
        darkBlueBackground.startAnimation(darkBlueSlide);
        lightBlueBackground.startAnimation(lightBlueSlide);
        whiteBackground.startAnimation(whiteSlide);

        Animation.AnimationListener listener = new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                contentContainer.removeView(firstStartView);
            }
        };

        contentSlide.setAnimationListener(listener);

        listener = new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundLayer.removeView(darkBlueBackground);
            }
        };

        darkBlueSlide.setAnimationListener(listener);

        listener = new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundLayer.removeView(lightBlueBackground);
            }
        };

        lightBlueSlide.setAnimationListener(listener);

        listener = new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundLayer.removeView(whiteBackground);

                // The suggestions screen (type 9) opens on a later loop pass, after the last layer
                // has been removed.
                final Handler handler = new Handler();
                handler.post(() -> onSlideFinished());
            }

            private void onSlideFinished() {
                launcher.navigator.showSection(9, true);
            }
        };

        whiteSlide.setAnimationListener(listener);
    }

    /**
     * TranslateAnimation moves only the drawing and not the layout, so hiding also sets INVISIBLE
     * at the end; without that, the panel would reappear in place when the animation stops. The
     * travel distance is the panel's height plus the bottom inset.
     */
    private void slideTerms(final boolean show) {
        final int offset = termsContainer.getHeight() + launcher.screenMetrics.getBottomInset();
        // When showing, the panel moves from offset to 0; when hiding, it moves from 0 to offset.
        Animation animation = new TranslateAnimation(0f, 0f, show ? offset : 0f, show ? 0f : offset);
        animation.setDuration(1100);
        animation.setInterpolator(launcher.context, android.R.interpolator.linear_out_slow_in);

        Animation.AnimationListener listener = new EmptyAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    termsContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    termsContainer.setVisibility(View.INVISIBLE);
                }
            }
        };
        animation.setAnimationListener(listener);
        termsContainer.startAnimation(animation);
    }

    /**
     * With doPopup true, the view moves from its place down by the full height of the background
     * layer on an accelerating curve; with false, it moves from one height above down into place.
     * startOffset delays the start, in milliseconds.
     */
    private Animation createSlideAnimation(int startOffset, boolean doPopup) {
        int height = backgroundLayer.getHeight();
        Animation animation = new TranslateAnimation(0f, 0f, doPopup ? 0f : -height, doPopup ? height : 0f);
        animation.setInterpolator(activity, doPopup ? android.R.interpolator.fast_out_linear_in : android.R.interpolator.linear_out_slow_in);
        animation.setDuration(1500);
        animation.setStartOffset(startOffset);

        return animation;
    }

    /**
     * Builds the terms sentence from terms_text, filling in the positive button label and the
     * privacy policy and terms of service strings. It then makes the first occurrence of each link
     * text clickable. Each link sends its own value, 13 or 14, through the view model's event bus
     * and is drawn bold in light blue.
     */
    private void linkifyTerms(TextView textView) {
        final Context context = launcher.context;

        ClickableSpan privacyClickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                launcher.viewModel.eventBus.setIntValue(13);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ColorUtils.getColor(context, R.color.niagara_light_blue));
                textPaint.setFakeBoldText(true);
            }
        };

        ClickableSpan termsClickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                launcher.viewModel.eventBus.setIntValue(14);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ColorUtils.getColor(context, R.color.niagara_light_blue));
                textPaint.setFakeBoldText(true);
            }
        };

        String privacyText = context.getString(R.string.terms_privacy_policy);
        String termsText = context.getString(R.string.terms_terms_of_service);
        String fullText = context.getString(R.string.terms_text, context.getString(R.string.terms_positive), privacyText, termsText);

        // Both texts must occur in the formatted string; otherwise indexOf returns -1, and setSpan
        // rejects a negative start.
        int termsIndex = fullText.indexOf(termsText);
        int privacyIndex = fullText.indexOf(privacyText);
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);

        builder.setSpan(privacyClickable, privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(termsClickable, termsIndex, termsIndex + termsText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Maps a boot value into the range covered since the bar appeared, then squares it through the
     * default AccelerateInterpolator. With base 0.6 and scale 2.5, a value of 0.8 gives 0.5, and
     * 0.5 squared is 0.25, so the bar shows 25; a value of 1 gives 100.
     */
    private void setProgress(Float value) {
        if (value != null) {
            float percentage = (value - progressBase) * progressScale;
            int progress = Math.round(interpolator.getInterpolation(percentage) * 100f);

            // The animated setProgress overload exists only from Android N (API 24).
            if (LauncherUtils.ATLEAST_N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
        }
    }

}
