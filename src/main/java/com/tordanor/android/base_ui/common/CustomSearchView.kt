/*
 * Wraps the AppCompat SearchView with its own expanded/collapsed state, driven by the magnifier
 * icon and the text field's focus. Focusing the field marks the view expanded and swaps the icon
 * for a back arrow. Clicking that icon while expanded collapses the view, empties the query and
 * reports an empty query. The keyboard search action clears focus and reports the current query.
 * Until setSearchEventListener is called, the painter is null, so icons stay untinted and events
 * reach no listener. updateViewsVisibility sets the visibility of the inner layout views itself.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class CustomSearchView : SearchView {

    /**
     * Set true by text focus or setExpandedCollapsed(true), and false by the icon click or
     * setExpandedCollapsed(false); updateSubmitAreaCustom reads it.
     */
    public var isExpanded: Boolean = false
    /**
     * Tints each icon swapped in; while it is null, icons are shown without tint.
     */
    private var painter: ViewsFabric.BaseMobViewPainter? = null

    /**
     * These initializers run after the super constructor has built the SearchView layout, so
     * findViewById searches its inner views.
     */
    val collapsedIcon: ImageView = findViewById(androidx.appcompat.R.id.search_mag_icon)
    private val autoComplete = findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
    private val closeIcon = findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
    private val searchPlate = findViewById<View>(R.id.search_plate)
    private val searchEditFrame = findViewById<View>(R.id.search_edit_frame)
    private val searchButton = findViewById<ImageView>(R.id.search_button)
    private val submitArea = findViewById<View>(R.id.submit_area)
    private val goButton = findViewById<ImageView>(androidx.appcompat.R.id.search_go_btn)

    private var collapsedImeOptions = 0

    /**
     * Acts only when the field gains focus; losing focus leaves isExpanded and the icon unchanged.
     */
    private val searchSrcTextFocusListener = OnFocusChangeListener { _, b ->
        if (b) {
            isExpanded = true
            val drawable = context?.getDrawable(R.drawable.ic_long_arrow_left)
            drawable?.let { painter?.paintDrawableWithPrimaryColors(it) }
            collapsedIcon.setImageDrawable(drawable)
        }
    }

    private var searchViewEventListener: MobileSearchViewEventListener? = null
    private var expandedCollapseListener: ExpandedCollapseListener? = null

    /**
     * When collapsed, a click changes nothing. When expanded, it collapses, which also clears the
     * text without submitting, and then sends "" to onSubmitQuery.
     */
    private val searchViewIconClickListener = OnClickListener {
        if (isExpanded) {
            isExpanded = false
            setExpandedCollapsed(false)
            searchViewEventListener?.onSubmitQuery("")
        }
        // Runs on every click with the state after it, e.g. false after collapsing from expanded.
        expandedCollapseListener?.expandedCollapsed(isExpanded)
    }

    /**
     * Each constructor body runs after all property initializers, including the editor-action
     * listener declared further down, so every listener attached here already exists.
     */
    constructor(context: Context) : super(context) {
        collapsedIcon.setOnClickListener(searchViewIconClickListener)
        autoComplete.onFocusChangeListener = searchSrcTextFocusListener
        autoComplete.isFocusable = true
        autoComplete.setOnEditorActionListener(searchViewOnEditorActionListener)
        closeIconDrawable = this.context?.getDrawable(R.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        // SRC_IN keeps only the icon's shape and fills it with the given color.
        closeIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.big_stone_mob), PorterDuff.Mode.SRC_IN)
        // OR keeps the existing paint flags and adds the underline.
        autoComplete.paintFlags = autoComplete.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        collapsedIcon.setOnClickListener(searchViewIconClickListener)
        autoComplete.onFocusChangeListener = searchSrcTextFocusListener
        autoComplete.isFocusable = true
        autoComplete.setOnEditorActionListener(searchViewOnEditorActionListener)
        closeIconDrawable = this.context?.getDrawable(R.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        closeIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.big_stone_mob), PorterDuff.Mode.SRC_IN)
        autoComplete.paintFlags = autoComplete.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        collapsedIcon.setOnClickListener(searchViewIconClickListener)
        autoComplete.onFocusChangeListener = searchSrcTextFocusListener
        autoComplete.isFocusable = true
        autoComplete.setOnEditorActionListener(searchViewOnEditorActionListener)
        closeIconDrawable = this.context?.getDrawable(R.drawable.ic_search_close_icon)
        closeIcon.setImageDrawable(closeIconDrawable)
        closeIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.big_stone_mob), PorterDuff.Mode.SRC_IN)
        autoComplete.paintFlags = autoComplete.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    private var closeIconDrawable: Drawable? = null

    /**
     * Consumes only IME_ACTION_SEARCH; any other action returns false, so default editor handling
     * continues. Focus is cleared before the listener receives the current query text.
     */
    private val searchViewOnEditorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            clearFocus()
            searchViewEventListener?.onSubmitQuery(query.toString())
            true
        } else {
            false
        }
    }

    interface MobileSearchViewEventListener {
        fun onSubmitQuery(query: String)
    }

    fun getSearhEditFrame(): SearchView.SearchAutoComplete {
        return autoComplete
    }

    /**
     * Replaces all three references at once; omitting the collapse listener clears any earlier
     * one.
     */
    fun setSearchEventListener(
        searchEventListener: MobileSearchViewEventListener,
        painter: ViewsFabric.BaseMobViewPainter,
        expandedCollapseListener: ExpandedCollapseListener? = null
    ) {
        this.painter = painter
        searchViewEventListener = searchEventListener
        this.expandedCollapseListener = expandedCollapseListener
    }

    /**
     * Both branches clear focus and swap the icon. Collapsing also empties the text with submit
     * off, so no query is sent. Expanding here does not request focus.
     */
    fun setExpandedCollapsed(isExpanded: Boolean) {
        if (isExpanded) {
            this.isExpanded = isExpanded
            clearFocus()
            val drawable = context?.getDrawable(R.drawable.ic_long_arrow_left)
            drawable?.let { painter?.paintDrawableWithPrimaryColors(it) }
            collapsedIcon.setImageDrawable(drawable)
        } else {
            this.isExpanded = isExpanded
            clearFocus()
            setQueryCustom("")
            val drawable = context?.getDrawable(R.drawable.ic_search_grey)
            drawable?.let { painter?.paintDrawableWithPrimaryColors(it) }
            collapsedIcon.setImageDrawable(drawable)
        }
    }

    fun setQueryCustom(query: String) {
        setQuery(query, false)
    }

    /**
     * collapsed true shows the search button and hides the edit frame; false does the reverse. The
     * submit area follows isExpanded, not this argument, so a call with false while isExpanded is
     * false still hides it.
     */
    fun updateViewsVisibility(collapsed: Boolean) {
        setIconified(collapsed)
        val visCollaps = if (collapsed) VISIBLE else GONE
        TextUtils.isEmpty(autoComplete.text)
        searchButton.visibility = visCollaps
        searchEditFrame.visibility = if (collapsed) GONE else VISIBLE
        updateCloseButtonCustom()
        updateSubmitAreaCustom()
        clearFocus()
    }

    private fun updateCloseButtonCustom() {
        // The close icon shows only when there is text, and its drawable switches to the enabled
        // state so a state-dependent drawable can reflect that.
        val hasText = !TextUtils.isEmpty(autoComplete.text)
        closeIcon.visibility = if (hasText) VISIBLE else GONE
        closeIcon.drawable?.setState(if (hasText) ENABLED_STATE_SET else EMPTY_STATE_SET)
    }

    private fun updateSubmitAreaCustom() {
        submitArea.visibility = if (isExpanded) VISIBLE else GONE
    }

    interface ExpandedCollapseListener {
        fun expandedCollapsed(isExpanded: Boolean)
    }
}
