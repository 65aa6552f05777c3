/*
 * HomeAction reporting network availability as a single Boolean, compared by value as data class.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class NetworkAvailability(val isAvailable: Boolean) : HomeAction()
