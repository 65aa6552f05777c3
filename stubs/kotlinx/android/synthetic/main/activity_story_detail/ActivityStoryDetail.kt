// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// activity_story_detail (the plugin does not run under Maven): each finds its view of the layout by id.
package kotlinx.android.synthetic.main.activity_story_detail

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.kansascity.extratime.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.storyDetailActivityToolbar get() = SyntheticViews.find<Toolbar>(this, R.id.storyDetailActivityToolbar)

/** A view.customview.CustomFrameLayout in the layout. */
val Activity.storyAdhesionAdsContainer get() = SyntheticViews.find<FrameLayout>(this, R.id.storyAdhesionAdsContainer)

val Activity.loading_indicator get() = SyntheticViews.find<ProgressBar>(this, R.id.loading_indicator)
