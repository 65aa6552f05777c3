package com.elnoro.phoenix.ema.util.billing

import android.util.Base64
import arrow.core.Option
import arrow.core.Try
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * The Play purchase signature check: the purchase JSON must carry the store's SHA1withRSA
 * signature for the app's public key.
 */
class SecurityHelper {

    /**
     * Some(true) for a valid signature, Some(false) for a wrong one, none when it cannot be
     * checked (a key or signature that does not decode).
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Option<Boolean> = Try {
        val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            update(signedData.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    }.toOption()
}
