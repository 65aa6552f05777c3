package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class Author(val names: List<String?>? = null, val emails: List<String?>? = null) : Serializable

data class HighlineFactoids(val id: String? = null, val text: String? = null) : Serializable

data class HighlineQuotes(val id: String? = null, val text: String? = null, val author: String? = null) : Serializable

data class HighlineNumberSets(val id: String? = null, val set: List<Set> = emptyList()) : Serializable

/**
 * One number of a number set: its value and what it counts.
 */
data class Set(val value: String? = null, val desc: String? = null) : Serializable

/**
 * A video source.
 */
data class Sources(val uri: String? = null) : Serializable

/**
 * The share counts of a story's URL.
 */
data class FacebookGraphShare(val commentCount: Int = 0, val shareCount: Int = 0)
