package com.tordanor.android.di

import javax.inject.Scope

/**
 * Application-wide scope: one instance per ApplicationComponentImpl.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class TordanorApplication
