/*
 * Kind of content played; it picks cast metadata, stream type and stop rules.
 */
package com.tordanor.media_ui.presentation

enum class PlayerType {
    TV,
    MOVIE,
    CATCHUP,
    TV_SHOW;
}
