/*
 * Presents track language codes as focusable text rows in a leanback list. bind turns each code
 * into a readable language name and marks the row that checkItemSelected accepts with checkIcon.
 * Key and click events are forwarded to ItemActionKeyListener together with the holder's current
 * language. The flag isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled lets a caller move
 * focus to the selected row on a later bind.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import java.util.Locale

class AtbSettingsTracksPresenter(private val nextFocusLeft: View? = null,
                                 private val checkIcon: Drawable? = null,
                                 private var viewFabric: ViewsFabric? = null,
                                 private val itemActionListener: ItemActionKeyListener,
                                 private val checkItemSelected: (item: String) -> Boolean)
    : Presenter() {

    /**
     * One-shot flag. It is cleared on the first bind of a selected item, whether or not focus was
     * requested, and it stays set while only unselected items are bound.
     */
    var isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled = false

    class AtbSettingsTracksViewHolder(view: View,
                                      val checkIcon: Drawable?) : Presenter.ViewHolder(view) {
        /**
         * The root of the inflated layout must be a TextView, or this cast throws
         * ClassCastException.
         */
        val languageNameView = view as TextView

        /**
         * Updated on every bind, so the listeners created once per holder report the row's current
         * language after the holder is recycled.
         */
        var currentLanguage: String? = null

        fun bind(language: String?, isSelect: Boolean) {
            currentLanguage = language

            languageNameView.apply {
                // "OFF" is shown as is. Other codes go through Locale.displayLanguage in the
                // default locale, for example "de" becomes "German" on an English device, with the
                // first letter then capitalized. A null language clears the text.
                text = if (language == "OFF") {
                    "OFF".uppercase(Locale.getDefault())
                } else if (language != null) {
                    Locale(language).displayLanguage.capitalize()
                } else null
                // The check mark is shown only for a non-null, selected language.
                markAsSelect((language != null) && isSelect, checkIcon)
            }
        }
    }

    interface ItemActionKeyListener {
        fun onKey(v: View, keyCode: Int, event: KeyEvent, lang: String?): Boolean
        fun onClick(v: View, lang: String?)
    }

    /**
     * Items must be Strings, or the cast throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val lang = item as String

        val isSelected = checkItemSelected(lang)
        if (isSelected) {
            if (isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled) {
                viewHolder?.view?.requestFocus()
            }
            isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled = false
        }

        (viewHolder as AtbSettingsTracksViewHolder).bind(lang, isSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup): AtbSettingsTracksViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.atb_settings_track_item, parent, false)
        // Makes each row reachable with the D-pad.
        view.isFocusable = true

        val painter = viewFabric?.stbBaseViewPainter

        val vh = AtbSettingsTracksViewHolder(view, checkIcon)
        // The listeners are created once per holder and read vh.currentLanguage when they fire,
        // not when they are created.
        with(vh.view) {
            setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    return itemActionListener.onKey(v, keyCode, event, vh.currentLanguage)
                }
            })
            setOnClickListener {
                itemActionListener.onClick(it, vh.currentLanguage)
            }
            if (nextFocusLeft != null) {
                // Pressing left from any row moves focus to the given view.
                nextFocusLeftId = nextFocusLeft.id
            }
        }
        // Without a ViewsFabric there is no painter, and the text keeps its layout colors.
        painter?.paintTextColorFocusUnfocusAccentInButtons(vh.languageNameView)
        return vh
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}

    companion object {
        /**
         * Puts checkIcon in the right compound-drawable slot when selected and clears the slot
         * otherwise. A null checkIcon shows nothing either way.
         */
        fun TextView.markAsSelect(isSelect: Boolean, checkIcon: Drawable?) {
            val drawable = if (!isSelect) null else checkIcon
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
    }
}
