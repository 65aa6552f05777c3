package com.elnoro.phoenix.ema.services.api.signin.model.response

/**
 * The social sign-in server's answer; status "accountNotFound" when the provider's account has no
 * account here yet.
 */
data class SocialResponse(val status: String? = null, val data: SocialData = SocialData(Sessions("", 0)))

data class SocialData(val sessions: Sessions)

@Suppress("PropertyName")
data class Sessions(val MPPSessionId: String, val MPPAccountId: Long)

data class MppUser(val firstName: String? = null, val lastName: String? = null, val emailAddress: String? = null)
