/*
 * Row view holder for one notification. It looks up the name, icon and message views once, when it
 * is built. bind maps the notification type to a localized message and a drawable, then writes the
 * name, message and icon into the row. Instances come from create, which inflates the item layout.
 */
package com.tordanor.android.base_ui.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_ui.R

internal class StbNotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val nameView: TextView
    private val imageView: ImageView
    private val messageView: TextView

    init {
        nameView = itemView.findViewById(R.id.stb_notification_item_name)
        imageView = itemView.findViewById(R.id.stb_notification_item_type_image)
        messageView = itemView.findViewById(R.id.stb_notification_item_message)
    }

    fun bind(notification: Notification) {
        val message: String
        val imagePlaceholder: Int
        // The when is used as an expression because its result is passed to run, so it must cover
        // every NotificationType value. A new value will not compile until a branch is added here.
        // Each branch must set both message and imagePlaceholder before they are read below.
        when (notification.type) {
            NotificationType.FAVORITE_ADDED -> {
                message = itemView.context.getString(R.string.added_to_favorite)
                imagePlaceholder = R.drawable.stb_ic_notification_heart_circle
            }
            NotificationType.PROFILE_DELETED -> {
                message = itemView.context.getString(R.string.profile_was_deleted)
                imagePlaceholder = R.drawable.stb_ic_user_circle
            }
            NotificationType.FAVORITE_REMOVED -> {
                message = itemView.context.getString(R.string.removed_from_favorite)
                imagePlaceholder = R.drawable.stb_ic_times_circle
            }
            // Both profile types share the user-circle icon, so only the message tells them apart.
            NotificationType.PROFILE_CHANGED -> {
                message = itemView.context.getString(R.string.profile_set_active)
                imagePlaceholder = R.drawable.stb_ic_user_circle
            }
        }.run { }

        nameView.text = notification.name
        messageView.text = message
        imageView.setImageResource(imagePlaceholder)
    }

    companion object {
        fun create(parent: ViewGroup, viewType: Int): StbNotificationHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // Passing false for attachToRoot leaves adding the row to RecyclerView, while the
            // parent's layout params still apply to the inflated view.
            return StbNotificationHolder(layoutInflater.inflate(R.layout.stb_notification_item, parent, false))
        }
    }
}
