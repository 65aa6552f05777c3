package com.elnoro.phoenix.ema.exception

/**
 * An error the app shows to the reader: messageId is the name of the string resource of its text.
 */
open class GenericException(val messageId: String, cause: Throwable? = null) : Exception(messageId, cause)
