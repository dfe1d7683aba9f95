/*
 * Tracks the vertical slide animation of the navigation menu for StbSingleActivity, keeping the
 * activity's animation flag and stored animator in step with it. When the animation ends, the menu
 * is hidden, outside listeners are told, the UI is rebuilt from the given frame model and the menu
 * is moved to newTranslationY.
 */
package com.tordanor.android.ui_stb.mainframe

import android.animation.Animator
import android.view.View
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel

internal class NavigationMenuAnimatorListener(private val activity: StbSingleActivity, private val mainFrame: MainFrameModel, private val newTranslationY: Float) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {
        activity.isNavigationAnimationExecuting = true
    }

    override fun onAnimationEnd(animation: Animator?) {
        activity.navMenu?.visibility = View.INVISIBLE

        activity.outSideEventManager?.onNavigationMenuIsHided()

        activity.rebuildStbActivityUI(mainFrame)

        activity.navMenu?.translationY = newTranslationY

        activity.isNavigationAnimationExecuting = false
        // The stored animator is cleared only if it is still this one, so a newer animation
        // started meanwhile keeps its reference.
        if (activity.yTranslationNavigationMenuExecutingAnimator == animation) {
            activity.yTranslationNavigationMenuExecutingAnimator = null
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        activity.isNavigationAnimationExecuting = false
        // The listener is detached so that any end notification following the cancel no longer
        // reaches it and the hide-and-rebuild path is skipped.
        animation?.removeListener(this)
        if (activity.yTranslationNavigationMenuExecutingAnimator == animation) {
            activity.yTranslationNavigationMenuExecutingAnimator = null
        }
    }

    override fun onAnimationStart(animation: Animator?) {
        activity.isNavigationAnimationExecuting = true
    }
}
