/*
 * Binds one chat message to a row that shows an avatar initial on a tinted circle, a
 * header-plus-body text and the message's reaction chips. bind takes the initial and the colour
 * from the nickname, falling back to the publisher for the initial. It unescapes or escapes the
 * message text by content type and builds one spannable with separate styling for the header and
 * body ranges. After binding, addReaction and minusReaction pass reaction updates straight to the
 * MobileChatReactionView, and clear empties it. The reaction-item listener is stored by
 * setReactionItemClickListener and reaches chips only when bind or addReaction runs after it.
 */
package com.tordanor.android.ui_mobile.chat

import android.graphics.PorterDuff
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.ui_mobile.R
import kotlin.math.abs

class MobileChatTextViewHolder(private val view : View): RecyclerView.ViewHolder(view), ChatHolder {
    private val avatarView: TextView = itemView.findViewById(R.id.mobile_chat_item_text_holder_avatar)
    private val publisherView: TextView = itemView.findViewById(R.id.mobile_chat_item_text_holder_text)
    private val reactionBtnView: ImageView = itemView.findViewById(R.id.mobile_chat_item_text_holder_add_reaction)
    private val reactionsContainer: MobileChatReactionView = itemView.findViewById(R.id.mobile_chat_item_text_holder_reaction_container)
    /**
     * Null until setReactionItemClickListener runs; bind and addReaction hand whatever value it
     * holds at that moment to the chips.
     */
    private var reactionItemClickListener: View.OnClickListener? = null

    companion object {
        fun create(parent: ViewGroup): MobileChatTextViewHolder {
            val view : View = LayoutInflater.from(parent.context)
                .inflate(R.layout.mobile_chat_item_text_holder, parent, false)
            return MobileChatTextViewHolder(view)
        }
    }

