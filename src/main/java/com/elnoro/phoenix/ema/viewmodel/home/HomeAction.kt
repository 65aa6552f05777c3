/*
 * Sealed base of the home actions, so a `when` over it can be exhaustive without an else branch.
 */
package com.elnoro.phoenix.ema.viewmodel.home

sealed class HomeAction
