package com.elnoro.phoenix.ema.domain

import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder

/**
 * Limits the item's holder type to BaseSectionViewHolder subclasses.
 */
abstract class FlexibleSectionItem<VH : BaseSectionViewHolder>() : eu.davidea.flexibleadapter.g.a_2<VH>()
