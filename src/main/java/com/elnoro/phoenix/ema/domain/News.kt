/*
 * Represents one news story as an item in a sectioned FlexibleAdapter list, and builds it from
 * content-server NewsAPI records. Each companion builder creates a mapper and applies it to the
 * record at once. Inside the adapter, newsType picks both the layout and the view holder through
 * the same check, so the two always match.
 */
package com.elnoro.phoenix.ema.domain

import android.content.Context
import android.view.View
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.SingleAuthor
import com.elnoro.phoenix.ema.services.api.commons.model.Sources
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.NewsApiPhotosToDomain
import com.elnoro.phoenix.ema.services.NewsApiToDomain
import com.elnoro.phoenix.ema.services.NewsApiVideoToDomain
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.LeadItemViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsItemViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionsAdapter
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.Serializable

/**
 * Most fields are nullable vars filled in by the mappers; isSelected is volatile so a change made
 * on one thread is seen by others.
 */
data class News(
    var id: String?,
    var title: String?,
    var leadItems: MutableList<LeadItem>?,
    var inlineItems: MutableList<LeadItem>?,
    var storiesTout: LeadItem?,
    var topic: String?,
    var modifiedDate: Int?,
    var publishedDate: Int?,
    var thumbnail: String = "",
    var content: String?,
    var writers: List<SingleAuthor>,
    var author: Author?,

    var credit: String? = "",
    var dateLine: String?,
    var url : String = "",
    @Volatile
    var isSelected : Boolean = false,
    var newsType: NewsType,
    var href: String = "",
    var imageCount: Int = 0,
    var sectionName: String = "",
    var showsInSection: String = "",
    var highlineFactoids: List<HighlineFactoids>?,
    var highlineQuotes: List<HighlineQuotes>?,
    var highlineNumberSets: List<HighlineNumberSets>?,
    var brightcoveId: String?,
    var sources: List<Sources>?,
    var photographer: String?,
    var publication: String?,
    var assetType: String?,
    var accessTags: List<String>?,
    var isSubscriberOnly: Boolean,

    var isLockClosed: Boolean
) : FlexibleSectionItem<BaseSectionViewHolder>(), Serializable {

    /**
     * Replaces the generated data-class equals, so two stories that differ only in content, dates
     * or flags still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        // Equality rests on the four fields of the hash below; other fields never affect it.
        return other is News && title == other.title && newsType == other.newsType &&
                url == other.url && sectionName == other.sectionName
    }

    /**
     * Hashes exactly the fields that equals compares, keeping the two consistent; because these
     * are vars, changing one while the item sits in a hashed collection makes it unfindable there.
     */
    override fun hashCode(): Int {
        return java.util.Objects.hash(title, newsType, url, sectionName)
    }

    /**
     * Video, image, top and photos cells get the image layout; every other type gets the plain
     * section layout.
     */
    override fun getLayoutRes(): Int {
        return if (isImageOrVideoType(newsType))
            R.layout.section_item_image
        else
            R.layout.section_item
    }

    /**
     * Tests the argument rather than the newsType field, though every call here passes the field.
     */
    fun isImageOrVideoType(newsType: NewsType) = newsType == NewsType.VIDEO_STORY_CELL
            || newsType == NewsType.IMAGE_STORY_CELL
            || newsType == NewsType.TOP_STORY_CELL
            || newsType == NewsType.PHOTOS_STORY_CELL

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>?,
        holder: BaseSectionViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // A payload carries the Context for a partial rebind
        if (payloads != null && payloads.isNotEmpty()) {
            // The first payload is cast to Context, so any other payload type throws
            // ClassCastException; later payloads are ignored.
            holder?.bindContent(this, holder.itemView, payloads[0] as Context)
            return
        }
        // Null or empty payloads mean a full bind of the whole item.
        holder?.bind(this)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): BaseSectionViewHolder {
        // Any adapter other than SectionsAdapter leaves the timezone null for the holder.
        val timezone = if (adapter is SectionsAdapter) adapter.getMarketTimezone() else null

        // Mirrors getLayoutRes, so LeadItemViewHolder always receives the image layout and
        // NewsItemViewHolder the plain one.
        return if (isImageOrVideoType(newsType))
            LeadItemViewHolder(view, timezone, adapter)
        else
            NewsItemViewHolder(view, timezone, adapter)
    }

    companion object {
        /**
         * A story from the content server; video and gallery sections use the two builders below.
         */
        fun story(newsApi: NewsAPI, sectionName: String, showsInSection: String, writers: List<SingleAuthor>,
                  hasActiveSubscription: Boolean): News =
            NewsApiToDomain(writers, sectionName, showsInSection, hasActiveSubscription)(newsApi)

        /**
         * Takes the same inputs as story but maps them with the video mapper.
         */
        fun video(newsApi: NewsAPI, sectionName: String, showsInSection: String, writers: List<SingleAuthor>,
                  hasActiveSubscription: Boolean): News =
            NewsApiVideoToDomain(writers, sectionName, showsInSection, hasActiveSubscription)(newsApi)

        /**
         * Takes the same inputs again and maps them with the photos mapper.
         */
        fun gallery(newsApi: NewsAPI, sectionName: String, showsInSection: String, writers: List<SingleAuthor>,
                    hasActiveSubscription: Boolean): News =
            NewsApiPhotosToDomain(writers, sectionName, showsInSection, hasActiveSubscription)(newsApi)
    }
}
