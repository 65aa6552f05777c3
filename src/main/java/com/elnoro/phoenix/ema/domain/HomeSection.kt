/*
 * Carries the Home tab's settings through a Parcel. writeToParcel writes the three base fields,
 * then the counts, the top-story section id and the section list. CREATOR reads them back in that
 * same order into a new HomeSection. Nullable counts go through writeValue and readValue so that
 * null survives the round trip, for example storiesShown null writes a null marker and reads back
 * as null.
 */
package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * The Home tab: the first sectionsShown sections of apiList with storiesShown stories each, after
 * topStoriesShown stories of the top-story section.
 */
@SuppressLint("ParcelCreator")
class HomeSection(sectionId: String?, name: String?, dataSource: DataSource?) :
        Section(sectionId, name, dataSource = dataSource) {

    var sectionsShown: Int? = null
    var storiesShown: Int? = null
    var topStoriesShown: Int? = null
    var topStorySectionId: String? = null
    var apiList: List<Section>? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sectionId)
        parcel.writeString(name)
        // The enum is written by name, so a null dataSource reads back as null, and an unknown
        // name makes valueOf throw on read.
        parcel.writeString(dataSource?.name)
        parcel.writeValue(sectionsShown)
        parcel.writeValue(storiesShown)
        parcel.writeValue(topStoriesShown)
        parcel.writeString(topStorySectionId)
        // writeValue writes the list as a list of values, so each Section in it must be a type
        // that Parcel can write.
        parcel.writeValue(apiList)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<HomeSection> = object : Parcelable.Creator<HomeSection> {
            override fun createFromParcel(parcel: Parcel): HomeSection {
                val loader = HomeSection::class.java.classLoader
                return HomeSection(parcel.readString(), parcel.readString(),
                        parcel.readString()?.let { DataSource.valueOf(it) }).apply {
                    sectionsShown = parcel.readValue(loader) as Int?
                    storiesShown = parcel.readValue(loader) as Int?
                    topStoriesShown = parcel.readValue(loader) as Int?
                    topStorySectionId = parcel.readString()
                    @Suppress("UNCHECKED_CAST")
                    apiList = parcel.readValue(loader) as List<Section>?
                }
            }

            override fun newArray(size: Int): Array<HomeSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
