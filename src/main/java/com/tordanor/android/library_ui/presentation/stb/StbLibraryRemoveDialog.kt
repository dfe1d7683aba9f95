/*
 * Declares StbLibraryRemoveDialog as a class with no members or supertype.
 */
package com.tordanor.android.library_ui.presentation.stb

class StbLibraryRemoveDialog
