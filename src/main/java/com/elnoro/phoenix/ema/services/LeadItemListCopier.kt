/*
 * Copies lead items into a new list, so later changes to the input list do not reach the copy.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

private object LeadItemListCopier : (List<LeadItem>) -> List<LeadItem> {

//  only a shallow copy
  override fun invoke(it: List<LeadItem>) : List<LeadItem> {
    return it.toList()
  }
}
