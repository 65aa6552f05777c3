/*
 * Builds a User from a social response: the session id comes from the response, and the names and
 * email come from the constructor's MppUser.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.signin.model.response.MppUser
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import com.elnoro.phoenix.ema.util.common.emptyString

private class TransformToUserDomainLambda(
    private val response: SocialResponse,
    private val mppUser: MppUser?
) : (MppUser) -> User {
    /**
     * The invoke argument is not read, and a null MppUser gives None for each optional field.
     */
    override fun invoke(userResponse: MppUser): User =
        User(
            response.data.sessions.MPPSessionId,
            mppUser?.firstName.toOption(),
            mppUser?.lastName.toOption(),
            mppUser?.emailAddress.toOption(),
            String.emptyString()
        )
}
