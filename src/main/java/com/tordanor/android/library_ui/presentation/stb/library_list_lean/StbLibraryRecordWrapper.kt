/*
 * Marks a LibraryRecord so the presenter shows its delete-button face.
 */
package com.tordanor.android.library_ui.presentation.stb.library_list_lean

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

data class StbLibraryRecordWrapper(val libraryRecord: LibraryRecord)
