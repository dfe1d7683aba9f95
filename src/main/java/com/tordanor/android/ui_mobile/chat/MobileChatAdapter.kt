/*
 * A RecyclerView adapter that keeps chat messages in a list ordered by timeToken. Every holder it
 * creates gets the same listeners, and these forward clicks, long presses and touches to
 * ChatItemEventListener. updateDataList merges in a page of messages, and insertItem appends a new
 * one. Binding position 5 requests more items, and attaching the last item reports that it was
 * viewed. removeItem, updateMessage, addReaction and minusReaction find a message by timeToken and
 * change it in place or replace it.
 */
package com.tordanor.android.ui_mobile.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class MobileChatAdapter(private val eventListener: ChatItemEventListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<MessageItem>()
    /**
     * Last position passed to onBindViewHolder; clear resets it to 0.
     */
    var prevIndex = 0

    private val onDeleteClickListener = View.OnLongClickListener { view ->
        eventListener.deleteMessage(view)
        // Returning true consumes the long press.
        true
    }

    private val onUpdateClickListener = View.OnClickListener { view ->
        eventListener.updateMessage(view)
    }

    private val onReactionBtnClickListener = View.OnClickListener { view ->
        eventListener.reactionControllerClickEvent(view)
    }

    private val onReactionItemClickListener = View.OnClickListener { view ->
        eventListener.reactionClickEvent(view)
    }

    private val onTouchListener = View.OnTouchListener { view, event ->
        eventListener.touchEvent(view, event)
        view.performClick()
        // Returning false leaves the touch unconsumed, so the long-click listener still fires.
        false
    }

    fun updateDataList(list: List<MessageItem>) {
        if (items.isNotEmpty()) {

            // Finds the first existing item newer than the incoming list's last message. Example:
            // items [10,20,30] and list [15,17] give index 1, and list [3,5] gives 0. If the list
            // is empty, list.last() throws.
            val startIndex: Int = items.run {
                var result = 0
                for (index in indices) {
                    if (items[index].timeToken > list.last().timeToken) {
                        result = index
                        break
                    } else {
                        result = -1
                    }
                }
                result
            }
            // If no existing item is newer (e.g. list [40,50]), the page is still inserted at the
            // front.
            val realIndex = if (startIndex == -1) 0 else startIndex
            items.addAll(realIndex, list)
            // Finds the index of the first inserted message by its timeToken. This is normally
            // realIndex, unless an earlier item has the same token.
            val startPosition: Int = items.run {
                var result = 0
                for (index in indices) {
                    if (items[index].timeToken == list.first().timeToken) {
                        result = index
                        break
                    } else {
                        result = -1
                    }
                }
                result
            }
            notifyItemRangeInserted(startPosition, list.size)
        } else {
            this.items.addAll(list)
            // With nothing yet shown, a full refresh is used instead of a range insert.
            notifyDataSetChanged()
        }
    }

    fun insertItem(messageItem: MessageItem) {
        this.items.add(messageItem)
        notifyItemInserted(this.items.lastIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types come from getItemViewType: 0 is text and 1 is image.
        val holder = when (viewType) {
            0 -> MobileChatTextViewHolder.create(parent)
            1 -> MobileChatImageViewHolder.create(parent)
            else -> MobileChatTextViewHolder.create(parent)
        }
        holder.itemView.setOnLongClickListener(onDeleteClickListener)
        holder.itemView.setOnTouchListener(onTouchListener)
        (holder as ChatHolder).setUpdateClickListener(onUpdateClickListener)
        holder.setReactionClickListener(onReactionBtnClickListener)
        holder.setReactionItemClickListener(onReactionItemClickListener)
        return holder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Only the item at the last index triggers viewingEvent when attached.
        if (holder.adapterPosition == items.lastIndex) {
            val itemView = holder.itemView
            eventListener.viewingEvent(itemView)
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding position 5 asks for more items, using the first timeToken that is not -1. If
        // every item has -1, nothing is requested.
        if (position == 5) {
            val firstRealIndex = this.items.firstOrNull { messageItem -> messageItem.timeToken != -1L }?.timeToken
            firstRealIndex?.let { eventListener.loadMoreItemsIfNeed(it) }
        }
        val item = items[position]
        prevIndex = position
        when (holder) {
            is ChatHolder -> holder.bind(item)
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // TEXT and DELETED share the text holder.
        return when (items[position].contentType) {
            ChatContentTypes.TEXT -> 0
            ChatContentTypes.DELETED -> 0
            ChatContentTypes.IMAGE -> 1
        }
    }

    fun removeItem(value: String, messageTimeToken: Long) {
        // An unknown timeToken gives -1, and items[-1] then throws.
        val deletedItemIndex: Int = items.indexOfFirst {
            messageTimeToken == it.timeToken
        }
        val oldItem = items[deletedItemIndex]
        // The replacement keeps publisher, avatar and userMeta, takes value as its message and
        // drops reactions.
        val newItem = MessageItem(ChatContentTypes.DELETED, oldItem.publisher, oldItem.avatarUrl, value, messageTimeToken, null, oldItem.userMeta)
        items[deletedItemIndex] = newItem
        notifyItemChanged(deletedItemIndex)
    }

    fun updateMessage(message: String, oldTimeToken: Long) {
        val index: Int = items.indexOfFirst {
            oldTimeToken == it.timeToken
        }
        val oldItem = items[index]
        // Only the message text changes; type, token, reactions and meta are carried over.
        val newItem = MessageItem(oldItem.contentType, oldItem.publisher, oldItem.avatarUrl, message, oldItem.timeToken, oldItem.reactions, userMeta = oldItem.userMeta)
        items[index] = newItem
        notifyItemChanged(index)
    }

    fun clear() {
        items.clear()
        prevIndex = 0
        notifyDataSetChanged()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as ChatHolder).clear()
        super.onViewRecycled(holder)
    }

    /**
     * Adds one reaction to the message with messageTimeToken and returns its adapter index with
     * the reaction, or null if no message matches. Example: an existing 👍 with count 2 is raised
     * through plusReaction, and a new value starts at 1.
     */
    fun addReaction(value: String, messageTimeToken: Long?, isPressedByMe: Boolean, actionTimeToken: Long): Pair<Int, ChatReaction>? {
        val item = items.firstOrNull { it.timeToken == messageTimeToken }
        val index = items.indexOf(item)
        var reaction = item?.reactions?.firstOrNull { it.value == value }
        if (reaction == null) {
            // userTimeToken is recorded only for the current user's own reaction.
            reaction = ChatReaction(value, 1, isPressedByMe, if (isPressedByMe) actionTimeToken else null)
            if (item?.reactions == null) {
                item?.reactions = mutableListOf()
            }
            item?.reactions?.add(reaction)
        } else {
            // A reaction from someone else leaves the existing isPressedByMe flag untouched.
            if (isPressedByMe) {
                reaction.isPressedByMe = isPressedByMe
                reaction.userTimeToken = actionTimeToken
            }
            reaction.plusReaction()
        }
        return item?.let { index to reaction }
    }

    /**
     * Removes one reaction. It is dropped from the list once its count reaches 0, yet the
     * decremented object is still returned for the caller's refresh.
     */
    fun minusReaction(value: String, messageTimeToken: Long?, isPressedByMe: Boolean): Pair<Int, ChatReaction>? {
        val item = items.firstOrNull { it.timeToken == messageTimeToken }
        val index = items.indexOf(item)
        val reaction = item?.reactions?.firstOrNull { it.value == value }
        reaction?.minusReaction()
        if (reaction?.count == 0) item?.reactions?.remove(reaction)
        if (isPressedByMe) {
            reaction?.isPressedByMe = false
            reaction?.userTimeToken = null
        }
        // An empty list becomes null again, matching a message that never had reactions.
        if (item?.reactions?.isEmpty() == true) {
            item.reactions = null
        }
        return if (item != null && reaction != null) {
            index to reaction
        } else null
    }
}
