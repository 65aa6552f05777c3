/*
 * Keeps a list of visibility listeners and calls each with the new value whenever this layout's
 * own visibility changes.
 */
package com.elnoro.phoenix.ema.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A FrameLayout that tells its listeners when its own visibility changes (the story screen's adhesion ad strip).
 */
class CustomFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnVisibilityChangedListener {
        fun visibilityChanged(visibility: Int)
    }

    private val listeners = mutableListOf<OnVisibilityChangedListener>()

    fun addOnVisibilityChangedListener(listener: OnVisibilityChangedListener) {
        listeners.add(listener)
    }

    fun removeOnVisibilityChangedListener(listener: OnVisibilityChangedListener) {
        listeners.remove(listener)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The callback also fires when an ancestor's visibility changes; only this view's own
        // changes count here. The list is copied so a listener may remove itself while it is being
        // called.
        if (changedView == this) listeners?.toList()?.forEach { it.visibilityChanged(visibility) }
    }
}
