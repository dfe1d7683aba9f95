/*
 * Declares a memberless marker interface that adds no behaviour.
 */
package com.tordanor.android.library_core

interface FilterParam
