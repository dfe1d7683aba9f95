/*
 * Builds a row of tab views supplied by a TabAdapter, links them into a packed horizontal
 * ConstraintLayout chain, and moves an indicator view between tabs with two chained ConstraintSet
 * transitions. refreshTabs creates the tabs and the indicator, then selectTab or refreshTabs go
 * through setupTabIndicatorPosition to startedAnimation. startedAnimation stretches the indicator
 * from its current edge toward the target tab, and its listener later posts endingAnimation, which
 * shrinks the indicator back to wrap-content on the target and adjusts tab margins. The selected,
 * previous and oldest tab views and positions are shared state across these calls.
 * isChangingPositionEnable stays false from the start of a move until the second transition ends.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.custom_tabs

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getDistance

open class CustomTabLayout : ConstraintLayout {
    /**
     * Source of tab and indicator views; refreshTabs returns at once while this is null, so it
     * must be set first.
     */
    var tabAdapter: TabAdapter? = null
    protected var tabOrientation: Int = 1 // 1 horizontal; any other value uses the vertical setup
    /**
     * -1 means no cap; refreshTabs applies it only when it lies between 0 and itemCount inclusive.
     */
    protected var maxVisibleTabs: Int = -1
    protected var tabGravity: Int = 1
    protected var itemCount: Int = 0
    /**
     * Reads itemCount at construction, so it starts at 0 until refreshTabs overwrites it.
     */
    protected var tabCount: Int = itemCount
    protected var tabIndicator: View? = null
    protected var selectedTabIndicatorColor: Int = Color.BLACK
    protected var focusedTabIndicatorColor: Int = Color.WHITE
    protected var verticalOrientation: Int = 1 // 0 top; 1 center; 2 bottom

    /**
     * Start margin in pixels given to every tab after the first; when the attribute is present it
     * is read with a default of 0.
     */
    protected var defaultMargin: Int = 1

    protected var tabViews: MutableList<View>? = null

    protected var selectedTabView: View? = null
    /**
     * Together with oldestSelectedView, this holds the last two selections, whose margins
     * endingAnimation resets.
     */
    protected var previousSelectedTabView: View? = null
    protected var oldestSelectedView: View? = null
    protected var selectedPosition: Int = 0
    protected var previousSelectedPosition: Int = 0
    /**
     * False until the first endingAnimation runs; both transitions last 1 ms before that and 100
     * ms after, so the first placement effectively jumps.
     */
    private var isInitialPositionComplete: Boolean = false
    /**
     * Cleared when an indicator move starts and set back to true only by endingAnimationListener's
     * onTransitionEnd.
     */
    protected var isChangingPositionEnable: Boolean = true
    /**
     * Indicator width captured at the start of startedAnimation, before any stretching;
     * endingAnimation and noAnimation use it to offset the selected tab's margin.
     */
    protected var originalIndicatorWidth: Int = 0

    protected var animationView: View? = null

    /**
     * This constructor skips init, so every field keeps its declared default.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Walks only the attributes actually present via indexCount and getIndex, so absent ones keep
     * their field defaults; recycle returns the TypedArray and must come after the last read.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTabLayout)

            for (i in 0 until ta.indexCount) {
                val attr = ta.getIndex(i)
                if (attr == R.styleable.CustomTabLayout_tab_orientation) {
                    tabOrientation = ta.getInt(attr, 1)
                } else if (attr == R.styleable.CustomTabLayout_maxVisibleTabs) {
                    maxVisibleTabs = ta.getInt(attr, -1)
                } else if (attr == R.styleable.CustomTabLayout_tab_indicator_selected_color) {
                    selectedTabIndicatorColor = ta.getColor(attr, Color.BLACK)
                } else if (attr == R.styleable.CustomTabLayout_tab_indicator_focused_color) {
                    focusedTabIndicatorColor = ta.getColor(attr, Color.WHITE)
                } else if (attr == R.styleable.CustomTabLayout_tab_vertical_orientation) {
                    verticalOrientation = ta.getInt(attr, 1)
                } else if (attr == R.styleable.CustomTabLayout_tab_default_margin) {
                    defaultMargin = ta.getDimensionPixelSize(attr, 0)
                }
            }
            ta.recycle()
        }
    }

    /**
     * Returns isChangingPositionEnable, which is true when no indicator move is in progress.
     */
    fun setIsChangingPositionEnable(): Boolean {
        return isChangingPositionEnable
    }

    /**
     * Tab count example: itemCount 5 with maxVisibleTabs 3 gives 3 tabs; with maxVisibleTabs 7 or
     * -1 it gives 5. New tabs are added alongside existing children, and removeAllTabs clears the
     * earlier set.
     */
    open fun refreshTabs(itemCount: Int, selectedPosition: Int) {
        tabAdapter ?: return

        val configuredTabViews = mutableListOf<View>()
        this.itemCount = itemCount

        var tabCount = itemCount
        if (maxVisibleTabs in 0..itemCount) {
            tabCount = maxVisibleTabs
        }
        this.tabCount = tabCount

        for (i in 0 until tabCount) {
            val newTab = createTab(i)
            newTab?.let { tab ->
                setupPosition(tab)
                configuredTabViews.add(tab)
                addView(tab)
            }
        }
        // If the adapter returned null for every tab, no indicator is created.
        if (configuredTabViews.isEmpty()) return
        // An out-of-range selection falls back to the first tab; with 3 tabs, position 4 becomes
        // 0.
        val selectedPosition = if (selectedPosition > configuredTabViews.lastIndex) 0 else selectedPosition
        previousSelectedTabView = selectedTabView
        val selectedTab = configuredTabViews[selectedPosition]
        // The old selection is kept so the indicator move can compare old and new positions to
        // pick a direction.
        val tmpPreviousPosition = this.selectedPosition
        this.selectedPosition = selectedPosition
        // tabViews must be assigned before createTabIndicator, which looks up the selected tab in
        // it.
        this.tabViews = configuredTabViews
        // The chain is built before the indicator is added, so the indicator is not part of it.
        createHorizontalChain(configuredTabViews)
        selectedTabView = selectedTab

        createTabIndicator(selectedPosition, tmpPreviousPosition)?.let { tabIndicator -> addView(tabIndicator) }
        setupTabIndicatorPosition(selectedPosition, tmpPreviousPosition, false)
    }

    /**
     * Tinting applies only to an AppCompatImageView indicator; any other view type keeps its own
     * colors.
     */
    protected fun setTabIndicatorColor(tabIndicatorColor: Int) {
        if (tabIndicator is AppCompatImageView) {
            val resultAdd = tabIndicator as AppCompatImageView
            resultAdd.setColorFilter(tabIndicatorColor, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Sets the indicator's vertical constraints the same way tabs get them and pins its start to
     * the selected tab's start, giving the transitions a starting point.
     */
    private fun createTabIndicator(selectedPosition: Int, cachedPosition: Int): View? {
        val newTabIndicator = tabAdapter?.onNewTabIndicator(context)
        newTabIndicator?.id = View.generateViewId()
        tabIndicator = newTabIndicator
        setTabIndicatorColor(selectedTabIndicatorColor)

        val localLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        when (verticalOrientation) {
            0 -> localLayoutParams.topToTop = LayoutParams.PARENT_ID // top
            1 -> {
                localLayoutParams.topToTop = LayoutParams.PARENT_ID // center
                localLayoutParams.bottomToBottom = LayoutParams.PARENT_ID
            }
            2 -> localLayoutParams.bottomToBottom = LayoutParams.PARENT_ID // bottom
        }

        // selectedPosition has already been clamped in refreshTabs, so this index lies within
        // tabViews.
        val resultView = tabViews?.get(selectedPosition) ?: tabViews?.get(0)

        resultView?.let {
            localLayoutParams.startToStart = it.id
        }

        newTabIndicator?.layoutParams = localLayoutParams
        return newTabIndicator
    }

    private fun createTab(tabIndex: Int): View? {
        val newTab = tabAdapter?.onNewTab(context)
        // A generated id lets ConstraintSet calls refer to this tab.
        newTab?.id = View.generateViewId()
        return newTab
    }

    private fun setupPosition(view: View) {
        // tabOrientation 1 selects the horizontal setup; any other value takes the vertical path.
        val position = if (tabOrientation == 1) setupHorizontalPosition(view) else setupVerticalPosition(view)
        view.layoutParams = position
    }

    private fun setupHorizontalPosition(view: View): LayoutParams {
        val localLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        when (verticalOrientation) {
            0 -> localLayoutParams.topToTop = LayoutParams.PARENT_ID // top
            1 -> {
                localLayoutParams.topToTop = LayoutParams.PARENT_ID // center
                localLayoutParams.bottomToBottom = LayoutParams.PARENT_ID
            }
            2 -> localLayoutParams.bottomToBottom = LayoutParams.PARENT_ID // bottom
        }
        // Only the first tab gets a centered bias; each later tab is spaced by defaultMargin.
        if (childCount == 0) {
            localLayoutParams.horizontalBias = 0.5f
        } else {
            localLayoutParams.marginStart = defaultMargin
        }
        return localLayoutParams
    }

    private fun setupVerticalPosition(view: View): LayoutParams {
        throw Exception()
    }

    /**
     * Clones the current constraints, then chains every tab id between the parent's left and right
     * edges in packed style with no weights, so the group sits together in the middle.
     */
    private fun createHorizontalChain(configuredTabViews: MutableList<View>) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        val chainViews: MutableList<View> = mutableListOf()
        for (v in configuredTabViews) {
            chainViews.add(v)
        }
        var leftToLeftView: Int = ConstraintSet.PARENT_ID
        var rightToRightView: Int = ConstraintSet.PARENT_ID
        val chainViewIds = mutableListOf<Int>()

        for (view in chainViews) {
            chainViewIds.add(view.id)
        }

        constraintSet.createHorizontalChain(leftToLeftView, ConstraintSet.LEFT, rightToRightView, ConstraintSet.RIGHT, chainViewIds.toIntArray(), null, ConstraintSet.CHAIN_PACKED)
        constraintSet.applyTo(this)
    }

    /**
     * Does nothing until tabs exist. itemIndex is used directly to index tabViews. Each call
     * shifts the history: oldest takes previous, and previous takes the current selection.
     */
    open fun selectTab(itemIndex: Int, withAnimation: Boolean) {
        if (itemCount != 0 && this.tabViews?.isNotEmpty() == true) {
            val newSelectedPosition = itemIndex
            val tmpCachedPosition = this.selectedPosition
            val selectedTab = tabViews!![itemIndex]
            oldestSelectedView = previousSelectedTabView
            previousSelectedPosition = tmpCachedPosition
            previousSelectedTabView = selectedTabView

            selectedTabView = selectedTab
            this.selectedPosition = newSelectedPosition

            setupTabIndicatorPosition(newSelectedPosition, tmpCachedPosition, withAnimation)
        }
    }

    /**
     * Both values of withAnimation lead to startedAnimation, falling back to the first tab when no
     * tab is selected.
     */
    protected open fun setupTabIndicatorPosition(newSelectedPosition: Int, cachedPosition: Int, withAnimation: Boolean) {
        if (withAnimation) {
            isChangingPositionEnable = false
            startedAnimation(newSelectedPosition, cachedPosition, selectedTabView
                    ?: tabViews?.get(0)!!, previousSelectedTabView, oldestSelectedView)
        } else {
            isChangingPositionEnable = false
            startedAnimation(newSelectedPosition, cachedPosition, selectedTabView
                    ?: tabViews?.get(0)!!, previousSelectedTabView, oldestSelectedView)
        }
    }

    /**
     * Swaps the indicator tint between the focused and selected colors; only an AppCompatImageView
     * indicator is affected.
     */
    open fun setupTabFocusState(isFocused: Boolean) {
        tabIndicator?.let {
            if (it is AppCompatImageView) {
                it.setColorFilter(if (isFocused) focusedTabIndicatorColor else selectedTabIndicatorColor, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    protected open val startedAnimationListener: Transition.TransitionListener = object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {

        }

        // endingAnimation reads the fields 10 ms later rather than capturing them now, so a
        // selectTab call in between changes what the second phase uses.
        override fun onTransitionEnd(transition: Transition) {
            postDelayed({
                val currentTabView = selectedTabView ?: tabViews?.getOrNull(0) ?: return@postDelayed
                endingAnimation(selectedPosition, previousSelectedPosition, currentTabView, previousSelectedTabView, oldestSelectedView)
            }, 10)
        }

        override fun onTransitionCancel(transition: Transition) {
        }

        override fun onTransitionPause(transition: Transition) {
        }

        override fun onTransitionResume(transition: Transition) {
        }
    }

    protected open val endingAnimationListener: Transition.TransitionListener = object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
        }

        override fun onTransitionEnd(transition: Transition) {
            // Ends the move started in setupTabIndicatorPosition.
            isChangingPositionEnable = true
        }

        override fun onTransitionCancel(transition: Transition) {
        }

        override fun onTransitionPause(transition: Transition) {
        }

        override fun onTransitionResume(transition: Transition) {
        }
    }

    /**
     * First phase of a move. The indicator's current layout params reflect the last applied
     * constraints, so comparing them with the previous tab's id shows whether it is still anchored
     * there.
     */
    open fun startedAnimation(newSelectedPosition: Int, cachedPosition: Int, selectedTabView: View, previousSelectedTabView: View?, oldestSelectedView: View?) {
        this.originalIndicatorWidth = tabIndicator?.width ?: 0

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        if (newSelectedPosition < cachedPosition) {//right to left
            // If the indicator's start is still on the previous tab, its width is set from
            // getDistance of its right edge and the target's x; otherwise it gets width 0, which
            // ConstraintSet treats as match-constraint.
            if ((tabIndicator?.layoutParams as? LayoutParams)?.startToStart == previousSelectedTabView?.id) {
                val distanceWidth = getDistance((tabIndicator?.x
                        ?: 0f).toInt().plus(originalIndicatorWidth), selectedTabView.x.toInt())
                constraintSet.constrainWidth(tabIndicator?.id
                        ?: 0, distanceWidth)
            } else {
                constraintSet.constrainWidth(tabIndicator?.id ?: 0, 0)
            }
            // 6 is ConstraintSet.START, so the indicator's start jumps to the target tab and the
            // width change stretches it leftward.
            constraintSet.connect(tabIndicator?.id ?: 0, 6, selectedTabView.id, 6)
        } else {//left to right
            // Mirror of the leftward case: the end edge is compared and the width is measured from
            // the indicator's x to the target's right edge.
            if ((tabIndicator?.layoutParams as? LayoutParams)?.endToEnd == previousSelectedTabView?.id) {
                val distanceWidth = getDistance(tabIndicator?.x?.toInt()
                        ?: originalIndicatorWidth, (selectedTabView.x + selectedTabView.width).toInt())
                constraintSet.constrainWidth(tabIndicator?.id ?: 0, distanceWidth)
            } else {
                constraintSet.constrainWidth(tabIndicator?.id ?: 0, 0)
            }
            // 7 is ConstraintSet.END.
            constraintSet.connect(tabIndicator?.id ?: 0, 7, selectedTabView.id, 7)
        }

        val autoTransition = AutoTransition()
        autoTransition.addListener(startedAnimationListener)
        autoTransition.duration = if (isInitialPositionComplete) 100L else 1L
        autoTransition.interpolator = LinearInterpolator()
        // beginDelayedTransition must run before applyTo so the transition records the layout
        // before the change.
        TransitionManager.beginDelayedTransition(this, autoTransition)
        constraintSet.applyTo(this)
    }

    /**
     * Second phase: releases the far edge of the indicator and restores wrap-content width, so it
     * shrinks onto the target from the side connected in startedAnimation. The target's margin is
     * stb_24px_dp plus originalIndicatorWidth minus the tab width; if that dimension is D px, the
     * indicator is 120 and the tab is 100, the margin is D + 20, and a wider tab makes the term
     * negative.
     */
    internal fun endingAnimation(newSelectedPosition: Int, cachedPosition: Int, selectedTabView: View, previousSelectedTabView: View?, oldestSelectedView: View?) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        oldestSelectedView?.let {
            constraintSet.setMargin(it.id, 6, resources.getDimensionPixelSize(R.dimen.stb_24px_dp))
        }

        if (newSelectedPosition < cachedPosition) {//right to left
            constraintSet.clear(tabIndicator?.id ?: 0, 7)
            // Wrap from last tab to first. newSelectedPosition 0 being less than cachedPosition,
            // which equals lastIndex, implies at least two tabs, so tabViews[1] exists.
            if (newSelectedPosition == 0 && this.tabViews != null && (cachedPosition == this.tabViews!!.lastIndex)) {
                previousSelectedTabView?.let {
                    constraintSet.setMargin(it.id, 6, resources.getDimensionPixelSize(R.dimen.stb_24px_dp))
                }
                constraintSet.setMargin(this.tabViews!![1].id, 6, resources.getDimensionPixelSize(R.dimen.zero_dimen))
            } else {
                if (previousSelectedTabView != null) {
                    constraintSet.setMargin(previousSelectedTabView.id, 6, resources.getDimensionPixelSize(R.dimen.zero_dimen))
                    constraintSet.setMargin(previousSelectedTabView.id, 7, resources.getDimensionPixelSize(R.dimen.zero_dimen))
                }
            }
            constraintSet.setMargin(selectedTabView.id, 7, resources.getDimensionPixelSize(R.dimen.stb_24px_dp) + (originalIndicatorWidth - selectedTabView.width))
        } else {//left to right
            // Wrap from first tab to last; lastIndex > 0 guarantees tabViews[1] exists.
            if (this.tabViews != null && this.tabViews!!.lastIndex > 0 && newSelectedPosition == this.tabViews!!.lastIndex && cachedPosition == 0) {
                constraintSet.setMargin(this.tabViews!![1].id, 6, resources.getDimensionPixelSize(R.dimen.stb_24px_dp))
            }
            if (previousSelectedTabView != null) {
                constraintSet.setMargin(previousSelectedTabView.id, 6, resources.getDimensionPixelSize(R.dimen.stb_24px_dp))
                constraintSet.setMargin(previousSelectedTabView.id, 7, resources.getDimensionPixelSize(R.dimen.zero_dimen))
            }
            constraintSet.setMargin(selectedTabView.id, 6, resources.getDimensionPixelSize(R.dimen.stb_24px_dp) + (originalIndicatorWidth - selectedTabView.width))
            constraintSet.clear(tabIndicator?.id ?: 0, 6)
        }

        constraintSet.constrainWidth(tabIndicator?.id ?: 0, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        val autoTransition = AutoTransition()
        autoTransition.addListener(endingAnimationListener)
        autoTransition.duration = if (isInitialPositionComplete) 100L else 1L
        autoTransition.interpolator = LinearInterpolator()
        TransitionManager.beginDelayedTransition(this, autoTransition)
        // Set before applyTo, so every later move uses 100 ms transitions.
        isInitialPositionComplete = true
        constraintSet.applyTo(this)
    }

    /**
     * Places the indicator in its final state in one step without a transition, posted to run
     * after pending layout. No listener is attached, so isChangingPositionEnable is left
     * unchanged.
     */
    open fun noAnimation(newSelectedPosition: Int, cachedPosition: Int, selectedTabView: View, previousSelectedTabView: View?, oldestSelectedView: View?) {
        this.post {
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)

            constraintSet.constrainWidth(tabIndicator?.id ?: 0, ConstraintLayout.LayoutParams.WRAP_CONTENT)

            oldestSelectedView?.let {
                constraintSet.setMargin(it.id, 6, resources.getDimensionPixelSize(R.dimen.stb_24px_dp))
            }

            previousSelectedTabView?.let {
                constraintSet.setMargin(it.id, 6, resources.getDimensionPixelSize(R.dimen.stb_24px_dp))
            }

            constraintSet.setMargin(selectedTabView.id, 6, resources.getDimensionPixelSize(R.dimen.stb_24px_dp) + (originalIndicatorWidth - selectedTabView.width))
            constraintSet.connect(tabIndicator?.id ?: 0, 7, selectedTabView.id, 7)
            constraintSet.clear(tabIndicator?.id ?: 0, 6)

            constraintSet.applyTo(this)
        }
    }

    /**
     * Drops the tab and indicator references, resets both positions and removes every child,
     * including the indicator.
     */
    fun removeAllTabs() {
        tabViews = null
        selectedTabView = null
        previousSelectedTabView = null
        tabIndicator = null
        previousSelectedPosition = 0
        selectedPosition = 0
        removeAllViews()
    }

    /**
     * onNewTab is called once per visible tab and onNewTabIndicator once per refreshTabs call;
     * either may return null.
     */
    interface TabAdapter {
        fun onNewTab(context: Context): View?
        fun onNewTabIndicator(context: Context): View?
        fun onNewPosition()
    }
}
