/*
 * Returns the HTTP status message of an OkHttp response as a string.
 */
package com.elnoro.phoenix.ema.services

import okhttp3.Response

internal object LocationUrlExtractor : (Response) -> String {
  override fun invoke(response: Response): String =
    response.message()
}
