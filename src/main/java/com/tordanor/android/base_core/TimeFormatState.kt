package com.tordanor.android.base_core

/** The time format setting, stored by ordinal. */
enum class TimeFormatState { DEFAULT, DATE_FORMAT_12, DATE_FORMAT_24 }