    override fun bind(messageItem: MessageItem) {
        avatarView.text = messageItem.userMeta?.nickname?.first()?.toString() ?:  messageItem.publisher.first().toString()
        // Deleted messages hide the add-reaction button.
        reactionBtnView.visibility = if(messageItem.contentType != ChatContentTypes.DELETED) View.VISIBLE else View.GONE
        // Kotlin's % keeps the dividend's sign, so abs brings any hash into 0 to 4; e.g. a hash of
        // -7 gives -2, then 2, the third colour, and a null nickname gives 0, the first.
        setupColoredButtonBgr(avatarView, abs((messageItem.userMeta?.nickname?.hashCode() ?: 0) % 5))
        // TEXT messages lose their first and last characters, then have the escape pairs \n, \\
        // and \" turned into newline, backslash and quote, in that order; other types instead get
        // a backslash put before every double quote.
        val messageTxt = if(messageItem.contentType == ChatContentTypes.TEXT) {
            messageItem.message.drop(1).dropLast(1)
                .replace("\\n","\n")
                .replace("\\\\","\\")
                .replace("\\\"","\"")
        }
        else {
            messageItem.message.replace(Regex("\""),"\\\"")
        }
        // The leading space separates the body from the header once both are appended.
        val messageTxtFormatted = " " + messageTxt
        val publisherNickname = messageItem.userMeta?.nickname ?: messageItem.publisher
        // The time token is divided by 10000 before DateFormatUtils formats it, and the result
        // goes in parentheses after the display name.
        val header = "$publisherNickname (${DateFormatUtils.formTimeString(view.context,
            messageItem.timeToken / 10000)})"
        // fullText is used only for its length; it equals the builder's final content, so the body
        // spans run from header.length to the end, e.g. an 11-character header and body " hi" give
        // a body range of 11 to 14.
        val fullText = header + messageTxtFormatted
        val spannableString = SpannableStringBuilder()
        spannableString.apply {
            append(header)
            setSpan(TextAppearanceSpan(view.context, R.style.TextProductSansRegular_mob), 0, header.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(view.context.getColorFromAttr(R.attr.custom_theme_header_text_color)), 0, header.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(view.context.resources.getDimensionPixelSize(R.dimen.body_14px_14sp)), 0, header.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(messageTxtFormatted)
            setSpan(TextAppearanceSpan(view.context, R.style.TextIbmPlexSansRegular_mob), header.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Deleted messages draw their body in the theme's error colour instead of the body
            // colour.
            setSpan(ForegroundColorSpan(if(messageItem.contentType != ChatContentTypes.DELETED) view.context.getColorFromAttr(R.attr.custom_theme_body_text_color) else view.context.getColorFromAttr(R.attr.custom_theme_error_text_color) ), header.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(view.context.resources.getDimensionPixelSize(R.dimen.body_14px_14sp)), header.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        publisherView.setText(spannableString, TextView.BufferType.SPANNABLE)

        // bind adds to the chips already in the reaction view and never removes any; clear() is
        // what removes them, so a reused holder keeps old chips unless clear runs first.
        messageItem.reactions?.let {
            setupReactions(it, reactionItemClickListener)
        }
    }

    override fun clear() {
        reactionsContainer.clearReactions()
    }

    fun addReaction(item: ChatReaction) {
        reactionsContainer.addReaction(item, reactionItemClickListener)
    }

    fun minusReaction(item: ChatReaction) {
        reactionsContainer.minusReaction(item)
    }


    private fun setupReactions(value: List<ChatReaction>, reactionItemClickListener: View.OnClickListener?) {
        reactionsContainer.addReactions(value, reactionItemClickListener)
    }

    /**
     * Loads the round shape, multiplies its colours by the theme colour that the index selects,
     * and sets the result as the TextView's background.
     */
    private fun setupColoredButtonBgr(image: TextView, index: Int) {
        val drawable = ContextCompat.getDrawable(image.context, R.drawable.mobile_chat_round_shape)
        val color = image.context.getColorFromAttr(getColorByIndex(index))
        drawable?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        image.background = drawable
    }

    /**
     * Maps an index to one of five profile colour attributes, repeating them for 5 to 9; bind
     * passes only 0 to 4, and any negative index or one above 9 falls to the fifth colour.
     */
    private fun getColorByIndex(index: Int): Int {
        return when(index) {
            0 -> com.tordanor.android.settings_ui.R.attr.custom_theme_first_profile_bg_color
            1 -> com.tordanor.android.settings_ui.R.attr.custom_theme_second_profile_bg_color
            2 -> com.tordanor.android.settings_ui.R.attr.custom_theme_third_profile_bg_color
            3 -> com.tordanor.android.settings_ui.R.attr.custom_theme_fourth_profile_bg_color
            4 -> com.tordanor.android.settings_ui.R.attr.custom_theme_fifth_profile_bg_color
            5 -> com.tordanor.android.settings_ui.R.attr.custom_theme_first_profile_bg_color
            6 -> com.tordanor.android.settings_ui.R.attr.custom_theme_second_profile_bg_color
            7 -> com.tordanor.android.settings_ui.R.attr.custom_theme_third_profile_bg_color
            8 -> com.tordanor.android.settings_ui.R.attr.custom_theme_fourth_profile_bg_color
            9 -> com.tordanor.android.settings_ui.R.attr.custom_theme_fifth_profile_bg_color
            else -> com.tordanor.android.settings_ui.R.attr.custom_theme_fifth_profile_bg_color
        }
    }

    /**
     * Clicks on the add-reaction button go to the given listener; bind hides this button for
     * deleted messages.
     */
    override fun setReactionClickListener(onReactionBtnPressed: View.OnClickListener) {
        reactionBtnView.setOnClickListener(onReactionBtnPressed)
    }

    override fun setDeleteClickListener(listener: View.OnClickListener) {}

    override fun setUpdateClickListener(listener: View.OnClickListener) {}

    override fun changeReactionBtnSelecting(isSelect: Boolean) {
        reactionBtnView.isSelected = isSelect
    }

    /**
     * Only stores the listener; chips already shown keep their old listener until the next bind or
     * addReaction reapplies it.
     */
    override fun setReactionItemClickListener(onReactionItemClickListener: View.OnClickListener) {
        this.reactionItemClickListener = onReactionItemClickListener
    }
}
