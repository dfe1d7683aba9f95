/*
 * Declares MAX_REQUEST_RECORDS_COUNT, set to 100, as a top-level constant.
 */
@file:JvmName("LibraryReqKt")

package com.tordanor.android.library_core

const val MAX_REQUEST_RECORDS_COUNT = 100
