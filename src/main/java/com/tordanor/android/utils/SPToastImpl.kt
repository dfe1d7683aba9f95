package com.tordanor.android.utils

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.qa.SPToast

/**
 * The SystemProvider's QA toast; SPToast declares no messages yet.
 */
class SPToastImpl(private val applicationTordanor: ApplicationTordanor) : SPToast
