package com.elnoro.phoenix.ema.viewmodel.section

/**
 * What the More Options screen does next: show the items, open a URL, ask to sign in, or show an error.
 */
sealed class EEditionState
