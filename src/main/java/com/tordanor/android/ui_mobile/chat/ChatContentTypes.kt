package com.tordanor.android.ui_mobile.chat

/**
 * Unknown names, including different letter case, fall back to TEXT.
 */
fun findValueForChatContentType(text: String): ChatContentTypes {
    return ChatContentTypes.values().find { it.name == text } ?: ChatContentTypes.TEXT
}

enum class ChatContentTypes { TEXT, DELETED, IMAGE }

/**
 * PubNub message action types, and the event name of a removed action.
 */
enum class ActionType(val value: String) {
    UPDATE("update"), DELETED("deleted"), REACTION("reaction"), REMOVED("removed")
}
