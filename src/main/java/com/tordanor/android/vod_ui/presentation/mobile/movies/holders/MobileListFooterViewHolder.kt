/*
 * Shows the loading state at the end of a movie list: a progress bar while loading and an error
 * text after an error.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_ui.R

class MobileListFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): MobileListFooterViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context).inflate(R.layout.mobile_item_list_footer, parent, false)

            val vodEpisodeViewHolder = MobileListFooterViewHolder(layoutInflater)

            layoutInflater.findViewById<AppCompatTextView>(R.id.txt_error).setOnClickListener {
            }

            return vodEpisodeViewHolder
        }
    }

    fun bind(status: VodLoadingState) {
        // INVISIBLE is used rather than GONE, so the hidden views still take up their space. For
        // any state other than LOADING or ERROR, both views are hidden.
        itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = if (status == VodLoadingState.LOADING) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<AppCompatTextView>(R.id.txt_error).visibility = if (status == VodLoadingState.ERROR) View.VISIBLE else View.INVISIBLE
    }
}
