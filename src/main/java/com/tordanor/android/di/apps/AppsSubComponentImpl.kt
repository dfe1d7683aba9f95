/*
 * Dagger subcomponent for apps with no modules of its own; it exposes the STB apps fragment
 * subcomponent.
 */
package com.tordanor.android.di.apps

import com.tordanor.android.apps.di.AppsSubComponent
import com.tordanor.android.apps.di.StbAppsFragmentSubComponent

import dagger.Subcomponent

@Subcomponent(modules = [])
interface AppsSubComponentImpl : AppsSubComponent {
    override fun provideStbComponent(): StbAppsFragmentSubComponent
}
