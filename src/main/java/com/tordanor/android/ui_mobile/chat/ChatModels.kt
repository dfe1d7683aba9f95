package com.tordanor.android.ui_mobile.chat

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import java.io.InputStream
import java.util.Locale

/** One chat row; message holds the published text as JSON (a quoted string) or an image URL. */
data class MessageItem(
    val contentType: ChatContentTypes,
    val publisher: String,
    val avatarUrl: String?,
    val message: String,
    val timeToken: Long,
    var reactions: MutableList<ChatReaction>?,
    val userMeta: UserMeta? = null
)

data class UserMeta(val nickname: String?)

/** One reaction value on a message: how many gave it, and whether (and when) this user did. */
data class ChatReaction(val value: String, var count: Int, var isPressedByMe: Boolean, var userTimeToken: Long?) {
    fun plusReaction() {
        count++
    }

    fun minusReaction() {
        count--
    }
}

/** 999 stays as it is, 1500 reads 1.5K, 2000000 reads 2M. */
fun getFormattedCount(count: Int): String = when {
    count < 1000 -> count.toString()
    count < 1_000_000 -> String.format(Locale.US, "%.1fK", count / 1000f).replace(".0K", "K")
    else -> String.format(Locale.US, "%.1fM", count / 1_000_000f).replace(".0M", "M")
}

/** What ChatLogic delivers to the chat view. */
sealed class ChatEvent {
    class ReceiveMessageEvent(val payload: MessageItem?) : ChatEvent()
    class ReceiveFileEvent(val payload: PNFileEventResult?) : ChatEvent()
    class ReceiveActionEvent(val payload: PNMessageActionResult?) : ChatEvent()
    class FetchHistoryEvent(val payload: List<MessageItem>?) : ChatEvent()
    class UpdateMessageCountEvent(val isNeedClearCount: Boolean, val count: Int) : ChatEvent()
}

interface ChatHolder {
    fun bind(messageItem: MessageItem)
    fun clear()
    fun setUpdateClickListener(listener: View.OnClickListener)
    fun setDeleteClickListener(listener: View.OnClickListener)
    fun setReactionClickListener(onReactionBtnPressed: View.OnClickListener)
    fun setReactionItemClickListener(onReactionItemClickListener: View.OnClickListener)
    fun changeReactionBtnSelecting(isSelect: Boolean)
}

interface ChatInputEventListener {
    fun submitEvent(text: String)
    fun commitContentEvent(file: InputStream?, inputContentInfo: InputContentInfoCompat)
}

interface ChatItemEventListener {
    fun deleteMessage(view: View)
    fun updateMessage(view: View)
    fun loadMoreItemsIfNeed(startDate: Long)
    fun reactionControllerClickEvent(view: View)
    fun reactionClickEvent(view: View)
    fun touchEvent(v: View, event: MotionEvent)
    fun viewingEvent(view: View)
}

/** Hands an image the keyboard commits to the input's listener as a stream to send. */
class ChatInputContentListener(private val context: android.content.Context, private val chatInputView: ChatInputView) :
    EditTextWithImgSupport.EditContentListener {
    override fun commitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?) {
        chatInputView.eventListener?.commitContentEvent(context.contentResolver.openInputStream(inputContentInfo.contentUri), inputContentInfo)
    }
}
