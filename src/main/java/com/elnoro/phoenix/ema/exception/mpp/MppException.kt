/*
 * Gathers the subscription platform's failures in a sealed hierarchy, so a when over MppException
 * can cover every case.
 */
package com.elnoro.phoenix.ema.exception.mpp

/**
 * Failures of the subscription platform (MPP) calls.
 */
sealed class MppException(message: String) : Exception(message) {

    class AuthenticateWithEmailAndPasswordException : MppException("Wrong email or password")

    class NoConfigException : MppException("No MPP configuration")

    class NoEEditionEntitlementForUserException : MppException("The user has no e-edition entitlement")

    /**
     * The only case whose message callers may replace.
     */
    class ErrorGeneratingJWTException(message: String = "Could not generate the e-edition token") : MppException(message)
}
