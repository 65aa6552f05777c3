/*
 * State posted when the combined e-edition stream fails; throwable is the error received.
 */
package com.elnoro.phoenix.ema.viewmodel.section

data class HandleEEditionError(val throwable: Throwable?) : EEditionState()
