/*
 * Shows up to sixteen page dots and a numbered marker that a ConstraintSet pins to the selected
 * page's dot. refreshPagesCount maps pages to dots in pageMap and selects page 0. selectPage then
 * moves the marker and swaps which dot is hidden under it. Up or down keys on the focused marker
 * step the page and report it to indicatorEventListener. showPageIndicator slides the view in, and
 * planHide arms a delayed runnable that either slides it out or, while it holds focus, hands
 * hiding to the listener.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.tv_ui.R

class PageIndicator(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(
        context,
        null,
        0
    )

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    /**
     * onSelectedPage receives the zero-based page chosen by key navigation. onHideEvent fires when
     * the hide timer expires while this view holds focus.
     */
    interface OnIndicatorEventListener {
        fun onSelectedPage(page: Int)
        fun onHideEvent()
    }

    /**
     * This is the delay before hiding, counted from the last show or paging key; postDelayed reads
     * it as milliseconds.
     */
    private val HIDE_INDICATOR_PERIOD = 2 * DateFormatUtils.ONE_SECOND

    var root: ConstraintLayout
    var selectedIndicator: AppCompatTextView? = null
    var indicatorEventListener: OnIndicatorEventListener? = null

    var selectedPage = 0
        private set

    var pageIndicatorList: ArrayList<PageIndicatorItem> = arrayListOf()
    /**
     * Maps each page number to its dot. Several pages share one dot when there are more pages than
     * dots, and key navigation uses the map's size as the page count.
     */
    private var pageMap: HashMap<Int, PageIndicatorItem> = hashMapOf()

    private val onItemKeyListener = OnKeyListener { _, keyCode, event ->
        if (event.action == KeyEvent.ACTION_UP) return@OnKeyListener true
        var pageToSelect = selectedPage
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            planHide()
            pageToSelect--
            if (pageToSelect >= 0) {
                // The selection is posted so it runs after the current key dispatch has finished.
                post {
                    selectPage(pageToSelect)
                    funPageNumberSelected.invoke(pageToSelect)
                    selectedPage = pageToSelect
                }
                return@OnKeyListener true
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            planHide()
            pageToSelect++
            if (pageToSelect < pageMap.keys.size) {
                post {
                    selectPage(pageToSelect)
                    funPageNumberSelected.invoke(pageToSelect)
                    selectedPage = pageToSelect
                }
                return@OnKeyListener true
            }
        }
        // At the first or last page, or for any other key, returning false lets the event
        // propagate. The hide timer has still been rearmed for up and down keys.
        return@OnKeyListener false
    }

    init {
        // The layout must supply the root, the marker and sixteen PageIndicatorItem ids. The
        // marker is marked selected and gets the key listener, since paging happens while it has
        // focus.
        inflate(context, R.layout.stb_page_indicator, this)

        root = findViewById(R.id.stb_page_indicator_root)
        selectedIndicator = findViewById(R.id.page_number_select_view)
        selectedIndicator?.isSelected = true
        selectedIndicator?.setOnKeyListener(onItemKeyListener)
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item0))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item1))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item2))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item3))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item4))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item5))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item6))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item7))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item8))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item9))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item10))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item11))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item12))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item13))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item14))
        pageIndicatorList.add(findViewById<PageIndicatorItem>(R.id.page_indicator_item15))
    }

    /**
     * This is declared after init but only read from the posted key handling, so it is already
     * assigned by the time it is invoked.
     */
    private var funPageNumberSelected: (Int) -> Unit = {
        indicatorEventListener?.onSelectedPage(it)
    }

    /**
     * Rebuilds pageMap and the dot visibility for a new item count, then selects page 0. Zero
     * items give zero pages, which reaches the last branch, hides every dot and leaves pageMap
     * empty. A single page hides its only dot, so showPageIndicator stays inactive.
     */
    fun refreshPagesCount(itemsCount: Int, pageSize: Int) {
        val pageCount = calcPagesCount(itemsCount, pageSize)
        pageMap.clear()
        if (pageCount == 1) {
            val item = pageIndicatorList[0]
            pageMap[0] = item
            item.visibility = View.GONE
        } else if (pageCount >= pageIndicatorList.size) {
            // more pages than dots: spread the pages over the available dots
            val ratio = calcPagesRatio(pageIndicatorList.size, pageCount)
            var i = 0
            while (i < pageCount) {
                // With 16 dots and 40 pages the ratio is 0.4. Pages 0 to 2 land on dot 0 (0, 0.4,
                // 0.8), page 3 on dot 1 (1.2) and page 39 on dot 15 (15.6). Exactly 16 pages give
                // a ratio of 1, one page per dot.
                val index = calcViewIndex(ratio, i)
                val item = pageIndicatorList[index]
                item.setUpDotVisibility(true)
                pageMap[i] = item
                item.visibility = View.VISIBLE
                i++
            }
        } else {
            var i = 0
            while (i < pageIndicatorList.size) {
                val item = pageIndicatorList[i]
                if (i < pageCount) {
                    item.setUpDotVisibility(true)
                    pageMap[i] = item
                    item.visibility = View.VISIBLE
                } else {
                    item.visibility = View.GONE
                }
                i++
            }
        }
        selectPage(0)
    }

    /**
     * Shows the page number and moves the marker to that page's dot. toUnselect is null when the
     * page is unchanged or the previous page has no dot in pageMap.
     */
    fun selectPage(page: Int) {
        var toSelect = pageMap[page]
        val toUnselect = if (selectedPage == page) null else pageMap[selectedPage]
        selectedPage = page

        selectedIndicator?.text = (page + 1).toString()

        val set = ConstraintSet()
        set.clone(root)

        // The marker moves only when the old and new pages sit on different dots; the old dot
        // reappears and the new dot is hidden beneath the marker. Pages that share a dot change
        // only the number text. An unmapped new page falls back to page 0's dot.
        if (toSelect?.id != toUnselect?.id && toUnselect != null) {
            if (toSelect != null && toSelect.id != R.id.page_indicator_item0) {
                set.connect(selectedIndicator!!.id, ConstraintSet.TOP, toSelect.id, ConstraintSet.TOP)
                set.connect(selectedIndicator!!.id, ConstraintSet.BOTTOM, toSelect.id, ConstraintSet.BOTTOM)
            } else if (toSelect == null) {
                pageMap[0]?.let { setUpFirstPosition(it, set) }
            } else {
                setUpFirstPosition(toSelect, set)
            }
            toUnselect.setUpDotVisibility(true)
            toSelect?.setUpDotVisibility(false)
        } else if (toUnselect == null) {
            if (toSelect == null) {
                toSelect = pageMap[0]
            }
            toSelect?.let { setUpFirstPosition(it, set) }
            toSelect?.setUpDotVisibility(false)
        }

        set.applyTo(root)
    }

    private fun setUpFirstPosition(nextItem: View, set: ConstraintSet) {
        set.connect(selectedIndicator!!.id, ConstraintSet.TOP, nextItem.id, ConstraintSet.TOP)
        set.connect(selectedIndicator!!.id, ConstraintSet.BOTTOM, nextItem.id, ConstraintSet.BOTTOM)
    }

    /**
     * refreshCurrentPage reselects only if the indicator is already visible. The indicator is then
     * shown, and the marker takes focus so the key listener receives D-pad events.
     */
    fun requestFocusOnSelectedPage() {
        refreshCurrentPage(selectedPage)
        showPageIndicator()
        selectedIndicator?.requestFocus()
    }

    private fun checkIsItemFocused(): Boolean {
        return if (selectedIndicator?.hasFocus() == true) {
            true
        } else false
    }

    fun refreshCurrentPage(pageNum: Int) {
        if (visibility == View.VISIBLE) {
            SPlog.d("PageIndicator", "showSelectedPage 2")
            selectPage(pageNum)
        }
    }

    fun showPageIndicator() {
        // Nothing is shown for one page or fewer. bringToFront draws the indicator above its
        // siblings, and every call rearms the hide timer.
        if (pageMap.size > 1) {
            if (visibility != View.VISIBLE) {
                bringToFront()
                TransitionManager.beginDelayedTransition(
                    this,
                    Slide(Gravity.END).setDuration(300)
                )
                visibility = View.VISIBLE
            }
            planHide()
        }
    }

    /**
     * This only cancels the pending timed hide and leaves the visibility as it is.
     */
    fun hideIndicatorManually() {
        removeCallbacks(hideIndicatorRunable)
    }

    fun planHide() {
        // Removing first keeps a single pending hide, so repeated calls push the deadline forward
        // instead of stacking runnables.
        removeCallbacks(hideIndicatorRunable)
        postDelayed(hideIndicatorRunable, HIDE_INDICATOR_PERIOD)
    }

    fun hideIndicator() {
        TransitionManager.beginDelayedTransition(
            this,
            Slide(Gravity.END).setDuration(300)
        )
        visibility = View.GONE
    }

    /**
     * While this view or a child has focus it is not hidden here, and the listener is notified
     * instead.
     */
    private val hideIndicatorRunable = Runnable {
        if (this.hasFocus()) {
            indicatorEventListener?.onHideEvent()
        } else {
            hideIndicator()
        }
    }
}

/**
 * Pages needed for itemsCount items, the last one possibly partial: 17 items of 16 give 2 pages.
 */
private fun calcPagesCount(itemsCount: Int, pageSize: Int): Int = (itemsCount + pageSize - 1) / pageSize

/**
 * Dots per page when there are more pages than dots, so every page maps to a dot in order.
 */
private fun calcPagesRatio(dotsCount: Int, pageCount: Int): Float = dotsCount.toFloat() / pageCount

/**
 * Truncation keeps the index below dotsCount, since page is below pageCount and the ratio is
 * dotsCount / pageCount.
 */
private fun calcViewIndex(ratio: Float, page: Int): Int = (ratio * page).toInt()
