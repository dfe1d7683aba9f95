/*
 * A RecyclerView holder for image messages. bind loads the publisher's avatar with a circle crop,
 * and it loads the image named by the item's message field with rounded corners. Both loads go
 * through GlideHelper, and bind also shows the publisher name. The update, delete and reaction
 * hooks of ChatHolder are empty here. As a result, the listeners the adapter passes in have no
 * effect on image items.
 */
package com.tordanor.android.ui_mobile.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.ui_mobile.R

class MobileChatImageViewHolder(private val view: View) : RecyclerView.ViewHolder(view), ChatHolder {

    private val avatarView = itemView.findViewById<ImageView>(R.id.mobile_chat_item_image_holder_avatar)
    private val imageView = itemView.findViewById<ImageView>(R.id.mobile_chat_item_image_holder_image)
    private val publisherView = itemView.findViewById<TextView>(R.id.mobile_chat_item_image_holder_publisher)
    /**
     * Each target is created once per holder and reused on every bind.
     */
    private val avatarTarget = DrawableImageViewTarget(avatarView)
    private val imageTarget = DrawableImageViewTarget(imageView)

    override fun bind(messageItem: MessageItem) {
        val avatarUrl = messageItem.avatarUrl
        // Sizes are read at bind time and are 0 if the view has not been laid out yet.
        val trans = GlideHelper.getCircleCropTransformationWithResize(avatarView.height, avatarView.width)
        val transition = GlideHelper.getCircleCropTransformationWithResize(avatarView.height, avatarView.width)
        GlideHelper.loadImage(avatarTarget, avatarUrl, false, trans, R.drawable.mobile_ic_dvr_item_ready, transition, null, null, null, null)

        val options = GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToViewSize(imageView.height, imageView.width, itemView.context.resources.getDimensionPixelSize(com.tordanor.android.vod_ui.R.dimen.radius_card_buttons_rows_10px_10dp))
        // The message field serves as the image source.
        GlideHelper.loadImage(imageTarget, messageItem.message, false, options, R.drawable.mobile_ic_dvr_item_ready, GlideHelper.getCircleCropTransformationWithResize(avatarView.height, avatarView.width), null, null, null, null)
        publisherView.text = messageItem.publisher
    }

    companion object {
        fun create(parent: ViewGroup): MobileChatImageViewHolder {
            // attachToRoot is false because RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_chat_item_image_holder, parent, false)
            return MobileChatImageViewHolder(view)
        }
    }

    /**
     * Does nothing, so recycling leaves this holder's images and text in place until the next
     * bind.
     */
    override fun clear() {
        //nothing
    }

    /**
     * The adapter's update, delete and reaction listeners are ignored for image items.
     */
    override fun setUpdateClickListener(listener: View.OnClickListener) {
        //nothing
    }

    override fun setDeleteClickListener(listener: View.OnClickListener) {
        //nothing
    }

    override fun setReactionClickListener(onReactionBtnPressed: View.OnClickListener) {
        //nothing
    }

    override fun setReactionItemClickListener(onReactionItemClickListener: View.OnClickListener) {
        //nothing
    }

    override fun changeReactionBtnSelecting(isSelect: Boolean) {
        //nothing
    }
}
