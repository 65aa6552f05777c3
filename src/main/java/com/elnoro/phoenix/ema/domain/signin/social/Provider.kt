/*
 * The three social sign-in providers; each name is sent verbatim.
 */
package com.elnoro.phoenix.ema.domain.signin.social

enum class Provider {
    TWITTER,
    FACEBOOK,
    GOOGLE
}
