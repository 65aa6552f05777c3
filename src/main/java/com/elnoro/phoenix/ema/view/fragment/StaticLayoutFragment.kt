/*
 * Inflates whatever layout resource id getInstance put in its arguments; the title is stored
 * alongside it.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Shows a fixed layout, e.g. the tablet detail pane of More Options.
 */
class StaticLayoutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(requireArguments().getInt(LAYOUT_KEY), container, false)

    companion object {
        private const val LAYOUT_KEY = "layout_key"
        private const val TITLE_KEY = "title_key"

        // @LayoutRes lets lint check that callers pass a layout id.
        fun getInstance(@LayoutRes layout: Int, title: String): Fragment = StaticLayoutFragment().apply {
            arguments = Bundle().apply {
                putInt(LAYOUT_KEY, layout)
                putString(TITLE_KEY, title)
            }
        }
    }
}
