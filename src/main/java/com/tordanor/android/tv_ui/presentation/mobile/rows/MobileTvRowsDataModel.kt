package com.tordanor.android.tv_ui.presentation.mobile.rows

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.tv_core.TvCategory

/**
 * One row of the live TV main screen: its category, and its items once the row's page is loaded
 * (null until then).
 */
class MobileTvRowsDataModel(val category: TvCategory, var children: List<BaseNameEntity>? = null)
