/*
 * Drives a MotionLayout carousel whose referenced views cycle through three constraint states
 * (medium, right and left) and binds adapter items to them by their horizontal position. Attaching
 * to the window collects the referenced views and binds them. doCarouselAction then passes several
 * guards, moves activeItemIndex, picks the transition out of the current state and runs it to the
 * end. On completion, mUpdateRunnable restores visibility, rebinds the side views and reports the
 * new index, and only after a further delay is another action accepted. Every visibility change is
 * written through all constraint sets, so the scene does not override it.
 */
package com.tordanor.android.base_ui.custom_carousel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.motion.widget.MotionHelper
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tordanor.android.base_ui.R

open class BaseMotionCarousel<T : CarouselView> : MotionHelper {

    private val TAG = "Carousel"

    protected val DEBUG = false

    var mAdapter: Adapter? = null
        protected set
    /**
     * Views referenced by this helper, in the order of its referenced ids; refilled on every
     * attach to a MotionLayout parent.
     */
    protected val mList = ArrayList<T>()

    private var infiniteCarousel = false
    /**
     * Ids of the three rest states read from attributes; each stays 0 when its attribute is
     * absent, and then no current state matches it.
     */
    private var leftState = 0
    private var rightState = 0
    private var mediumtate = 0
    private var startIndex = 0
    protected var mMotionLayout: MotionLayout? = null

    private var previousActiveItemIndex = 0
    /**
     * Index of the adapter item bound to the oriented view; kept inside 0 until count - 1 by the
     * index helpers, wrapping only when infiniteCarousel is set.
     */
    var activeItemIndex = 0
        protected set
    /**
     * Stored by every doCarouselAction call that gets past the blocked check, even when the action
     * is then dropped.
     */
    var isRequestFocusNeed = false
        protected set
    /**
     * Cleared when an action starts and set again 300 ms after the completion runnable runs, so
     * actions are spaced out.
     */
    var isNextActionEnable = true
    /**
     * Starts true, so actions are ignored until the helper is attached; detaching sets it again.
     */
    private var isActionFullyBlocked = true

    private var mTargetIndex = -1
    private var mAnimateTargetDelay = 200

    /**
     * Start state id from the latest onTransitionChange callback.
     */
    var mLastStartId = -1
    /**
     * Posted after each completed transition. It makes every view visible again, rebinds the side
     * views, reports the new index, and then unblocks the next action after a delay.
     */
    var mUpdateRunnable: Runnable = Runnable {
        endAction()
        updateItems(false)
        mAdapter?.onNewItem(activeItemIndex)
        postDelayed({ isNextActionEnable = true }, 300)
    }

    /**
     * This constructor does not call init, so the state ids stay 0 and the flags keep their
     * defaults.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    fun getActiveView(): T? {
        return mList.firstOrNull { it.isOrientedView }
    }

    /**
     * Reads only the attributes that are actually set; unset ones keep their field defaults.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = attrs?.let {
            context.obtainStyledAttributes(
                it,
                R.styleable.CustomCarousel
            )
        }
        if (typedArray != null) {

            val count = typedArray.getIndexCount()
            for (i in 0 until count) {
                val attr = typedArray.getIndex(i)
                if (attr == R.styleable.CustomCarousel_leftState) {
                    leftState = typedArray.getResourceId(attr, 0)
                } else if (attr == R.styleable.CustomCarousel_rightState) {
                    rightState = typedArray.getResourceId(attr, 0)
                } else if (attr == R.styleable.CustomCarousel_mediumState) {
                    mediumtate = typedArray.getResourceId(attr, 0)
                } else if (attr == R.styleable.CustomCarousel_empty_view_behavior) {
                    emptyViewBehavior = typedArray.getInt(attr, emptyViewBehavior)
                } else if (attr == R.styleable.CustomCarousel_is_infinite_carousel) {
                    infiniteCarousel = typedArray.getBoolean(attr, infiniteCarousel)
                }
            }
            typedArray.recycle()
        }
    }

    fun setAdapter(adapter: Adapter?) {
        mAdapter = adapter
    }

    /**
     * 0 when no adapter is set.
     */
    fun getCount(): Int {
        return mAdapter?.count() ?: 0
    }

