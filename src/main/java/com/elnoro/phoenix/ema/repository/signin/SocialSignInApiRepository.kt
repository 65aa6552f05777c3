/*
 * Posts a provider token either to sign in or to create an account on the server at melvilleUrl.
 * Each call builds its client from the URL it is given, and the provider is sent as its enum name,
 * for example GOOGLE.
 */
package com.elnoro.phoenix.ema.repository.signin

import com.elnoro.phoenix.ema.data.network.ApiFactory
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The social sign-in server at the URL of the subscription config: signs in, or creates, the account of a
 * provider's token.
 */
class SocialSignInApiRepository(private val apiFactory: ApiFactory) {

    interface SocialSignInApi {
        /**
         * Both endpoints take the same three form fields; only the path differs.
         */
        @FormUrlEncoded
        @POST("signin")
        fun signIn(@Field("provider") provider: String, @Field("token") accessToken: String,
                   @Field("secret") authSecretToken: String): Flowable<SocialResponse>

        @FormUrlEncoded
        @POST("accounts")
        fun createAccount(@Field("provider") provider: String, @Field("token") accessToken: String,
                          @Field("secret") authSecretToken: String): Flowable<SocialResponse>
    }

    /**
     * The client is created when this method is called, not on subscription, so a failure in
     * create is thrown straight to the caller.
     */
    fun signIn(provider: Provider, accessToken: String, melvilleUrl: String, authSecretToken: String): Flowable<SocialResponse> =
        apiFactory.create(melvilleUrl, SocialSignInApi::class.java).signIn(provider.name, accessToken, authSecretToken)

    fun createAccount(provider: Provider, accessToken: String, melvilleUrl: String, authSecretToken: String): Flowable<SocialResponse> =
        apiFactory.create(melvilleUrl, SocialSignInApi::class.java).createAccount(provider.name, accessToken, authSecretToken)
}
