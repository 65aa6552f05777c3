package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.fragment.SectionFragment

/**
 * The section list's layout manager: a smooth scroll to a row (the story selected in the tablet
 * pane) brings that row to the middle of the list, and each settled scroll reports the list's
 * scroll depth for the fragment's section.
 */
class CenterLayoutManager(
    context: Context,
    listener: SectionFragment.SectionFragmentListener,
    private val fragment: SectionFragment
) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.calculateScrollPercentage(AndroidCommons.getPageLevel(fragment.state.sectionName))
        }
    }
}
