package com.tordanor.android.data_net

/**
 * Marks a call whose server answers the V3 envelope {status, errorCode, message, payload}.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class V3
