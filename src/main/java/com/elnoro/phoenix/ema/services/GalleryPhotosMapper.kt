/*
 * Pulls the lead items out of a photo gallery response for an RxJava mapping step.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import io.reactivex.functions.Function

private object GalleryPhotosMapper : Function<APIPhotoGalleryResponse, List<LeadItem>> {

  override fun apply(it: APIPhotoGalleryResponse): List<LeadItem> {
    // A null item list becomes an empty list, so callers get no null.
    return it.leadItems.orEmpty()
  }
}
