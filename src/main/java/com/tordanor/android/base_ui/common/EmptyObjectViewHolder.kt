/*
 * Shows an EmptyObject's message in a single text view inside a RecyclerView row; create inflates
 * the row layout.
 */
package com.tordanor.android.base_ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_ui.R

class EmptyObjectViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
    var messageView: AppCompatTextView = view.findViewById(R.id.empty_object_message)

    fun bind(item: EmptyObject?) {
        // A null item sets null text, which TextView shows as empty.
        messageView.text = item?.message
    }

    companion object {
        fun create(parent: ViewGroup): EmptyObjectViewHolder {
            // Takes the context of the parent's parent, which must be a ViewGroup or the cast
            // throws; attachToRoot is false so RecyclerView adds the row itself.
            val view = LayoutInflater.from((parent.parent as ViewGroup).context)
                .inflate(R.layout.mob_empty_object_layout, parent, false)
            return EmptyObjectViewHolder(view)
        }
    }
}
