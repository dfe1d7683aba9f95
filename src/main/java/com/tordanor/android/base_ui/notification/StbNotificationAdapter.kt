/*
 * Adapter that fills StbNotificationHolder rows from a list of Notification items, letting
 * ListAdapter compare each newly submitted list against the previous one off the main thread. Rows
 * are built by StbNotificationHolder.create and filled by bind with the item at that position of
 * currentList.
 */
package com.tordanor.android.base_ui.notification

import android.view.ViewGroup

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.tordanor.android.base_core.domain.Notification

internal class StbNotificationAdapter : ListAdapter<Notification, StbNotificationHolder>(AsyncDifferConfig.Builder(DiffUtilNotification()).build()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StbNotificationHolder.create(parent, viewType)

    override fun onBindViewHolder(holder: StbNotificationHolder, position: Int) {
        holder.bind(currentList[position])
    }

    override fun getItemCount() = currentList.size

    override fun submitList(list: MutableList<Notification>?) {
        super.submitList(list)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    private class DiffUtilNotification : DiffUtil.ItemCallback<Notification>() {
        /**
         * Two entries count as the same row when their time values match, so two notifications
         * with equal time are treated as one item.
         */
        override fun areItemsTheSame(oldItem: Notification, newItem: Notification): Boolean = (oldItem.time == newItem.time)

        override fun areContentsTheSame(oldItem: Notification, newItem: Notification): Boolean = (oldItem == newItem)
    }
}