    fun getCurrentIndex(): Int {
        return activeItemIndex
    }

    /**
     * Clamps into range: with 5 items, 9 becomes 4 and -2 becomes 0; with 0 items, min gives -1
     * and max lifts it to 0.
     */
    open fun jumpToIndex(index: Int) {
        activeItemIndex = Math.max(0, Math.min(getCount() - 1, index))
        refresh()
    }

    /**
     * Shows every view, or applies emptyViewBehavior when the adapter has no items, rebuilds the
     * scene, then rebinds all views including the active one.
     */
    fun refresh() {
        for (v in mList) {
            if (mAdapter != null && mAdapter?.count() == 0) {
                updateViewVisibility(v as View, emptyViewBehavior)
            } else {
                updateViewVisibility(v as View, View.VISIBLE)
            }
        }
        mMotionLayout?.rebuildScene()
        updateItems(true)
    }

    override fun onDetachedFromWindow() {
        isActionFullyBlocked = true
        super.onDetachedFromWindow()
    }

    /**
     * Actions are dropped when blocked, when the adapter is empty or missing, when there is no
     * MotionLayout yet, while a transition is mid-way, or before the previous action is
     * re-enabled.
     */
    open fun doCarouselAction(action: CarouselAction, isRequestFocusNeed: Boolean) {
        if (isActionFullyBlocked) {
            return
        }
        this.isRequestFocusNeed = isRequestFocusNeed
        if ((mAdapter?.count() ?: 0) <= 0) {
            return
        }

        val motionLayout = mMotionLayout ?: return
        // Progress must be exactly 0 or 1, so an action is accepted only from rest.
        if (!(motionLayout.progress == 0f || motionLayout.progress == 1f)) {
            return
        }

        if (!isNextActionEnable) {
            return
        }
        // Cleared before the bound checks, so each early return below must set it back or the
        // carousel would stop responding.
        isNextActionEnable = false

        if (action is CarouselAction.NextAction) {
            if (!infiniteCarousel && activeItemIndex >= (mAdapter?.count() ?: 0) - 1) {
                isNextActionEnable = true
                return
            }
            setupNextTransition()
        } else if (action is CarouselAction.PreviousAction) {
            if (!infiniteCarousel && activeItemIndex <= 0) {
                isNextActionEnable = true
                return
            }
            setupPreviousTransition()
        }

        // A null duration is passed on as 0.
        mMotionLayout?.setTransitionDuration(action.duration ?: 0)
        mMotionLayout?.transitionToEnd()
    }

    /**
     * Moves the index back by one, then goes medium→left, left→right or right→medium. If the
     * current state is none of the three, the transition already set is kept.
     */
    protected open fun setupPreviousTransition() {
        setupActiveIndexBackward()

        val curentState = mMotionLayout?.currentState

        if (curentState != null && curentState == mediumtate) {
            mMotionLayout?.setTransition(mediumtate, leftState)
        } else if (curentState != null && curentState == leftState) {
            mMotionLayout?.setTransition(leftState, rightState)
        } else if (curentState != null && curentState == rightState) {
            mMotionLayout?.setTransition(rightState, mediumtate)
        }
        // Resets to the start of the chosen transition so that transitionToEnd plays it fully.
        mMotionLayout?.setProgress(0f)

        makeInvisibleAllRightViews()
    }

    /**
     * Mirror of the previous setup: medium→right, left→medium, right→left.
     */
    protected open fun setupNextTransition() {
        setupActiveIndexForward()

        val curentState = mMotionLayout?.currentState
        if (curentState != null && curentState == mediumtate) {
            mMotionLayout?.setTransition(mediumtate, rightState)
        } else if (curentState != null && curentState == leftState) {
            mMotionLayout?.setTransition(leftState, mediumtate)
        } else if (curentState != null && curentState == rightState) {
            mMotionLayout?.setTransition(rightState, leftState)
        }

        mMotionLayout?.setProgress(0f)

        makeInvisibleAllLeftViews()
    }

