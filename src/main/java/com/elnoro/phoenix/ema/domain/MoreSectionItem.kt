package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint

/**
 * The "more stories" row under a section of the Home feed.
 */
@SuppressLint("ParcelCreator")
class MoreSectionItem(title: String) : SimpleItem(title)
