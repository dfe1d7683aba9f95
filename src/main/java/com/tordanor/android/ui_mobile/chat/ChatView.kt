/*
 * Shows a chat panel for one PubNub channel and sends text, files, edits, deletions and reactions
 * to it, all from a single ConstraintLayout that also serves as the MobileChatProvider. The init
 * block inflates the layout and wires every listener. changeChatChannel then builds the channel
 * name, resets per-channel state, restarts the collector on chatLogic.chatFlow and hands the
 * channel to ChatLogic. Each collected event is posted to the UI thread and routed to addMessage,
 * receiveAction, addOldMessage or updateMessageCount. Shared state is nameChannelValue, which
 * gates every send, plus selectedViewHolder for the row whose reaction picker is open and
 * messageCount for the title, while a shimmer placeholder covers the list until a count event
 * arrives.
 */
package com.tordanor.android.ui_mobile.chat

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.doOnPreDraw
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.pubnub.api.PubNub
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import com.tordanor.android.base_core.domain.ChatUserData
import com.tordanor.android.base_ui.common.shimmer.ShimmerFrameLayout
import com.tordanor.android.base_ui.mobile.MobileChatProvider
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.hideKeyBoard
import com.tordanor.android.ui_mobile.R
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ChatView(
        context: Context,
        private val pubNub: PubNub,
        activationClickListener: View.OnClickListener,
        private val chatUserData: ChatUserData,
        private val coroutineScope: CoroutineScope
) : ConstraintLayout(context), MobileChatProvider {

    /**
     * Built once in init from the same PubNub client and coroutine scope; history fetches, actions
     * and channel switches all go through it.
     */
    private var chatLogic: ChatLogic? = null

    private var recyclerView: RecyclerView? = null
    private var inputChatField: ChatInputView? = null

    private var mobileChatLayoutTopContainer: View? = null

    /**
     * Assigned only by changeChatChannel, so until a channel is chosen every send path below finds
     * it null and does nothing.
     */
    private var nameChannelValue: String? = null

    private var chatReactionsInputContainer: ViewGroup? = null

    private var chatActivationView: ImageView? = null
    private var chatTitleView: TextView? = null
    private var chatShimmerFrameLayout: ShimmerFrameLayout? = null

    private var chatNewMessagesHint: View? = null
    private var chatShimmerInternalContainer: ConstraintLayout? = null

    /**
     * Last value passed to onImeChanged; addMessage uses it to scroll for the user's own messages
     * even when the focus check fails.
     */
    private var isImeVisible: Boolean = false

    private var adapter: MobileChatAdapter? = null
    /**
     * Shown in the title through updateMessageCount; addMessage increments it and
     * changeChatChannel resets it to zero.
     */
    private var messageCount: Int = 0
    /**
     * Row whose reaction controller is currently selected; reactionsClickListener reads its
     * adapter position to know which message a picker tap targets.
     */
    private var selectedViewHolder: RecyclerView.ViewHolder? = null

    private val chatInputEventListener = object : ChatInputEventListener {
        override fun submitEvent(text: String) {
            // A null or empty channel means no channel has been chosen yet, so typed text is
            // dropped rather than published.
            if (!nameChannelValue.isNullOrEmpty()) {
                nameChannelValue?.let { submitUpdate(it, text) }
            }
        }

        override fun commitContentEvent(file: InputStream?, inputContentInfo: InputContentInfoCompat) {
            if (!nameChannelValue.isNullOrEmpty()) {
                // Uploads the committed content under the last path segment of its content URI;
                // the upload result is ignored, so a failed upload shows nothing.
                pubNub
                        .sendFile()
                        .channel(nameChannelValue)
                        .fileName(inputContentInfo.contentUri.lastPathSegment)
                        .inputStream(file).async { _, _ -> }
            }
        }

    }

    private val chatItemEventListener = object : ChatItemEventListener {
        override fun deleteMessage(view: View) {
            val item = recyclerView?.findContainingViewHolder(view)?.run {
                adapter?.items?.get(adapterPosition)
            }

            // Rows already marked deleted cannot be deleted again.
            if (item?.contentType == ChatContentTypes.DELETED)
                return

            // Only messages whose publisher matches this client's PubNub uuid get the dialog; taps
            // on other users' messages do nothing.
            if (item?.publisher == pubNub.configuration.uuid) {
                val deleteDialog = DialogFactory.createDeleteDialog(
                        view.context,
                        context.getString(R.string.mobile_chat_delete_title),
                        context.getString(R.string.mobile_chat_delete_message),
                        context.getString(R.string.exit_btn)
                ) { _, _ ->
                    if (item != null && nameChannelValue != null) nameChannelValue?.let {
                        // Deletion is sent as a DELETED message action carrying the value "." and
                        // the message's time token; the row is changed only when receiveAction
                        // later gets that action back.
                        chatLogic?.sendAction(".", it, item.timeToken, ActionType.DELETED.value)
                    }

                }

                deleteDialog.show()
                // The dialog window takes its background from the theme attribute resolved on this
                // view's context.
                deleteDialog.window?.setBackgroundDrawable(ColorDrawable(
                        context.getColorFromAttr(com.tordanor.android.library_ui.R.attr.custom_theme_background_color)))
            }
        }

        override fun updateMessage(view: View) {
            val item = recyclerView?.findContainingViewHolder(view)?.run {
                adapter?.items?.get(adapterPosition)
            }
            if (item != null) {
                nameChannelValue?.let {
                    chatLogic?.sendAction("value for update", it, item.timeToken, ActionType.UPDATE.value)
                }
            }
        }

        // The adapter passes the start date for the next history page, and the fetched page
        // returns through FetchHistoryEvent into addOldMessage.
        override fun loadMoreItemsIfNeed(startDate: Long) {
            nameChannelValue?.let {
                chatLogic?.fetchMessages(it, startDate)
            }
        }

        override fun reactionControllerClickEvent(view: View) {
            // Read before the previous holder is deselected; a selected controller means the picker
            // is open for this row, so the tap closes it.
            val needToShowReactions = view.isSelected.not()
            (selectedViewHolder as? ChatHolder)?.changeReactionBtnSelecting(false)
            // Set before showReactionsInput or hideReactionsInput runs, because showReactionsInput
            // marks this holder's controller as selected.
            selectedViewHolder = recyclerView?.findContainingViewHolder(view)
            if (needToShowReactions) {
                inputChatField?.clearText()
                showReactionsInput()
            } else hideReactionsInput()
        }

        override fun reactionClickEvent(view: View) {
            val holder = recyclerView?.findContainingViewHolder(view)
            holder?.run {
                // NO_POSITION means the row is leaving the adapter, so the tap is ignored.
                val item: MessageItem? = if (adapterPosition != RecyclerView.NO_POSITION) {
                    adapter?.items?.get(adapterPosition)
                } else {
                    null
                }
                // Only the text before the first space is compared, e.g. a label "X 3" yields "X";
                // a label with no space is used whole.
                val reactionValue: String = (view as TextView).text.toString().substringBefore(" ")


                if (item != null && nameChannelValue != null) {

                    val publisherReaction = item.reactions?.firstOrNull { it.value == reactionValue }
                    // A selected reaction view means the current user has already reacted, so the
                    // tap removes that reaction by its own action time token; otherwise it adds a
                    // new one.
                    if (view.isSelected) {
                        publisherReaction?.userTimeToken?.let { userTimeToken ->
                            nameChannelValue?.let {
                                chatLogic?.removeAction(it, item.timeToken, userTimeToken)
                            }
                        }
                    } else {
                        nameChannelValue?.let {
                            chatLogic?.sendAction(reactionValue, it, item.timeToken, ActionType.REACTION.value)
                        }
                    }

                }
            }
        }

        override fun touchEvent(v: View, event: MotionEvent) {
            hideReactionsInput()
        }

        override fun viewingEvent(view: View) {
            // The hint is cleared only once the last item scrolls into view; an unresolved holder
            // counts as position 0, which is the last item only when the list holds a single
            // message.
            if (chatNewMessagesHint != null && chatNewMessagesHint?.visibility == View.VISIBLE) {
                val holder = recyclerView?.findContainingViewHolder(view)
                val position = holder?.adapterPosition ?: 0
                val isLast = adapter?.items?.let { position == it.lastIndex } ?: false
                if (isLast) {
                    chatNewMessagesHint?.visibility = View.INVISIBLE
                }
            }
        }
    }

    private val reactionsClickListener = OnClickListener { view: View ->
        //todo check this if after handle reactions
        val position = selectedViewHolder?.adapterPosition
        val message = if (position != null && position != RecyclerView.NO_POSITION) {
            adapter?.items?.get(position)
        } else {
            null
        }
        // Unlike reactionClickEvent, the picker compares the full label text with the stored
        // reaction values.
        val newReactionVal = (view as TextView).text.toString()
        if (message != null && nameChannelValue != null) {
            val publisherReaction: ChatReaction? = message.reactions?.firstOrNull { it.value == newReactionVal }
            // Toggles by isPressedByMe: an existing reaction of the current user is removed, any
            // other choice is sent as a new REACTION action.
            if (publisherReaction != null && publisherReaction.isPressedByMe) {
                publisherReaction.userTimeToken?.let { userTimeToken ->
                    nameChannelValue?.let {
                        chatLogic?.removeAction(it, message.timeToken, userTimeToken)
                    }
                }
            } else {
                nameChannelValue?.let { chatLogic?.sendAction(newReactionVal, it, message.timeToken, ActionType.REACTION.value) }
            }
        }
    }

    private val indicatorClickListener = OnClickListener { view ->
        hideReactionsInput()
        // Posted so the scroll runs after any pending layout pass; the indicator is hidden
        // straight away.
        recyclerView?.post {
            recyclerView?.scrollToPosition(adapter!!.items.lastIndex)
        }
        view.visibility = View.INVISIBLE
    }

    /**
     * Any touch on the list closes the reaction picker; returning false lets the RecyclerView go
     * on to handle the same touch for scrolling and item clicks.
     */
    val onRecyclerViewTouchListener = View.OnTouchListener { _, event ->
        hideReactionsInput()
        // performClick runs on this ChatView itself, not on the RecyclerView.
        performClick()
        return@OnTouchListener false
    }

    /**
     * Inflation has to come first because every findViewById below reads from the inflated
     * mobile_chat_layout.
     */
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.mobile_chat_layout, this, true)

        chatLogic = ChatLogic(pubNub, context, coroutineScope)

        recyclerView = findViewById(R.id.mobile_chat_messages_recycler)
        inputChatField = findViewById(R.id.mobile_chat_layout_input_container)
        mobileChatLayoutTopContainer = findViewById(R.id.mobile_chat_layout_top_container)

        inputChatField?.apply {
            setHint(context.resources.getString(R.string.mobile_chat_edit_hint, chatUserData.subscriberName))
        }

        chatReactionsInputContainer = findViewById(R.id.mobile_chat_layout_input_reactions_container)

        chatActivationView = findViewById(R.id.mobile_chat_activation_btn_view)
        chatTitleView = findViewById(R.id.mobile_chat_title_view)
        chatShimmerFrameLayout = findViewById(R.id.mobile_chat_shimmer_layout)
        chatNewMessagesHint = findViewById(R.id.mobile_chat_new_message_indicator)

        chatNewMessagesHint?.setOnClickListener(indicatorClickListener)

        chatShimmerInternalContainer = findViewById(R.id.mobile_chat_shimmer_parent)
        // Runs once before the first draw, when the shimmer layout already has its measured
        // height, so formShimmerLayout can tell how many placeholder rows fit.
        chatShimmerFrameLayout?.doOnPreDraw { view ->
            formShimmerLayout()
        }

        // The view starts in the loading state until a count event from the chat flow switches the
        // shimmer off.
        changeShimmerState(true)

        mobileChatLayoutTopContainer?.setOnClickListener(activationClickListener)

        // Every TextView child of the reactions container acts as one reaction choice and shares
        // the same click listener.
        chatReactionsInputContainer?.children?.forEach { view ->
            if (view is TextView) {
                view.setOnClickListener(reactionsClickListener)
            }
        }

        inputChatField?.setEventListener(chatInputEventListener)

        adapter = MobileChatAdapter(chatItemEventListener)
        recyclerView?.adapter = adapter
        recyclerView?.setOnTouchListener(onRecyclerViewTouchListener)

    }

    /**
     * Clears the selection on the tracked holder before dropping it, so no row is left with its
     * controller highlighted.
     */
    private fun hideReactionsInput() {
        (selectedViewHolder as? ChatHolder)?.changeReactionBtnSelecting(false)
        selectedViewHolder = null
        chatReactionsInputContainer?.visibility = View.GONE
        inputChatField?.visibility = View.VISIBLE
    }

    private fun showReactionsInput() {
        (selectedViewHolder as? ChatHolder)?.changeReactionBtnSelecting(true)
        // The input becomes INVISIBLE instead of GONE, so it keeps its space while the reactions
        // row covers it.
        inputChatField?.visibility = View.INVISIBLE
        chatReactionsInputContainer?.visibility = View.VISIBLE
    }

    /**
     * Publishes the text wrapped as a JSON object with one "payload" property; a failed publish
     * only prints the stack trace and leaves the UI unchanged.
     */
    private fun submitUpdate(channelName: String, anEntry: String) {
        val entryAsJson = JsonObject()
        entryAsJson.addProperty("payload", anEntry)

        pubNub
                .publish()
                .channel(channelName)
                .message(entryAsJson).async { _, status ->
                    if (status.isError) {
                        status.errorData.throwable.printStackTrace()
                    }
                }

    }

    internal fun addOldMessage(messages: List<MessageItem>) {
        adapter?.updateDataList(messages)
        // Scrolls to the index equal to the batch's last index, counted from the top of the
        // adapter list.
        recyclerView?.scrollToPosition(messages.lastIndex)
    }

    internal fun addMessage(messageItem: MessageItem) {
        // Pre-increments the counter so the title shows the new total; with isNeedClearCount
        // false, updateMessageCount displays the stored field.
        updateMessageCount(false, ++messageCount)

        val isMyMessage: Boolean = pubNub.configuration.uuid == messageItem.publisher

        // Read before insertItem, so it is compared with the old last index to tell whether the
        // user was already at the bottom of the list.
        val lastVisibleItem = (recyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        val isLastViewMessage = adapter?.items?.let { lastVisibleItem == it.lastIndex } ?: false
        // True when the user was viewing the newest message or wrote this one; only then is the
        // focus check tried.
        val justSendMessage = isLastViewMessage || isMyMessage

        adapter?.insertItem(messageItem)

        // scroll only while the reactions input is hidden and the chat has window focus
        val chatLayoutFocused = if (justSendMessage) {
            chatReactionsInputContainer != null &&
                    chatReactionsInputContainer?.visibility != View.VISIBLE &&
                    (parent as ViewGroup).children.any { it.hasWindowFocus() }
        } else {
            false
        }

        // An own message sent while the keyboard is open always scrolls into view; every case that
        // does not scroll shows the new-messages indicator instead.
        if (chatLayoutFocused || (isImeVisible && isMyMessage)) {

            recyclerView?.post {
                adapter?.items?.apply {
                    recyclerView?.scrollToPosition(lastIndex)
                }
            }
        } else {
            chatNewMessagesHint?.visibility = View.VISIBLE
        }
    }

    internal fun receiveAction(pnMessageActionResult: PNMessageActionResult) {

        // The three type checks are independent; an action whose type matches none of them is
        // ignored.
        if (pnMessageActionResult.messageAction.type == ActionType.UPDATE.value) {
            adapter?.updateMessage(pnMessageActionResult.messageAction.value,
                    pnMessageActionResult.messageAction.messageTimetoken)
        }

        if (pnMessageActionResult.messageAction.type == ActionType.DELETED.value) {
            // A deleted message is looked up by its time token and given the localized
            // deleted-comment text.
            adapter?.removeItem(context.getString(
                    R.string.mobile_chat_delete_comment), pnMessageActionResult.messageAction.messageTimetoken)
        }

        if (pnMessageActionResult.messageAction.type == ActionType.REACTION.value) {
            val reactionValue = pnMessageActionResult.messageAction.value
            // Removal is told apart from addition by the event field, not by the action type.
            val isRemoved = pnMessageActionResult.event == ActionType.REMOVED.value
            if (isRemoved) {
                val positions: Pair<Int, ChatReaction>? = adapter?.minusReaction(reactionValue,
                        pnMessageActionResult.messageAction.messageTimetoken,
                        pnMessageActionResult.messageAction.uuid == pubNub.configuration.uuid)
                // The pair holds the adapter position and the changed reaction;
                // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
                // only visible rows are updated in place.
                if (positions != null && positions.first != RecyclerView.NO_POSITION) {
                    val mobileChatTextViewHolder = recyclerView?.findViewHolderForAdapterPosition(positions.first) as? MobileChatTextViewHolder
                    mobileChatTextViewHolder?.minusReaction(positions.second)
                }
            } else {
                // The action time token is passed along with the new reaction, so this user's own
                // reaction can later be removed by that token.
                val positions: Pair<Int, ChatReaction>? = adapter?.addReaction(reactionValue,
                        pnMessageActionResult.messageAction.messageTimetoken,
                        pnMessageActionResult.messageAction.uuid == pubNub.configuration.uuid,
                        pnMessageActionResult.messageAction.actionTimetoken)

                if (positions != null && positions.first != RecyclerView.NO_POSITION) {
                    val mobileChatTextViewHolder = recyclerView?.findViewHolderForAdapterPosition(positions.first) as? MobileChatTextViewHolder
                    mobileChatTextViewHolder?.addReaction(positions.second)
                }
            }
        }
    }

    override fun getChatActivationView(): View? {
        return mobileChatLayoutTopContainer
    }

    override fun getChatAnimationView(): View? {
        return chatActivationView
    }

    override fun onImeChanged(isImeVisible: Boolean, phone: Boolean) {
        // Keeps the keyboard state for addMessage and tightens the input's bottom margin while the
        // keyboard is shown.
        val layoutParams = inputChatField?.layoutParams as ConstraintLayout.LayoutParams

        if (isImeVisible) {
            layoutParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.margin_5px_5dp)
        } else {
            layoutParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.margin_20px_20dp)
        }

        this.isImeVisible = isImeVisible
    }

    override fun changeChatChannel(id: String, isChatEnableForChannel: Boolean, contentType: String) {

        // Strips whitespace, commas, colons, asterisks, slashes and backslashes, e.g. "News:
        // Live/1" becomes "NewsLive1".
        val channelNameForPN = id
                .replace("""\s|,|:|\*|/|\\""".toRegex(), "")

        hideReactionsInput()
        // The collector is restarted before ChatLogic switches channels, so events for the new
        // channel are not missed.
        reLinkFlow()

        if (selectedViewHolder != null) {
            (selectedViewHolder as? ChatHolder)?.changeReactionBtnSelecting(false)
        }
        selectedViewHolder = null
        adapter?.clear()

        inputChatField?.clearText()

        messageCount = 0

        // With pid 7 and content type "video" the example above gives "7-video-NewsLive1".
        val channelName = chatUserData.pid.toString() + "-" + contentType + "-" + channelNameForPN

        nameChannelValue = channelName

        // The list stays hidden behind the shimmer until the new channel's first
        // UpdateMessageCountEvent.
        changeShimmerState(true)

        chatLogic?.changeChatChannel(channelName, isChatEnableForChannel)
    }

    private fun reLinkFlow() {
        // cancelChildren stops every coroutine in the shared scope, not only the earlier
        // collector, so one collector remains after each relink.
        coroutineScope.coroutineContext.cancelChildren()

        coroutineScope.launch {
            chatLogic?.chatFlow?.collect { chatEvent ->
                post {
                    when (chatEvent) {
                        is ChatEvent.ReceiveMessageEvent -> {
                            chatEvent.payload?.also { addMessage(it) }
                        }

                        is ChatEvent.ReceiveFileEvent -> {
                            //nothing to do
                        }

                        is ChatEvent.ReceiveActionEvent -> {
                            chatEvent.payload?.also { receiveAction(it) }
                        }

                        is ChatEvent.FetchHistoryEvent -> {
                            chatEvent.payload?.also { addOldMessage(it) }
                        }

                        is ChatEvent.UpdateMessageCountEvent -> {
                            // A count event is the signal that the channel has loaded, so it also
                            // ends the placeholder state.
                            changeShimmerState(false)
                            updateMessageCount(chatEvent.isNeedClearCount, chatEvent.count)
                        }
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Stops ChatLogic's work and hides the keyboard before the view leaves the window.
        chatLogic?.stopAll()
        hideKeyBoard()
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        // After reattachment the collector is restarted only if a channel was already chosen.
        if (!nameChannelValue.isNullOrEmpty()) {
            reLinkFlow()
        }
        super.onAttachedToWindow()
    }

    internal fun updateMessageCount(isNeedClearCount: Boolean, count: Int) {
        // When clearing, the passed count replaces the stored one; otherwise the count argument is
        // ignored and the stored field is shown.
        if (isNeedClearCount) messageCount = count
        val messages = context.getString(R.string.mobile_chat_title, getFormattedCount(messageCount))
        chatTitleView?.text = messages
    }

    internal fun changeShimmerState(isShimmer: Boolean) {
        recyclerView?.visibility = View.GONE
        chatShimmerFrameLayout?.visibility = View.VISIBLE
        chatShimmerFrameLayout?.startShimmer()

        // true hides the keyboard and stops the input from taking focus by touch; false shows the
        // list and makes the input focusable by touch again.
        if (isShimmer) {
            inputChatField?.also { it.hideKeyBoard() }
            recyclerView?.visibility = View.GONE
            chatShimmerFrameLayout?.visibility = View.VISIBLE
            chatShimmerFrameLayout?.startShimmer()
            inputChatField?.setFocusableInTouchMode(false)
        } else {
            chatShimmerFrameLayout?.visibility = View.GONE
            chatShimmerFrameLayout?.stopShimmer()
            recyclerView?.visibility = View.VISIBLE
            inputChatField?.setFocusableInTouchMode(true)
        }
    }

    internal fun formShimmerLayout() {
        val groupHeight = chatShimmerFrameLayout?.height ?: 0
        val shimmerSectionViewHeight = context.resources.getDimensionPixelSize(
                R.dimen.chat_shimmer_holder_height)
        val shimmerMargin = context.resources.getDimensionPixelSize(R.dimen.margin_30px_30dp)
        // Integer division gives the number of rows that fit, e.g. a height of 1000 px with 120 px
        // rows and 30 px margins yields 6 rows; a height of 0 yields none.
        val containerCount = groupHeight / (shimmerSectionViewHeight + shimmerMargin)

        var previousView: View? = null
        for (i in 0 until containerCount) {
            // Each row needs a generated id because the next row is constrained below it by that
            // id.
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.mobile_chat_shimmer_holder,
                            chatShimmerInternalContainer, false)
                    .apply { id = View.generateViewId() }

            val layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID

                // The first row is pinned to the parent's top, and each later row sits
                // shimmerMargin below the previous row.
                when {
                    previousView == null -> {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    i == containerCount -> {
                        topToBottom = previousView!!.id
                        topMargin = shimmerMargin
                    }
                    else -> {
                        topToBottom = previousView!!.id
                        topMargin = shimmerMargin
                    }
                }
            }
            view.layoutParams = layoutParams
            chatShimmerInternalContainer?.addView(view)

            previousView = view
        }

    }

}
