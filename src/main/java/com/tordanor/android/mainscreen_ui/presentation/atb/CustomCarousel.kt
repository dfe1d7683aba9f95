/*
 * Drives a carousel that shows one item at a time and switches items by fading the active view out
 * and back in. A next, previous or jump request first moves the active index, then hands both
 * animation listeners to the active view and starts its fade-out. When the fade-out ends,
 * updateItems fills the single oriented view with the new index and hides the rest, and a delayed
 * runnable is posted on that view; the end of the fade-in posts another. The isNextActionEnable
 * flag is cleared when an action is accepted, so requests that arrive during a switch are dropped.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.tordanor.android.base_ui.custom_carousel.BaseMotionCarousel
import com.tordanor.android.base_ui.custom_carousel.CarouselAction
import com.tordanor.android.base_ui.custom_carousel.CarouselView

class CustomCarousel<T : CarouselView> : BaseMotionCarousel<T> {

    /**
     * Clearing the flag again at fade-out start also blocks new actions during a switch begun by
     * jumpToIndex, which does not clear the flag itself.
     */
    private val fadeOutAnimListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
            isNextActionEnable = false
        }

        // The content is swapped only here, after the old item has faded out, so the change
        // happens while the view is hidden.
        override fun onAnimationEnd(animation: Animator?) {
            updateItems(true)

            getActiveView()?.doAfterStartAnimation()

            // The runnable gets this carousel as weakSelf and runs 20 ms later on the active
            // view's message queue.
            getActiveView()?.let { activeView -> (activeView as View).postDelayed(FadeOutEndRunnable(weakSelf = this@CustomCarousel), 20) }
        }

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationRepeat(animation: Animator?) {}
    }

    private val fadeInAnimListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {}

        override fun onAnimationEnd(animation: Animator?) {
            // Same pattern as the fade-out end, but the runnable waits 50 ms.
            getActiveView()?.let { activeView -> (activeView as View).postDelayed(FadeInEndRunnable(weakSelf = this@CustomCarousel), 50) }
        }

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationRepeat(animation: Animator?) {}
    }


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun doCarouselAction(action: CarouselAction, isRequestFocusNeed: Boolean) {
        this.isRequestFocusNeed = isRequestFocusNeed
        // A request that arrives while the flag is false is ignored, not queued, although
        // isRequestFocusNeed has already been overwritten above.
        if (isNextActionEnable) {
            isNextActionEnable = false
            when (action) {
                is CarouselAction.NextAction -> {
                    setupNextTransition()
                }
                is CarouselAction.PreviousAction -> {
                    setupPreviousTransition()
                }
            }
            getActiveView()?.fadeOutAnimListener = fadeOutAnimListener
            getActiveView()?.fadeInAnimListener = fadeInAnimListener

            getActiveView()?.doFadeOut()
        }
    }

    override fun setupPreviousTransition() {
        setupActiveIndexBackward()
    }

    override fun setupNextTransition() {
        setupActiveIndexForward()
    }

    override fun jumpToIndex(index: Int) {
        // Indices at or past the adapter count are ignored; with no adapter the bound is 0, so
        // every non-negative index returns here. Unlike doCarouselAction, no transition is set up:
        // the index is assigned directly and isRequestFocusNeed is cleared.
        if (index >= mAdapter?.count() ?: 0) return

        isRequestFocusNeed = false
        activeItemIndex = index

        getActiveView()?.fadeOutAnimListener = fadeOutAnimListener
        getActiveView()?.fadeInAnimListener = fadeInAnimListener

        getActiveView()?.doFadeOut()
    }

    override fun updateItems(isNeedSetupVisibleViews: Boolean) {
        if (mAdapter == null) return
        if (mMotionLayout == null) return

        if (mAdapter?.count() == 0) return

        if (DEBUG) println("Update items, index: $activeItemIndex")

        // Only the first view flagged isOrientedView gets content; every other view in mList is
        // set GONE, and all of them are if none is flagged.
        val activeId: T? = mList.firstOrNull { it.isOrientedView }

        mList.forEach {
            val viewId = it.id
            if (activeId != null && viewId == activeId.id) {
                setupView(activeId, activeItemIndex, true)
            } else {
                updateViewVisibility(it as View, View.GONE)
            }
        }
    }

    override fun setupView(view: T, index: Int, isNeedSetupVisibleViews: Boolean) {
        mAdapter?.let {
            // Indices outside the adapter range are wrapped around to a valid position
            when {
                // With count 5, index -2 gives -2 % 5 = -2, so 5 + (-2) = 3, and index -5 leaves
                // remainder 0, so 0. Index 5 maps to 0 and index 7 to 7 % 5 = 2. Only the in-range
                // branch also makes the view VISIBLE.
                index < 0 -> {
                    if (index % it.count() == 0) {
                        it.populate(view as View, 0)
                    } else {
                        it.populate(view as View, it.count() + index % it.count())
                    }
                }
                index >= it.count() -> {
                    val safeIndex: Int = when {
                        index == it.count() -> 0
                        index > it.count() -> index % it.count()
                        else -> index
                    }
                    it.populate(view as View, safeIndex)
                }
                else -> {
                    updateViewVisibility(view as View, View.VISIBLE)
                    it.populate(view, index)
                }
            }
        }
    }
}
