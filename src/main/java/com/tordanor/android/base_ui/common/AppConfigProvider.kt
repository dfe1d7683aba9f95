/*
 * Declares a source of the app's AppConfig, which may be null.
 */
package com.tordanor.android.base_ui.common

import com.tordanor.android.base_core.domain.AppConfig

interface AppConfigProvider {

    fun getAppConfig(): AppConfig?
}
