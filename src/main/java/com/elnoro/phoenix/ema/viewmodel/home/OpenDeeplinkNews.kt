/*
 * HomeAction wrapping one News object; equality follows that object's own equals.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import com.elnoro.phoenix.ema.domain.News

data class OpenDeeplinkNews(val news: News) : HomeAction()
