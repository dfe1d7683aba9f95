/*
 * Lists three UI states: channels, programmes, and all content.
 */
package com.tordanor.android.epg_ui.presentation.mobile

enum class UI_STATE {
    CHANNELS, PROGRAMMS, ALL_CONTENT
}
