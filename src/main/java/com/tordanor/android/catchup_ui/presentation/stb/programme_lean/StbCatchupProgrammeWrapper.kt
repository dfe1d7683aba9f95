package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

/**
 * The record row that follows a programme in the STB catch-up grid while NPVR is active.
 */
data class StbCatchupProgrammeWrapper(val programme: CatchupProgramme)
