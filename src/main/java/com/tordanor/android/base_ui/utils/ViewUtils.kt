/*
 * Extension helpers for keyboard control, sibling lookup, focus search and fade animations on
 * views. Sibling and focus lookups read the view's position among the children of its parent and
 * cast that parent to ViewGroup. The fades either animate alpha directly or let a Fade transition
 * capture a visibility change made right after it begins.
 */
package com.tordanor.android.base_ui.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager

fun View.hideKeyBoard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so the view must be attached to a window.
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.showKeyBoard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * Returns the sibling right after this view in its parent's child order, or null when this view is
 * the last child.
 */
fun View.getNextView(): View? {
    val parent = this.parent as ViewGroup
    val index = parent.indexOfChild(this)
    val childs = parent.childCount
    var nextIndex = index + 1
    return if (childs > nextIndex)
        parent.getChildAt(nextIndex)
    else
        null
}

/**
 * Returns the sibling right before this view, or null when this view is the first child.
 */
fun View.getPreviousView(): View? {
    val parent = this.parent as ViewGroup
    val index = parent.indexOfChild(this)
    var nextIndex = index - 1
    return if (nextIndex >= 0)
        parent.getChildAt(nextIndex)
    else
        null
}

/**
 * Picks the sibling to focus when moving up or down, scanning in child order rather than by
 * on-screen distance. It first looks for a visible, focusable sibling in the same column (equal
 * left edge) and otherwise takes the nearest one in any column. Any direction other than up or
 * down returns null.
 */
fun View.getViewByDirection(direction: Int, isViewForScrolling: Boolean): View? {
    val parent = this.parent as ViewGroup
    val indexCurrent = parent.indexOfChild(this)
    var newFocusView: View? = null

    if (direction == View.FOCUS_UP) {
        var index = indexCurrent
        // Checks each index below the current one down to 0; from index 3 it checks 2, 1 and then
        // 0.
        while (index >= 1) {
            index--
            val child = parent.getChildAt(index)
            if (child.top < this.top && child.left == this.left && child.isFocusable && child.visibility == View.VISIBLE) {
                // When the match is at index 1, the view at index 0 is chosen if it is visible but
                // not focusable, so scrolling can bring that view into sight.
                if (index == 1 && isViewForScrolling) {
                    var previosView = child.getPreviousView()
                    newFocusView = if (previosView != null && !previosView.isFocusable && previosView.visibility == View.VISIBLE) {
                        previosView
                    } else {
                        child
                    }
                } else {
                    newFocusView = child
                }
                break
            }
        }
        // Fallback that drops the same-column condition and takes the nearest earlier sibling
        // lying above this view.
        if (newFocusView == null) {
            for (i in indexCurrent downTo 1) {
                val child = parent.getChildAt(i - 1)
                if (child.top < this.top && child.isFocusable && child.visibility == View.VISIBLE) {
                    newFocusView = child
                    break
                }
            }
        }
    } else if (direction == View.FOCUS_DOWN) {
        // Last valid index; the loops read i + 1, so they cover every sibling after this view.
        val childCount = parent.childCount - 1
        for (i in indexCurrent until childCount) {
            val child = parent.getChildAt(i + 1)
            if (child.bottom > this.bottom && child.left == this.left && child.isFocusable && child.visibility == View.VISIBLE) {
                newFocusView = child
                break
            }
        }
        if (newFocusView == null) {
            for (i in indexCurrent until childCount) {
                val child = parent.getChildAt(i + 1)
                if (child.bottom > this.bottom && child.isFocusable && child.visibility == View.VISIBLE) {
                    newFocusView = child
                    break
                }
            }
        }
    }

    return newFocusView
}

/**
 * Animates alpha from startAlpha to endAlpha, fading in over 500 ms by default.
 */
fun View.alphaAnimation(listener: Animator.AnimatorListener? = null, duration: Long = 500, startAlpha: Float = 0.0f, endAlpha: Float = 1.0f) {
    val anim = ValueAnimator.ofFloat(startAlpha, endAlpha)
    if (listener != null) {
        anim.addListener(listener)
    }
    anim.duration = duration
    anim.addUpdateListener { animation ->
        val value = animation.animatedValue
        this.alpha = value as Float
    }
    anim.start()
}

fun View.visibleAnimation(parent: ConstraintLayout, duration: Long = 500, purposeValue: Int = View.INVISIBLE) {
    val transition = Fade()
    transition.duration = duration
    transition.addTarget(this.id)
    // Captures the current state first, so the visibility change on the next line is animated as a
    // fade limited to this view's id.
    TransitionManager.beginDelayedTransition(parent, transition)
    this.visibility = purposeValue
}

/**
 * Sets the visibility of every listed view through a cloned ConstraintSet and applies it inside a
 * single Fade transition, so all of them fade together.
 */
fun ConstraintLayout.visibleAnimation(views: List<View>, duration: Long = 500, purposeValue: Int = View.INVISIBLE, listener: Transition.TransitionListener? = null) {
    val constraintSet = ConstraintSet()
    constraintSet.clone(this)

    val transition = Fade()
    transition.duration = duration

    for (view in views) {
        constraintSet.setVisibility(view.id, purposeValue)
    }

    if (listener != null)
        transition.addListener(listener)
    TransitionManager.beginDelayedTransition(this, transition)
    // Applied after beginDelayedTransition so the transition records both the old and the new
    // visibility.
    constraintSet.applyTo(this)
}

/**
 * Returns the absolute difference of the two values; the receiver view is not used.
 */
fun View.getDistance(start: Int, end: Int): Int {
    return Math.abs(start - end)
}
