/*
 * Declares an empty singleton object that has no members.
 */
package com.tordanor.android.base_core_channels

object TvConstants
