/*
 * Page sizes used by LibraryModel: 25 normally, 36 for dashboard recents.
 */
@file:JvmName("LibraryModelKt")

package com.tordanor.android.library_core

const val LIBRARY_PAGE_SIZE = 25
const val LIBRARY_PAGE_SIZE_RECENTLY = 36
