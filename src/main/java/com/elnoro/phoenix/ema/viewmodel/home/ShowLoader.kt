/*
 * HomeAction carrying one Boolean that says whether the loader should show.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class ShowLoader(val show: Boolean) : HomeAction()
