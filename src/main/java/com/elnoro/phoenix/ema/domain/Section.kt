/*
 * Abstract Parcelable base for news sections, holding mutable fields that subclasses override;
 * subclasses must supply the parcel methods. Its hash is built from four fields, and its equals
 * compares hashes only.
 */
package com.elnoro.phoenix.ema.domain

import android.os.Parcelable

abstract class Section(open var sectionId: String?,
                       open var name: String?,
                       open var news: List<News> = emptyList(),
                       open var url: String = "",
                       open var contentType: String = "",
                       open var type: String = "",
                       open var dataSource: DataSource?,
                       open var numberOfStories: Int? = null) : Parcelable {
    // Any object with the same hash code counts as equal
    override fun equals(other: Any?): Boolean {
        var isValid = false
        val hash = hashCode()

        // A null argument always yields false.
        if(other != null) {
            val otherHash = other.hashCode()

            if(hash == otherHash) {
                isValid = true
            }
        }

        return isValid
    }

    /**
     * contentType, type, dataSource and numberOfStories take no part, so sections differing only
     * there hash alike.
     */
    override fun hashCode(): Int {
        var result = sectionId?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + news.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "Section(sectionId=$sectionId, name=$name, news=$news, url=$url)"
    }
}
