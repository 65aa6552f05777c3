package com.elnoro.phoenix.ema.feature.tracking

import android.app.Application
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel

/**
 * The read state of the stories of a story screen; a view model, so one instance per owner.
 */
class StoryTrackingRepository(
    private val newsService: NewsService,
    private val sectionService: SectionService2,
    private val omnitureService: OmnitureService,
    application: Application
) : BaseViewModel(application)
