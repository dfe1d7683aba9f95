/*
 * A search bar that switches between a collapsed icon-only form, an expanded form with a focused
 * text field, and a stable form whose field stays in place. The current SearchViewState decides
 * which views are visible and which drawable the status icon shows, and updateViewVisibility
 * applies it. Taps on the invisible click areas are forwarded to the icons, whose listeners change
 * the state and report to the one registered CustoMSearchViewEventListener. Every text change
 * shows or hides the clear icon through a ConstraintSet applied to the main layout.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tordanor.android.base_ui.R

class CustomSearchV2 : ConstraintLayout {

    /**
     * COLLAPSED hides the field, EXPANDED shows and focuses it, and STABLE leaves the field's
     * visibility as it is and uses focus to switch between searching and idle.
     */
    enum class SearchViewState {
        EXPANDED,
        COLLAPSED,
        STABLE
    }

    private var mainView: ConstraintLayout? = null
    private var statusIcon: AppCompatImageView? = null
    private var editField: AppCompatEditText? = null
    private lateinit var closeIcon: AppCompatImageView
    private lateinit var closeIconClickArea: View
    /**
     * Only one listener is held, and every callback is skipped while it is null.
     */
    private var searchViewEventListener: CustoMSearchViewEventListener? = null

    /**
     * Assigning this directly changes no views; updateViewVisibility must be called afterwards, as
     * the expand, collapse and stable methods do.
     */
    var searchViewViewState: SearchViewState = SearchViewState.COLLAPSED
    /**
     * Used only in STABLE: set true when the field gains focus in that state and reset by
     * onStableStateStatusClick, and it picks the arrow or search drawable there.
     */
    private var isExpandedForStableState: Boolean = false

    private var searchIconDrawable: Drawable? = null
    private var collapsedIconDrawable: Drawable? = null
    private var closeIconDrawable: Drawable? = null

    /**
     * The property initializers for the listener vals below run before this body, so they are
     * already set when they are attached here.
     */
    constructor(context: Context) : super(context) {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mInflater.inflate(R.layout.custom_search_view_layout, this, true).apply {
            mainView = findViewById(R.id.custom_search_main_view)
            statusIcon = findViewById(R.id.custom_search_view_status_icon)
            editField = findViewById<AppCompatEditText>(R.id.custom_search_view_edit_field)?.apply {
                setOnEditorActionListener(textEditor)
                onFocusChangeListener = editOnFocusChangeListener
                addTextChangedListener(onEditChangedListener)
                // The field's text is not saved in instance state, so text is put back only
                // through the restoreTextValue methods.
                isSaveEnabled = false
            }
            findViewById<View>(R.id.custom_search_view_close_icon).let {
                closeIcon = it as AppCompatImageView
                it.setOnClickListener(closeClickListener)
            }
            // The click area only forwards to statusIcon.performClick, so area and icon share
            // statusIconClickListener.
            findViewById<View>(R.id.custom_search_view_status_icon_click_area).setOnClickListener { statusIcon?.performClick() }
            findViewById<View>(R.id.custom_search_view_close_icon_click_area).let {
                closeIconClickArea = it
                it.setOnClickListener { closeIcon.performClick() }
            }
            statusIcon?.setOnClickListener(statusIconClickListener)

            searchIconDrawable = context.getDrawable(R.drawable.ic_search_grey)
            collapsedIconDrawable = context.getDrawable(R.drawable.ic_long_arrow_left)
            closeIconDrawable = context.getDrawable(R.drawable.ic_search_close_icon)
            closeIcon.setImageDrawable(closeIconDrawable)

            // The state starts as COLLAPSED, so the field starts GONE, the clear icon GONE and the
            // status icon shows the search drawable.
            updateViewVisibility()
        }
    }

    /**
     * Does the same setup as the one-argument constructor; attrs are passed only to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mInflater.inflate(R.layout.custom_search_view_layout, this, true).apply {
            mainView = findViewById(R.id.custom_search_main_view)
            statusIcon = findViewById(R.id.custom_search_view_status_icon)
            editField = findViewById<AppCompatEditText>(R.id.custom_search_view_edit_field)?.apply {
                setOnEditorActionListener(textEditor)
                onFocusChangeListener = editOnFocusChangeListener
                addTextChangedListener(onEditChangedListener)
                isSaveEnabled = false
            }
            findViewById<View>(R.id.custom_search_view_close_icon).let {
                closeIcon = it as AppCompatImageView
                it.setOnClickListener(closeClickListener)
            }
            findViewById<View>(R.id.custom_search_view_status_icon_click_area).setOnClickListener { statusIcon?.performClick() }
            findViewById<View>(R.id.custom_search_view_close_icon_click_area).let {
                closeIconClickArea = it
                it.setOnClickListener { closeIcon.performClick() }
            }
            statusIcon?.setOnClickListener(statusIconClickListener)

            searchIconDrawable = context.getDrawable(R.drawable.ic_search_grey)
            collapsedIconDrawable = context.getDrawable(R.drawable.ic_long_arrow_left)
            closeIconDrawable = context.getDrawable(R.drawable.ic_search_close_icon)
            closeIcon.setImageDrawable(closeIconDrawable)

            updateViewVisibility()
        }

    }

    /**
     * Does the same setup as the other constructors; attrs and defStyleAttr go only to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mInflater.inflate(R.layout.custom_search_view_layout, this, true).apply {
            mainView = findViewById(R.id.custom_search_main_view)
            statusIcon = findViewById(R.id.custom_search_view_status_icon)
            editField = findViewById<AppCompatEditText>(R.id.custom_search_view_edit_field)?.apply {
                setOnEditorActionListener(textEditor)
                onFocusChangeListener = editOnFocusChangeListener
                addTextChangedListener(onEditChangedListener)
                isSaveEnabled = false
            }
            findViewById<View>(R.id.custom_search_view_close_icon).let {
                closeIcon = it as AppCompatImageView
                it.setOnClickListener(closeClickListener)
            }
            findViewById<View>(R.id.custom_search_view_status_icon_click_area).setOnClickListener { statusIcon?.performClick() }
            findViewById<View>(R.id.custom_search_view_close_icon_click_area).let {
                closeIconClickArea = it
                it.setOnClickListener { closeIcon.performClick() }
            }
            statusIcon?.setOnClickListener(statusIconClickListener)

            searchIconDrawable = context.getDrawable(R.drawable.ic_search_grey)
            collapsedIconDrawable = context.getDrawable(R.drawable.ic_long_arrow_left)
            closeIconDrawable = context.getDrawable(R.drawable.ic_search_close_icon)
            closeIcon.setImageDrawable(closeIconDrawable)

            updateViewVisibility()
        }
    }

    /**
     * Each tap toggles the form: COLLAPSED expands and fires expandEvent, EXPANDED collapses
     * (clearing the text) and fires collapseEvent, and STABLE hands off to
     * onStableStateStatusClick.
     */
    private val statusIconClickListener = OnClickListener {
        when (searchViewViewState) {
            SearchViewState.COLLAPSED -> {
                expandSearchView()
                searchViewEventListener?.expandEvent()
            }
            SearchViewState.EXPANDED -> {
                collapseSearchView()
                searchViewEventListener?.collapseEvent()
            }
            SearchViewState.STABLE -> {
                onStableStateStatusClick()
            }
        }
    }

    /**
     * Clearing the text fires onTextChanged with an empty string, which makes the clear icon
     * INVISIBLE before clearEvent is sent.
     */
    private val closeClickListener = OnClickListener {
        editField?.text?.clear()
        searchViewEventListener?.clearEvent()
    }

    /**
     * The search action is consumed by returning true. Any other action only refreshes the clear
     * icon and returns false, so the default IME handling still runs.
     */
    private val textEditor = TextView.OnEditorActionListener { view, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchViewViewState == SearchViewState.STABLE) {
                // Losing focus runs editOnFocusChangeListener, which also hides the keyboard; in
                // the other states the field keeps focus after a search.
                editField?.clearFocus()
            }
            // getText is read after any focus change, so the listener gets the field's current
            // text.
            searchViewEventListener?.serchEvent(getText())
            val imm: InputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            true
        } else {
            editField?.text.let { updateCloseIconVisibility(it.isNullOrEmpty()) }
            false
        }
    }

    private val onEditChangedListener = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // For example, typing "a" into an empty field gives s = "a", so the clear icon becomes
        // VISIBLE; deleting it makes the icon INVISIBLE.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            updateCloseIconVisibility(s.isEmpty())
        }

    }

    /**
     * In STABLE, gaining focus is what marks the bar as in use: the flag is set and the status
     * icon turns into the back arrow, which the next status tap reads to reset.
     */
    private val editOnFocusChangeListener = OnFocusChangeListener { view: View, hasFocus: Boolean ->
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!hasFocus) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            if (searchViewViewState == SearchViewState.STABLE) {
                isExpandedForStableState = true
                setUpStatusIconInStableState()
            }
            imm.showSoftInput(editField, 0)
        }
    }

    /**
     * updateViewVisibility shows the field, requests focus (which shows the keyboard through the
     * focus listener) and sets the arrow icon.
     */
    fun expandSearchView() {
        searchViewViewState = SearchViewState.EXPANDED
        updateViewVisibility()
        editField?.text.let { updateCloseIconVisibility(it.isNullOrEmpty()) }
    }

    /**
     * The text is cleared before updateViewVisibility, which hides the field and sets the clear
     * icon to GONE.
     */
    fun collapseSearchView() {
        searchViewViewState = SearchViewState.COLLAPSED
        editField?.setText(null, TextView.BufferType.EDITABLE)
        updateViewVisibility()
    }

    /**
     * editVisible can only make the field visible; with false the field keeps whatever visibility
     * it had.
     */
    fun stableSearchView(editVisible: Boolean = false) {
        searchViewViewState = SearchViewState.STABLE

        if (editVisible) editField?.visibility = VISIBLE
        setUpStatusIconInStableState()

        updateViewVisibility()
    }

    /**
     * Toggles the STABLE form: if the field gained focus earlier, it resets the flag and icon,
     * clears the text, drops focus and fires collapseEvent; otherwise it requests focus, and the
     * focus listener sets the flag and shows the keyboard.
     */
    fun onStableStateStatusClick() {
        if (isExpandedForStableState) {
            isExpandedForStableState = false
            setUpStatusIconInStableState()

            editField?.setText(null, TextView.BufferType.EDITABLE)
            editField?.clearFocus()

            searchViewEventListener?.collapseEvent()
        } else {
            editField?.requestFocus()
        }
    }

    /**
     * Applies searchViewViewState to the views; the status icon is always set last so it matches
     * the new state.
     */
    fun updateViewVisibility() {
        when (searchViewViewState) {
            SearchViewState.COLLAPSED -> {
                editField?.visibility = View.GONE
                editField?.text?.clear()
                // The true isGone argument wins over isEmpty, so in COLLAPSED the clear icon and
                // its area are GONE rather than INVISIBLE.
                editField?.text.let { updateCloseIconVisibility(it.isNullOrEmpty(), true) }
            }
            SearchViewState.EXPANDED -> {
                editField?.visibility = View.VISIBLE
                editField?.text.let { updateCloseIconVisibility(it.isNullOrEmpty()) }
                editField?.requestFocus()
            }
            SearchViewState.STABLE -> {
                // In STABLE the main container is made focusable, including in touch mode.
                mainView?.setFocusable(true)
                mainView?.setFocusableInTouchMode(true)
                editField?.text.let { updateCloseIconVisibility(it.isNullOrEmpty()) }
            }
        }

        setUpStatusIcon()
    }

    /**
     * EXPANDED gets the arrow, COLLAPSED gets the search drawable, and STABLE depends on
     * isExpandedForStableState.
     */
    private fun setUpStatusIcon() {
        if (searchViewViewState == SearchViewState.EXPANDED) {
            statusIcon?.setImageDrawable(collapsedIconDrawable)
        } else if (searchViewViewState == SearchViewState.STABLE) {
            setUpStatusIconInStableState()
        } else {
            statusIcon?.setImageDrawable(searchIconDrawable)
        }
    }

    private fun setUpStatusIconInStableState() {
        if (isExpandedForStableState) {
            statusIcon?.setImageDrawable(collapsedIconDrawable)
        } else {
            statusIcon?.setImageDrawable(searchIconDrawable)
        }
    }

    /**
     * Copies the current constraints of mainView, changes only the visibility of the clear icon
     * and its click area, and applies them back. isGone is checked first, then isEmpty: collapsing
     * gives GONE, an empty field gives INVISIBLE (space still reserved), and any text gives
     * VISIBLE.
     */
    private fun updateCloseIconVisibility(isEmpty: Boolean, isGone: Boolean = false) {
        ConstraintSet().apply {
            clone(mainView)
            when {
                isGone -> {
                    setVisibility(closeIcon.id, View.GONE)
                    setVisibility(closeIconClickArea.id, View.GONE)
                }
                isEmpty -> {
                    setVisibility(closeIcon.id, View.INVISIBLE)
                    setVisibility(closeIconClickArea.id, View.INVISIBLE)
                }
                else -> {
                    setVisibility(closeIcon.id, View.VISIBLE)
                    setVisibility(closeIconClickArea.id, View.VISIBLE)
                }
            }
            applyTo(mainView)
        }
    }

    private fun getText() = editField?.text.toString()

    /**
     * Sets the text first so expandSearchView sees it and shows the clear icon for non-empty text;
     * it also requests focus.
     */
    fun restoreTextValue(text: String) {
        editField?.setText(text, TextView.BufferType.EDITABLE)
        expandSearchView()
    }

    /**
     * Does the same steps as expandSearchView except requestFocus, so the keyboard is not shown.
     */
    fun restoreTextValueWithoutRequestFocus(text: String) {
        editField?.setText(text, TextView.BufferType.EDITABLE)

        searchViewViewState = SearchViewState.EXPANDED
        editField?.visibility = View.VISIBLE
        editField?.text.let { updateCloseIconVisibility(it.isNullOrEmpty()) }
        setUpStatusIcon()
    }

    /**
     * Changes neither the state nor the status icon; focus is cleared or requested on this layout
     * itself, not on the edit field.
     */
    fun restoreTextValueForStableState(text: String) {
        editField?.setText(text, TextView.BufferType.EDITABLE)
        if (text.isEmpty()) {
            clearFocus()
        } else {
            requestFocus()
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    fun setEventListener(listener: CustoMSearchViewEventListener) {
        searchViewEventListener = listener
    }

    /**
     * serchEvent receives the field text on the IME search action, clearEvent follows the clear
     * icon, and expandEvent and collapseEvent follow the status icon taps.
     */
    interface CustoMSearchViewEventListener {
        fun serchEvent(value: String)
        fun clearEvent()
        fun expandEvent()
        fun collapseEvent()
    }
}
