package com.elnoro.phoenix.ema.repository.facebook

import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import io.reactivex.Flowable

/**
 * Share and comment counts of a story, by its key (the story URL).
 */
interface IFacebookApiRepository {
    fun getNumberOfFacebookComments(facebookKey: String?): Flowable<FacebookGraphShare>
}
