/*
 * Exception types for server errors and for TV content errors, each carrying only a message.
 */
package com.tordanor.android.base_core.domain.exceptions

class TordanorServerErrorException(message: String) : Exception(message)

class TordanorTvContentException(message: String) : Exception(message)
