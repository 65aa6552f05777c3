/*
 * Returns the first lead item; an empty list makes first() throw NoSuchElementException.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

private object FirstLeadItem : (List<LeadItem>) -> LeadItem {

  override fun invoke(it: List<LeadItem>) : LeadItem {
    return it.first()
  }
}
