/*
 * Moves a tab strip's indicator under the selected tab by re-anchoring it with a ConstraintSet. On
 * a selection change, position changes are disabled, the selected tab view is chosen (falling back
 * to the first tab), and a constraint update is posted that ties the indicator's start and end to
 * that tab's edges. The transition listener turns position changes off when a transition starts
 * and back on when it ends.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.custom_tabs

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.Transition

class StbOldTabLayout : CustomTabLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setupTabIndicatorPosition(selectedIndex: Int, oldSelectedIndex: Int, isWithAnimation: Boolean) {
        isChangingPositionEnable = false

        // Throws NullPointerException when no tab is selected and tabViews is null.
        val selectedTabView = selectedTabView ?: tabViews?.get(0)!!
        startedAnimation(
            selectedIndex,
            oldSelectedIndex,
            selectedTabView,
            previousSelectedTabView,
            oldestSelectedView,
        )
    }

    public override fun startedAnimation(selectedIndex: Int, oldSelectedIndex: Int, selectedTab: View, previousSelectedTab: View?, oldestSelectedTab: View?) {
        // The indicator's width is captured before its constraints are changed below.
        originalIndicatorWidth = tabIndicator?.width ?: 0
        // Posting defers the constraint change to the view's message queue, after the current
        // layout work. The cast throws ClassCastException unless this view is a ConstraintLayout.
        post {
            val set = ConstraintSet()
            set.clone(this as ConstraintLayout)
            // Connecting both START and END to the same sides of the selected tab aligns the
            // indicator with that tab; a missing indicator falls back to id 0.
            set.connect(tabIndicator?.id ?: 0, ConstraintSet.START, selectedTab.id, ConstraintSet.START)
            set.connect(tabIndicator?.id ?: 0, ConstraintSet.END, selectedTab.id, ConstraintSet.END)
            set.applyTo(this)
        }
    }

    /**
     * Within this class, only onTransitionEnd sets isChangingPositionEnable back to true after
     * setupTabIndicatorPosition clears it.
     */
    override val startedAnimationListener: Transition.TransitionListener = object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
            isChangingPositionEnable = false
        }

        override fun onTransitionEnd(transition: Transition) {
            isChangingPositionEnable = true
        }

        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
    }

}
