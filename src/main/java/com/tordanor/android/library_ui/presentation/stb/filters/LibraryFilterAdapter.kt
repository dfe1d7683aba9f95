/*
 * Backs the stb filter list with an in-memory list of EnumToString items and creates
 * FilterViewHolder rows that share one click listener and one key listener. Callers fill it
 * through submitList and map a clicked position back to its item with getItemByPosition.
 */
package com.tordanor.android.library_ui.presentation.stb.filters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.filters.EnumToString

class LibraryFilterAdapter(private val viewFabric: ViewsFabric, private val itemClickListener: View.OnClickListener, private val topItemKeyListener: View.OnKeyListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var values = arrayListOf<EnumToString>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = FilterViewHolder.create(parent, viewFabric, itemClickListener, topItemKeyListener)

    override fun getItemCount(): Int {
        return values.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val enum = values[position]
        (holder as FilterViewHolder).bind(enum)
    }

    /**
     * Replaces the whole contents but sends no change notification, so the caller must notify the
     * adapter for the list to redraw.
     */
    fun submitList(items: Array<out EnumToString>) {
        values.clear()
        values.addAll(items)
    }
    fun getItemByPosition(position: Int): EnumToString {
        return values[position]
    }

}