    /**
     * Hides views lying left of the layout's origin (x < 0) before a forward move.
     */
    private fun makeInvisibleAllLeftViews() {
        for (i in mList) {
            val x = i.getX()
            if (x < 0) {
                updateViewVisibility(i as View, View.INVISIBLE)
            }
        }
    }

    /**
     * Hides views at or past the layout's right edge before a backward move; the width counts as 0
     * without a MotionLayout.
     */
    private fun makeInvisibleAllRightViews() {
        for (i in mList) {
            val x = i.getX()
            if (x >= mMotionLayout?.width ?: 0) {
                updateViewVisibility(i as View, View.INVISIBLE)
            }
        }
    }

    override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
        if (DEBUG) {
            println("onTransitionChange from $startId to $endId progress $progress")
        }
        mLastStartId = startId
    }

    /**
     * Posted, not run inline, so the rebinding happens after MotionLayout finishes its completion
     * handling.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
        mMotionLayout?.post(mUpdateRunnable)
    }

    private fun endAction() {
        for (i in mList) {
            updateViewVisibility(i as View, View.VISIBLE)
        }
    }

    /**
     * Looks up each referenced id in the parent MotionLayout and casts it to T; when the parent is
     * not a MotionLayout, mList and mMotionLayout stay unchanged.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isActionFullyBlocked = false

        if (parent is MotionLayout) {
            val parent = parent as MotionLayout?
            mList.clear()
            for (i in 0 until mCount) {
                val id = mIds[i]
                val view = parent?.getViewById(id) as T
                mList.add(view)
            }
            mMotionLayout = parent
            updateItems(true)
        }
    }

    /**
     * Applies the visibility through every constraint set of the layout; returns true if at least
     * one set holds a constraint for the view, and false without a MotionLayout.
     */
    protected open fun updateViewVisibility(view: View, visibility: Int): Boolean {
        val motionLayout = mMotionLayout ?: return false
        val constraints = motionLayout.constraintSetIds ?: intArrayOf()
        var updated = false

        for (id in constraints) {
            updated = updated or updateViewVisibility(id, view, visibility)
        }
        return updated
    }

    /**
     * The view's visibility changes only when this set has a constraint for it.
     */
    private fun updateViewVisibility(constraintId: Int, view: View, visibility: Int): Boolean {
        val constraintSet = mMotionLayout?.getConstraintSet(constraintId) ?: return false
        val constraint = constraintSet.getConstraint(view.id) ?: return false
        // Let the view's own visibility take precedence over the constraint set
        constraint.propertySet.mVisibilityMode = ConstraintSet.VISIBILITY_MODE_IGNORE
        view.visibility = visibility
        return true
    }

    /**
     * Rebinds views relative to the oriented view: views further left get decreasing indexes,
     * views further right get increasing ones.
     */
    protected open fun updateItems(isNeedSetupVisibleViews: Boolean) {
        val adapter = mAdapter ?: return
        if (mMotionLayout == null) {
            return
        }
        if (adapter.count() == 0) {
            return
        }
        if (DEBUG) {
            println("Update items, index: $activeItemIndex")
        }

        val size = mList.size
        val activeView = mList?.firstOrNull { it.isOrientedView }
        // Sorted nearest first. With the active view at x=300, views at 0 and 150 become [150, 0],
        // so they get activeItemIndex-1 and activeItemIndex-2. Without an active view, 0f is the
        // reference.
        val leftViews = mList.filter { it.getX() < (activeView?.getX() ?: 0f) }.sortedByDescending {
            it.getX()
        }
        val rightViews = mList.filter { it.getX() > (activeView?.getX() ?: 0f) }.sortedBy { it.getX() }

        // After a transition (false), only the side views are rebound; the oriented view keeps its
        // item.
        if (isNeedSetupVisibleViews) {
            activeView?.let { setupView(it, activeItemIndex, isNeedSetupVisibleViews) }
        }

        leftViews.forEachIndexed { index, v -> setupView(v, activeItemIndex - index - 1, isNeedSetupVisibleViews) }
        rightViews.forEachIndexed { index, v -> setupView(v, activeItemIndex + index + 1, isNeedSetupVisibleViews) }
    }

    /**
     * Out-of-range indexes are shown only when the carousel is infinite and emptyViewBehavior is
     * INVISIBLE; otherwise they take emptyViewBehavior. They are still populated with a wrapped
     * index.
     */
    protected open fun setupView(view: T, index: Int, isNeedSetupVisibleViews: Boolean) {
        val adapter = mAdapter ?: return

        if (index < 0) {
            if (emptyViewBehavior != View.INVISIBLE || !infiniteCarousel) {
                updateViewVisibility(view as View, emptyViewBehavior)
            } else {
                updateViewVisibility(view as View, View.VISIBLE)
            }

            // Negative indexes wrap around to the end of the adapter
            if (index % adapter.count() == 0) {
                adapter.populate(view as View, 0)
            } else {
                adapter.populate(view as View, adapter.count() + index % adapter.count())
            }
        } else if (index >= adapter.count()) {

            // With 5 items, index 5 gives 0 and index 7 gives 7 % 5 = 2.
            val newIndex = when {
                index == adapter.count() -> 0
                index > adapter.count() -> index % adapter.count()
                else -> index
            }

            if (emptyViewBehavior != View.INVISIBLE || !infiniteCarousel) {
                updateViewVisibility(view as View, emptyViewBehavior)
            } else {
                updateViewVisibility(view as View, View.VISIBLE)
            }
            adapter.populate(view as View, newIndex)
        } else {
            updateViewVisibility(view as View, View.VISIBLE)
            adapter.populate(view as View, index)
        }
    }

    /**
     * Steps back by one. Infinite: 0 becomes count - 1 (3 with 4 items). Finite: clamped at 0.
     */
    protected open fun setupActiveIndexBackward() {
        previousActiveItemIndex = activeItemIndex
        activeItemIndex = previousActiveItemIndex - 1
        val adapter = mAdapter
        if (adapter != null) {
           if (infiniteCarousel) {
               if (activeItemIndex >= adapter.count()) {
                   activeItemIndex = 0
               }
               if (activeItemIndex < 0) {
                   activeItemIndex = adapter.count() - 1
               }
           } else {
               if (activeItemIndex >= adapter.count()) {
                   activeItemIndex = adapter.count() - 1
               }
               if (activeItemIndex < 0) {
                   activeItemIndex = 0
               }
           }
        }
    }

    /**
     * Steps forward by one. Infinite: the last index wraps to 0 (3 becomes 0 with 4 items).
     * Finite: stays at count - 1.
     */
    protected fun setupActiveIndexForward() {
        previousActiveItemIndex = activeItemIndex
        activeItemIndex = previousActiveItemIndex + 1
        val adapter = mAdapter
        if (adapter != null) {
            if (infiniteCarousel) {
                if (activeItemIndex >= adapter.count()) {
                    activeItemIndex = 0
                }
                if (activeItemIndex < 0) {
                    activeItemIndex = adapter.count() - 1
                }
            } else {
                if (activeItemIndex >= adapter.count()) {
                    activeItemIndex = adapter.count() - 1
                }
                if (activeItemIndex < 0) {
                    activeItemIndex = 0
                }
            }
        }
    }

    /**
     * Property initializers run before the bodies of the secondary constructors, so a value read
     * in init overrides this default.
     */
    private var emptyViewBehavior = View.INVISIBLE

    private var dampening = 0.9f
    private var velocityThreshold = 2.0f

    /**
     * Supplies items. populate binds one item to a view, and onNewItem receives the active index
     * after each completed transition.
     */
    interface Adapter {
        fun count(): Int
        fun populate(view: View, index: Int)
        fun onNewItem(index: Int)
    }
}
