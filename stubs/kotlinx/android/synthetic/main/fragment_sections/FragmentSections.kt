// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_sections (the plugin does not run under Maven): each finds its view of the fragment's layout by id.
package kotlinx.android.synthetic.main.fragment_sections

import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kansascity.extratime.R
import kotlinx.android.synthetic.SyntheticViews

val Fragment.swipeRefreshLayout get() = SyntheticViews.find<SwipeRefreshLayout>(this, R.id.swipeRefreshLayout)

val Fragment.recyclerSection get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerSection)

val Fragment.subsectionsSpinner get() = SyntheticViews.find<Spinner>(this, R.id.subsectionsSpinner)
