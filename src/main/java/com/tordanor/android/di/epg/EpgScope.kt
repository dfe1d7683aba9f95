/*
 * A Dagger scope: bindings marked with it are cached per component.
 */
package com.tordanor.android.di.epg

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class EpgScope
