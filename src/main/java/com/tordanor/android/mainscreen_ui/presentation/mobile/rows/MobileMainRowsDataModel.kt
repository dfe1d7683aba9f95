/*
 * Pairs a row's source data type with the entities shown in it; children may stay null.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.SourceDataType

class MobileMainRowsDataModel(val type: SourceDataType, var children: List<BaseNameEntity>? = null)
