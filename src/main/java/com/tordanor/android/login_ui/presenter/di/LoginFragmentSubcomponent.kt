package com.tordanor.android.login_ui.presenter.di

/**
 * Common type of the mobile and STB login fragment subcomponents.
 */
interface LoginFragmentSubcomponent
