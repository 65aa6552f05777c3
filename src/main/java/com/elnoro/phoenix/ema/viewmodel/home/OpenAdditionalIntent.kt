/*
 * HomeAction wrapping a nullable Intent, with equals, hashCode and toString written by hand around
 * that one field.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.content.Intent

class OpenAdditionalIntent(intent: Intent?) : HomeAction() {
    /**
     * Readable from outside but writable only inside the class.
     */
    var intent: Intent? = intent
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenAdditionalIntent) return false
        return intent == other.intent
    }

    override fun hashCode(): Int {
        // A null intent hashes to 0 through Kotlin's nullable hashCode extension, so equal
        // instances still agree.
        return intent.hashCode()
    }

    override fun toString(): String {
        return "OpenAdditionalIntent(intent=$intent)"
    }
}
