/*
 * States of a channel's EPG programme list, stored in EpgItem.state.
 */
package com.tordanor.android.epg_core

enum class EpgProgrammesState {
    LOADED, LOADING, LOCKED, NO_PROGRAMM, NO_EPG
}
