/*
 * Builds the pages of a section pager from a list of Section objects. The page at homePosition is
 * a HomeFragment and every other page is a BaseSectionFragment. Each fragment is recorded by
 * position when it is instantiated and dropped when it is destroyed, so callers can reach live
 * pages through getRegisteredFragment. Section names can also be mapped back to positions.
 */
package com.elnoro.phoenix.ema.view.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.HomeFragment

class SectionsPagerAdapter(
    fragmentManager: FragmentManager,
    private var sectionsList: List<Section>,
    val homePosition: Int
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val unavailablePosition = -1
    private var registeredFragments: SparseArray<Fragment> = SparseArray<Fragment>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int = sectionsList.size

    override fun getItem(position: Int) : Fragment {
        // A position past the end of the list raises IllegalStateException instead of returning a
        // fragment.
        val section = sectionsList.getOrNull(position) ?: throw IllegalStateException ("Section shouldn't be null")

        return if(position == homePosition) {
            // The section at homePosition is cast to HomeSection, so it must be one.
            getRegisteredFragment(position) ?: HomeFragment.getInstance(section as HomeSection)
        } else {
            getRegisteredFragment(position) ?: BaseSectionFragment.getInstance(section.sectionId.toString(), section.name.toString(), section.url)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? = sectionsList.getOrNull(position)?.name.toString()

    /**
     * Compares names without regard to case and returns the first match, or -1 when nothing
     * matches.
     */
    fun getPositionAtSectionName(sectionName: String): Int {
        for (i in 0 until sectionsList.size) {
            val section = sectionsList[i]
            val name = section.name ?: ""
            if (sectionName.equals(name, true)) {
                return i
            }
        }
        return unavailablePosition
    }

    fun getRegisteredFragment(position: Int): Fragment? {
        return registeredFragments.get(position, null)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // Registers whatever the base class returns, including a fragment it restored from saved
        // state.
        registeredFragments.put(position, fragment)
        return fragment
    }
}
