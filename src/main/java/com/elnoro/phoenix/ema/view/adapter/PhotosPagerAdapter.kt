/*
 * Supplies a view pager with one PhotoFragment per LeadItem, and only the visible page reaches the
 * resumed state.
 */
package com.elnoro.phoenix.ema.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.view.fragment.PhotoFragment

class PhotosPagerAdapter(fragmentManager: FragmentManager,
                         private val captionsWithImage: List<LeadItem>)
    : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Passes a one-based number and the total, so position 0 of three items gives 1 and 3.
     */
    override fun getItem(position: Int): Fragment =
            PhotoFragment.getInstance(captionsWithImage[position], position + 1, captionsWithImage.size)

    override fun getCount() = captionsWithImage.size
}
