/*
 * Callback contract for a maintenance run: it reports start, finish, or failure with the failing
 * DataResult.
 */
package com.tordanor.android.base_core.domain.maintenance

import com.tordanor.android.base_core.domain.DataResult

interface MaintenanceListener {
    fun onStart()
    fun onFinished()
    fun onFailed(dataResult: DataResult<out Any>)
}
