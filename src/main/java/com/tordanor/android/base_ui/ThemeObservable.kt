/*
 * Holds the app theme in one LiveData, seeded with setValue and so constructed on the main thread.
 * Observers get a read-only view, and updates go through the same object as MutableLiveData.
 */
package com.tordanor.android.base_ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.AppTheme

class ThemeObservable(initAppTheme: AppTheme) {
    private val themeLiveData = MutableLiveData<AppTheme>()

    init {
        themeLiveData.value = initAppTheme
    }

    /**
     * The JvmName stops this getter from clashing on the JVM with getThemeDataForObserve.
     */
    val themeDataForObserve: LiveData<AppTheme> @JvmName("themeDataForObserve") get() = themeLiveData

    fun getThemeDataForObserve(): LiveData<AppTheme> {
        return themeLiveData
    }

    fun getThemeDataForPost(): MutableLiveData<AppTheme> {
        return themeLiveData
    }
}
