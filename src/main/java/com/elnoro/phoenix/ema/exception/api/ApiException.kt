package com.elnoro.phoenix.ema.exception.api

import com.elnoro.phoenix.ema.exception.GenericException

/**
 * Failures of a server call.
 */
sealed class ApiException(messageId: String, cause: Throwable? = null) : GenericException(messageId, cause) {

    class NoNetworkConnectionException : ApiException("error_no_network_connection")

    class TimeOutException : ApiException("error_time_out")

    /**
     * The server answered with an HTTP error; code is its status code as text, cause the Retrofit exception.
     */
    class HttpException(val code: String, cause: Throwable? = null) : ApiException("error_generic", cause)
}
