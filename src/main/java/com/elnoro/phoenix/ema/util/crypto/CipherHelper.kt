/*
 * Both operations build their cipher inside Flowable.fromCallable, so nothing runs until
 * subscription. A failure, such as a bad Base64 string or a tag that doesn't match, reaches the
 * subscriber as an error. Each call gets its key through key(), which creates the key on first use
 * and reads it back after that.
 */
package com.elnoro.phoenix.ema.util.crypto

import android.content.Context
import android.util.Base64
import io.reactivex.Flowable
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the stored sign-in values with AES-GCM. The key is made on this device at first use
 * and kept in the app's private preferences; each value carries its own IV: Base64(iv + ciphertext).
 */
class CipherHelper(private val context: Context) {

    fun encrypt(value: String): Flowable<String> = Flowable.fromCallable {
        // A fresh random 12-byte IV per value. With the 128-bit tag, a 5-byte value gives 12 + 5 +
        // 16 = 33 bytes, which is 44 Base64 characters.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(128, iv)) }
        Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    fun decrypt(value: String): Flowable<String> = Flowable.fromCallable {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
                .apply { init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, bytes, 0, IV_SIZE)) }
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    /**
     * Synchronized so that concurrent first calls on this instance don't each generate and store a
     * different key.
     */
    @Synchronized
    private fun key(): SecretKey {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val stored = preferences.getString(KEY, null)
        if (stored != null) return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        return KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
            preferences.edit().putString(KEY, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
        }
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val PREFERENCES = "cipher"
        const val KEY = "key"
    }
}
