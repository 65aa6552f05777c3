/*
 * Returns an empty News list on every call, for code that needs a list supplier.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News

internal object EmptyNewsList: () -> List<News> by { emptyList() }
