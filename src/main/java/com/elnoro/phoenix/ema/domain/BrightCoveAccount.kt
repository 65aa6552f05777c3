/*
 * Pairs a policy id with an account id and compares and hashes instances by those two strings
 * alone.
 */
package com.elnoro.phoenix.ema.domain

data class BrightCoveAccount(val policyId: String, val accountId: String) {
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other is BrightCoveAccount) {
            if(policyId != other.policyId) return false
            if(accountId != other.accountId) return false

            return true
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        var result = policyId.hashCode()
        // Scaling by 31 makes swapped id values usually hash differently.
        result = 31 * result + accountId.hashCode()
        return result
    }
}
