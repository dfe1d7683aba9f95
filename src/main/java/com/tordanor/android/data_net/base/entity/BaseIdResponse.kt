/*
 * A reply holding only an id, usable as a paged media item and mappable to IdDTO.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.base_core.domain.IdDTO

data class BaseIdResponse(@SerializedName("id") val id: Int) : MediaEntityResponse

fun BaseIdResponse.transform(): IdDTO = IdDTO(id)
