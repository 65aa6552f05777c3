/*
 * Signs a user in, or creates an account, through a social provider, and turns the result into a
 * logged-in User with digital access attached. The base URL from the subscription service picks
 * the endpoint. The repository response supplies a session id and an account id, which are used to
 * fetch the account once the domain config is available. A found user is logged in with
 * provider-specific credentials, enriched with digital access, and set as the current user. An
 * unknown account on sign-in yields an empty Option, while a missing URL or config yields an
 * error.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.repository.signin.SocialSignInApiRepository
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Flowable
import org.koin.core.KoinComponent

class SocialSignInService(
    private val subscriptionService: SubscriptionService2,
    private val socialSignInApiRepository: SocialSignInApiRepository,
    private val userService: AuthService,
    private val mppService: MppService2
) : KoinComponent, AccountRepository {
    override fun createAccount(provider: Provider, token: String, secret: String): Flowable<Option<User>> =
        requestToMelville(provider, token, secret, "create_account")


    override fun signIn(provider: Provider, token: String, secret: String): Flowable<Option<User>> =
        requestToMelville(provider, token, secret, "signin")

    private fun requestToMelville(
        provider: Provider,
        accessToken: String,
        authSecretToken: String,
        action: String
    ): Flowable<Option<User>> =
        subscriptionService.socialSignInApiBaseUrl.flatMap { option ->
            option.map { melvilleUrl ->
                if (action == "signin") {
                    signInRequest(provider, accessToken, melvilleUrl, authSecretToken)
                } else {
                    // Any action string other than "signin" takes this branch, so createAccount's
                    // "create_account" only needs to differ from "signin".
                    createAccountRequest(provider, accessToken, melvilleUrl, authSecretToken)
                }
            }.getOrElse {
                // An empty base URL Option is turned into a stream error rather than an empty
                // result.
                Flowable.error(IllegalStateException("Melville Url should not be null"))
            }
        }
            .flatMap { option ->
                option.map { user ->
                    val credentials = createCredentials(provider, user, accessToken, authSecretToken)
                    // Login and marking the user logged in run before the digital-access lookup, so
                    // the user is logged in even if that lookup fails.
                    userService.logIn(credentials)
                    // The credentials are built before logging in, and their shape depends on the
                    // provider.
                    userService.markLoggedIn()
                    attachDigitalAccess(user)
                }.getOrElse {
                    // An empty result skips login and the digital-access lookup entirely and
                    // passes None downstream.
                    Flowable.just(None)
                }
            }
            .doOnNext {
                // Runs for every emitted value, and a None leaves the current user unchanged.
                it.map { userService.setCurrentUser(it) }
            }

    private fun createCredentials(
        provider: Provider,
        user: User,
        accessToken: String,
        authSecretToken: String
    ): Credentials = when (provider) {
        // The match covers the three providers: Twitter keeps both tokens, Facebook only the
        // access token, and Google neither.
        Provider.TWITTER -> TwitterCredentials(user, accessToken, authSecretToken)
        Provider.FACEBOOK -> FacebookDataBundle(user, accessToken)
        Provider.GOOGLE -> GoogleDataBundle(user)
    }

    /**
     * Sends the sign-in to the repository at the given base URL, then either maps the response to
     * a user or short-circuits on a missing account.
     */
    private fun signInRequest(
        provider: Provider,
        accessToken: String,
        melvilleUrl: String,
        authSecretToken: String
    ): Flowable<Option<User>> = socialSignInApiRepository.signIn(provider, accessToken, melvilleUrl, authSecretToken)
        .flatMap { response ->
            // An unknown account yields an empty result rather than an error
            when (response.status) {
                "accountNotFound" -> Flowable.just(None)
                else -> mapResponseToUser(response)
            }
        }


    /**
     * Unlike sign-in, every status here goes straight to user mapping, with no empty-result case.
     */
    private fun createAccountRequest(
        provider: Provider,
        accessToken: String,
        melvilleUrl: String,
        authSecretToken: String
    ): Flowable<Option<User>> = socialSignInApiRepository.createAccount(provider, accessToken, melvilleUrl, authSecretToken)
        .flatMap { response ->
            mapResponseToUser(response)
        }

    /**
     * Fetches digital access for the user, stores the enriched copy as the current user, and emits
     * it wrapped in an Option that is never empty.
     */
    private fun attachDigitalAccess(user: User): Flowable<Option<User>> {
        val guid = user.guid
        val sessionToken = user.sessionToken
        // The lookup is keyed by the session token and the user's guid from the account response.
        return mppService.getDigitalAccess(sessionToken, guid)
            .map { digitalAccess ->
                val userWithDigitalAccess = user.copy(digitalAccess = digitalAccess)
                userService.setCurrentUser(userWithDigitalAccess)
                userWithDigitalAccess.toOption()
            }
    }

    /**
     * Builds a User positionally from the account response, and each nullable name or email
     * becomes None when absent.
     */
    private fun mapAccountToUser(account: RetrieveAccountResponseOld): Option<User> =
        User(
            account.sessionToken,
            account.account.firstName.toOption(),
            account.account.lastName.toOption(),
            account.account.email.toOption(),
            account.account.resourceReference
        ).toOption()

    /**
     * Uses the session id and numeric account id from the social response to fetch full account
     * details.
     */
    private fun mapResponseToUser(response: SocialResponse): Flowable<Option<User>> {
        return getAccountDetailWithVersionNine(
            response.data.sessions.MPPSessionId,
            response.data.sessions.MPPAccountId
        )
            .map {
                mapAccountToUser(it)
            }
    }

    private fun getAccountDetailWithVersionNine(
        sessionId: String,
        accountId: Long
    ): Flowable<RetrieveAccountResponseOld> = mppService.getDomainConfig().flatMap { option ->
        option.map { mppApiConfig ->
            mppService.retrieveAccount(mppApiConfig, sessionId, accountId)
        }.getOrElse {
            // With no domain config available, the account fetch fails with NoConfigException
            // instead of emitting.
            Flowable.error<RetrieveAccountResponseOld>(MppException.NoConfigException())
        }
    }
}
