/*
 * Pages through the News items of a mixed FlexibleSectionItem list, showing each one as a
 * StoryDetailFragment. Pager positions index newsListFiltered, while callers may hold indexes into
 * the full newsList. Two methods translate between them by matching title and section name without
 * regard to case. Live fragments are tracked by position from instantiateItem until destroyItem,
 * so updateTimeStamps reaches only the pages that currently exist.
 */
package com.elnoro.phoenix.ema.view.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.util.common.forEach
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment

class StoryPagerAdapter(
    private var newsList: List<FlexibleSectionItem<*>>,
    private val sectionTitle: String,
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Holds only News items, and every cast to News on its elements relies on this filter.
     */
    var newsListFiltered: List<FlexibleSectionItem<*>> = newsList.filter { it is News }
    private var registeredFragments = SparseArray<StoryDetailFragment>()

    /**
     * Gives the title of the following story, or an empty string on the last page.
     */
    private fun getNextStoryTitle(index: Int) =
        if (newsListFiltered.getOrNull(index + 1) != null) (newsListFiltered[index + 1] as News).title.orEmpty() else ""

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getCount() = newsListFiltered.size

    override fun getItem(position: Int): Fragment = StoryDetailFragment.getInstance(
            sectionTitle,
            newsListFiltered[position] as News,
            position,
            getNextStoryTitle(position)
    )

    /**
     * Maps an index in newsList to a pager position. With [ad, A, ad, B], key 3 finds B and
     * returns 1. A later match overrides an earlier one, and 0 is returned when the key item is
     * missing or is not News.
     */
    fun getPositionOfStoryByIndexKey(key: Int): Int {
        val keyStory = newsList.getOrNull(key)
        var storyPosition = 0
        newsListFiltered
                .forEachIndexed { index, story ->
                    if (keyStory is News) {
                        val titleMatches = keyStory.title.equals((story as News).title, true)
                        val sectionNameMatches = keyStory.sectionName.equals(story.sectionName, true)

                        if (titleMatches && sectionNameMatches) {
                            storyPosition = index
                        }
                    }
                }
        return storyPosition
    }

    fun getRegisteredFragment(position: Int): StoryDetailFragment? = registeredFragments.get(position, null)

    fun getSectionListIndexByStoryPosition(position: Int): Int {
        val visibleStory = newsListFiltered.getOrNull(position) as News?
        return newsList.indexOfFirst {
            if (it is News) {
                visibleStory?.title.equals(it.title, true) && visibleStory?.sectionName.equals(it.sectionName, true)
            } else false
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment as StoryDetailFragment)
        return fragment
    }

    /**
     * Filters the new list again so both lists stay in step, and leaves the registered fragments
     * as they are.
     */
    fun updateNewsList(updatedList: List<FlexibleSectionItem<*>>) {
        newsList = updatedList
        newsListFiltered = newsList.filter { it is News }
    }

    fun updateTimeStamps() {
        registeredFragments.forEach { updateTimestamp() }
    }
}
