package com.elnoro.phoenix.ema.domain

/**
 * Where a section's data came from.
 */
enum class DataSource {
    LOCAL,
    NETWORK
}
