/*
 * HomeAction carrying a URL string; two instances are equal when their strings match.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class OpenUrlInApp(val url: String) : HomeAction()
