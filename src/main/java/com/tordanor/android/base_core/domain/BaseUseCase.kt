/*
 * Use cases receive every request as an Action through onAction.
 */
package com.tordanor.android.base_core.domain

interface BaseUseCase {

    fun onAction(action: Action)
}
