package com.elnoro.phoenix.ema

import com.kansascity.extratime.R

/**
 * The list rows' view ids, each the R.id of the same name.
 */
object ViewIds {
    val backgroundImage = R.id.backgroundImage
    val cardViewTitle = R.id.cardViewTitle
    val constraintContainer = R.id.constraintContainer
    val constraintContainerLead = R.id.constraintContainerLead
    val gridSection = R.id.gridSection
    val headLine = R.id.headLine
    val headLineLead = R.id.headLineLead
    val noConnectionItem = R.id.noConnectionItem
    val photoImage = R.id.photoImage
    val playVideoImage = R.id.playVideoImage
    val recyclerSection = R.id.recyclerSection
    val relativeContainer = R.id.relativeContainer
    val swipeRefreshLayout = R.id.swipeRefreshLayout
    val timestamp = R.id.timestamp
    val timestampLead = R.id.timestampLead
    val topic = R.id.topic
    val topicLead = R.id.topicLead
}
