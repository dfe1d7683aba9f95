/*
 * Outgoing player events: URL requests, position reports, next and previous moves, and an optional
 * lock notice.
 */
package com.tordanor.media_ui.presentation

interface MediaEventProvider {
    fun requestUrl(isNewUrlNeed: Boolean)
    fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean)
    fun moveToNext()
    fun moveToPrevious()
    fun onItemLocked() {}
}
