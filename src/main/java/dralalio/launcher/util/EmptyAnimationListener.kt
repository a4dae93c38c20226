/*
 * Animation listener whose callbacks all do nothing, so subclasses override only the ones they
 * need.
 */
package dralalio.launcher.util

import android.view.animation.Animation

abstract class EmptyAnimationListener : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}
}
