/*
 * Builds and binds one row of the stb filter list. create inflates the filter item layout, paints
 * the name's text colors for focused, unfocused and selected states, and attaches the shared click
 * and key listeners to the name view. bind then only sets the shown text from the item's header.
 */
package com.tordanor.android.library_ui.presentation.stb.filters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.filters.EnumToString
import com.tordanor.android.library_ui.R

class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var view: View = view
    val status: TextView = view.findViewById(R.id.filter_name)

    fun bind(item: EnumToString) {
        status.text = item.getHeader()

    }

    companion object {
        /**
         * The listeners are attached once here at creation, so recycled holders keep them and bind
         * never has to reset them.
         */
        fun create(parent: ViewGroup, viewFabric: ViewsFabric, itemClickListener: View.OnClickListener, topItemKeyListener: View.OnKeyListener): FilterViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.library_filter_item, parent, false)
            val viewHolder = FilterViewHolder(view)
            with(viewFabric.getStbBaseViewPainter()) {
                paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(viewHolder.status)
            }
            viewHolder.status.setOnKeyListener(topItemKeyListener)
            viewHolder.status.setOnClickListener(itemClickListener)

            return viewHolder
        }
    }
}
