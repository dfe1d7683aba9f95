package com.tordanor.android.ui_mobile.chat

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNFetchMessageItem
import com.pubnub.api.models.consumer.message_actions.PNMessageAction
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import com.tordanor.android.ui_mobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The chat of one channel at a time over PubNub: subscribes to it, loads its history page by page
 * and sends message actions (reactions, deletes, updates). Everything received comes out of
 * chatFlow as ChatEvents, emitted in the given scope.
 */
class ChatLogic(private val pubNub: PubNub, private val context: Context, private val scope: CoroutineScope) {

    private val events = MutableSharedFlow<ChatEvent>(extraBufferCapacity = 64)
    val chatFlow: Flow<ChatEvent> = events

    private var channel: String? = null

    private val listener = object : SubscribeCallback() {
        override fun status(pubnub: PubNub, pnStatus: PNStatus) {}

        override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
            if (pnMessageResult.channel == channel) {
                emit(ChatEvent.ReceiveMessageEvent(toItem(pnMessageResult.publisher, pnMessageResult.message, pnMessageResult.timetoken, pnMessageResult.userMetadata, null)))
            }
        }

        override fun presence(pubnub: PubNub, pnPresenceEventResult: PNPresenceEventResult) {}

        override fun signal(pubnub: PubNub, pnSignalResult: PNSignalResult) {}

        override fun uuid(pubnub: PubNub, pnUUIDMetadataResult: PNUUIDMetadataResult) {}

        override fun channel(pubnub: PubNub, pnChannelMetadataResult: PNChannelMetadataResult) {}

        override fun membership(pubnub: PubNub, pnMembershipResult: PNMembershipResult) {}

        override fun messageAction(pubnub: PubNub, pnMessageActionResult: PNMessageActionResult) {
            if (pnMessageActionResult.channel == channel) emit(ChatEvent.ReceiveActionEvent(pnMessageActionResult))
        }

        override fun file(pubnub: PubNub, pnFileEventResult: PNFileEventResult) {
            if (pnFileEventResult.channel == channel) emit(ChatEvent.ReceiveFileEvent(pnFileEventResult))
        }
    }

    /**
     * Leaves the previous channel. With chat enabled for the new one it subscribes and loads the
     * latest history; otherwise the count is reset to 0 and nothing is loaded.
     */
    fun changeChatChannel(channelName: String, isChatEnableForChannel: Boolean) {
        stopAll()
        if (!isChatEnableForChannel) {
            emit(ChatEvent.UpdateMessageCountEvent(true, 0))
            return
        }
        channel = channelName
        pubNub.addListener(listener)
        pubNub.subscribe().channels(listOf(channelName)).execute()
        fetchMessages(channelName, null)
    }

    /**
     * Loads the page of messages older than startTimeToken (the newest page when null). The first
     * page also gives the message count.
     */
    fun fetchMessages(channelName: String, startTimeToken: Long?) {
        pubNub.fetchMessages()
            .channels(listOf(channelName))
            .maximumPerChannel(PAGE_SIZE)
            .start(startTimeToken)
            .includeMeta(true)
            .includeMessageActions(true)
            .async { result, status ->
                if (status.isError || channelName != channel) return@async
                val items = result?.channels?.get(channelName).orEmpty().map { toHistoryItem(it) }
                if (items.isNotEmpty()) emit(ChatEvent.FetchHistoryEvent(items))
                if (startTimeToken == null) emit(ChatEvent.UpdateMessageCountEvent(true, items.size))
            }
    }

    fun sendAction(value: String, channelName: String, messageTimeToken: Long, type: String) {
        pubNub.addMessageAction()
            .channel(channelName)
            .messageAction(PNMessageAction().setType(type).setValue(value).setMessageTimetoken(messageTimeToken))
            .async { _, _ -> }
    }

    fun removeAction(channelName: String, messageTimeToken: Long, actionTimeToken: Long) {
        pubNub.removeMessageAction()
            .channel(channelName)
            .messageTimetoken(messageTimeToken)
            .actionTimetoken(actionTimeToken)
            .async { _, _ -> }
    }

    /** Unsubscribes and stops listening; a later changeChatChannel starts again. */
    fun stopAll() {
        channel?.let { pubNub.unsubscribe().channels(listOf(it)).execute() }
        pubNub.removeListener(listener)
        channel = null
    }

    private fun emit(event: ChatEvent) {
        scope.launch { events.emit(event) }
    }

    /**
     * A history entry with its actions applied: a deleted message shows the deleted text, an
     * updated one its last value, and reactions are counted per value.
     */
    private fun toHistoryItem(entry: PNFetchMessageItem): MessageItem {
        val actions = entry.actions
        val myUuid = pubNub.configuration.uuid
        val reactions = actions?.get(ActionType.REACTION.value)?.map { (value, givers) ->
            val mine = givers.firstOrNull { it.uuid == myUuid }
            ChatReaction(value, givers.size, mine != null, mine?.actionTimetoken?.toLongOrNull())
        }?.toMutableList()
        val item = toItem(entry.uuid.orEmpty(), entry.message, entry.timetoken, entry.meta, reactions?.takeIf { it.isNotEmpty() })
        return when {
            !actions?.get(ActionType.DELETED.value).isNullOrEmpty() ->
                item.copy(contentType = ChatContentTypes.DELETED, message = context.getString(R.string.mobile_chat_delete_comment), reactions = null)
            !actions?.get(ActionType.UPDATE.value).isNullOrEmpty() ->
                item.copy(message = actions!![ActionType.UPDATE.value]!!.keys.last())
            else -> item
        }
    }

    /** A published {"payload": text} becomes a TEXT item holding the payload as JSON. */
    private fun toItem(publisher: String, message: JsonElement?, timeToken: Long?, meta: JsonElement?, reactions: MutableList<ChatReaction>?): MessageItem {
        val payload = if (message?.isJsonObject == true) message.asJsonObject.get("payload") else message
        val userMeta = if (meta?.isJsonObject == true) Gson().fromJson(meta, UserMeta::class.java) else null
        return MessageItem(ChatContentTypes.TEXT, publisher, null, payload?.toString().orEmpty(), timeToken ?: -1L, reactions, userMeta)
    }

    private companion object {
        const val PAGE_SIZE = 25
    }
}
