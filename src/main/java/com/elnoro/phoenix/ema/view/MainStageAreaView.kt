package com.elnoro.phoenix.ema.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The lead image of a story page, sized to the loaded picture.
 */
class MainStageAreaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun resize(width: Int, height: Int) {
        layoutParams?.let {
            it.width = width
            it.height = height
            layoutParams = it
        }
    }
}
