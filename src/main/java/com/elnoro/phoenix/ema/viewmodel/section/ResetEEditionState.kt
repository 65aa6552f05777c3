/*
 * Singleton state with no data, posted by EEditionViewModel when the e-edition result is
 * EEditionUnavailable.
 */
package com.elnoro.phoenix.ema.viewmodel.section

object ResetEEditionState : EEditionState()
