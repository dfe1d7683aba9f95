/*
 * Drives a search field whose button switches between a magnifier and a clear icon. Tapping the
 * magnifier shows and focuses the edit text, opens the keyboard and hides the categories view.
 * Tapping clear, or pressing the keyboard's search action, collapses the field through
 * changeSearchButtonAppearance. searchButtonState is the shared state that decides what a tap
 * does. Submitted text goes to KeyBoardSearchButtonListener and is echoed in searchTextView, while
 * a clear reports an empty string.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.leanback.widget.SearchEditText
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.showKeyBoard

class SearchUI(var context: Context,
                private val searchEditText: SearchEditText,
                private val searchViewBtn : ImageButton,
                private val defaultSearchIcon : Drawable,
                private val clearIcon : Drawable,
                private val keyBoardSearchButtonListener : KeyBoardSearchButtonListener,
                private val categoriesListView : View,
                private val searchTextView : TextView,
                var hintForSearchEditView:String){

    interface KeyBoardSearchButtonListener {
        fun onKey(searchingText: String)
    }

    private var searchButtonState: Int = SEARCH_BUTTON_IS_MAGNIFIER

    private val clickListener = View.OnClickListener {
        // In the clear state a tap forces an empty query, so the listener receives "" and the
        // magnifier icon returns.
        if (searchButtonState == SEARCH_BUTTON_IS_CLEAR) {
            SPlog.d("Search" , " searchButtonState SEARCH_BUTTON_IS_CLEAR ")
            changeSearchButtonAppearance(onlyButton = false, isClear = true)
        } else {
            SPlog.d("Search" , " searchButtonState SEARCH_BUTTON_IS_NOT_CLEAR ")
            searchEditText.visibility = View.VISIBLE
            searchEditText.requestFocus()
            showKeyBoard(context, searchEditText)
            searchViewBtn.setImageDrawable(clearIcon)
            searchButtonState = SEARCH_BUTTON_IS_CLEAR
            categoriesListView.visibility = View.INVISIBLE
        }
    }

    init {
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The typed text is read before changeSearchButtonAppearance runs, because that
                // call empties the edit text.
                keyBoardSearchButtonListener.onKey(searchEditText.text.toString())
                changeSearchButtonAppearance(onlyButton = false, isClear = false)
                keyboardHide()
                return@setOnEditorActionListener true
            }
            // Other editor actions return false so their default handling still runs.
            false
        }

        searchViewBtn.setOnClickListener(clickListener)

        setHintSearchEditView(hintForSearchEditView)

        searchButtonState = SEARCH_BUTTON_IS_MAGNIFIER
    }

    fun setHintSearchEditView(hintForSearchEditView: String) {
        SPlog.d("Search" , " hintForSearchEditView " + hintForSearchEditView)
        this.hintForSearchEditView = hintForSearchEditView
        searchEditText.hint = hintForSearchEditView
    }

    /**
     * The method shows the clear icon and the echoed query when there is text, or the magnifier
     * when there is none. onlyButton matters only in the empty case, where it suppresses the
     * empty-query callback.
     */
    fun changeSearchButtonAppearance(onlyButton: Boolean, isClear: Boolean) {
        // When isClear is true, any typed text is discarded and the empty branch is taken.
        val searchingText = if (!isClear) searchEditText.text.toString() else ""
        if (searchingText.isNotEmpty()) {
            searchTextView.text = searchingText
            searchTextView.visibility = View.VISIBLE
            searchButtonState = SEARCH_BUTTON_IS_CLEAR
            searchViewBtn.setImageDrawable(clearIcon)
        } else {
            searchTextView.visibility = View.GONE
            searchButtonState = SEARCH_BUTTON_IS_MAGNIFIER
            searchViewBtn.setImageDrawable(defaultSearchIcon)
            if (!onlyButton) {
                keyBoardSearchButtonListener.onKey("")
            }
        }

        // Both branches end in the same collapsed layout: categories visible, edit text emptied
        // and hidden, and keyboard dismissed.
        categoriesListView.visibility = View.VISIBLE

        searchEditText.setText("")
        searchEditText.visibility = View.INVISIBLE
        keyboardHide()
    }

    private fun keyboardHide() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden using the edit text's window token with no flags.
        imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
    }
}
