/*
 * Mutable generic holder pairing a message type with an optional Subscriber.
 */
package com.tordanor.android.base_core.domain

data class InfoMassage<T>(
    var messageType: T,
    var subscriber: Subscriber?,
)
