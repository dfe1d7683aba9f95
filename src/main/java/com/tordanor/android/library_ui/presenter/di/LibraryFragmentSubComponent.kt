/*
 * Empty marker type, returned by both provider methods of LibrarySubComponent.
 */
package com.tordanor.android.library_ui.presenter.di

interface LibraryFragmentSubComponent
