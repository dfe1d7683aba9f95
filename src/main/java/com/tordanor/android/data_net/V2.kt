package com.tordanor.android.data_net

/**
 * Marks a call whose server answers bare V2 JSON; [type] names the payload shape that
 * CustomGsonConverterFactory reads and GsonResponseV2Converter wraps in a PayloadContainerResponse.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class V2(val type: String)
