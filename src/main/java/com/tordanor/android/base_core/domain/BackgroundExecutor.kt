package com.tordanor.android.base_core.domain

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** One shared single-thread executor for background work that must not run in parallel. */
object BackgroundExecutor {
    private val executor: Executor by lazy { Executors.newSingleThreadExecutor() }

    @JvmStatic
    fun getSafeBackgroundExecutor(): Executor = executor
}
