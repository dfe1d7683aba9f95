package com.tordanor.android.ui_mobile.chat

/**
 * Unknown names, including different letter case, fall back to TEXT.
 */
fun findValueForChatContentType(text: String): ChatContentTypes {
    return ChatContentTypes.values().find { it.name == text } ?: ChatContentTypes.TEXT
}
