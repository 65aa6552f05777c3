/*
 * Pages through a list of stories with StoryPagerAdapter and keeps a top bar of back, share and
 * comments in step with the page shown. Positions cross this class in two kinds: the host speaks
 * in indexes of its own list, which the adapter turns into page positions
 * (getPositionOfStoryByIndexKey) and back again (getSectionListIndexByStoryPosition). The shared
 * view model drives two things: a tap counter that moves one page forward each time it rises, and
 * comment counts that reach the label only for the current page's URL. The update methods reach
 * the pager only once the view exists.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.adapter.StoryPagerAdapter
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The stories of a list as pages (StoryPagerAdapter), with a bar for back, comments and share. The host hears of
 * each page change as an index of the list it gave.
 */
class StoryDetailViewPagerFragment : Fragment() {

    /**
     * Implemented by the host activity, which onAttach picks up; the position it gets is an index
     * of the list given to getInstance, not a page position.
     */
    interface StoryDetailViewPagerFragmentActions {
        fun updateCurrentSectionListItem(position: Int)
    }

    /**
     * Scoped to the activity, so other fragments of the same activity see the same nextStory and
     * comments values.
     */
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by sharedViewModel()
    /**
     * Null when the host does not implement the interface; page changes then go unreported.
     */
    private var actions: StoryDetailViewPagerFragmentActions? = null
    /**
     * Set directly by getInstance rather than through the arguments; onViewCreated hands it to the
     * adapter.
     */
    private var newsList: List<FlexibleSectionItem<*>> = emptyList()
    private var adapter: StoryPagerAdapter? = null
    private var viewPager: ViewPager? = null
    /**
     * The last nextStory value seen, so that only a rise in it turns the page.
     */
    private var nextStoryTaps = 0

    /**
     * The section name from the arguments; it is shown in the bar and passed to the adapter, as an
     * empty string if absent.
     */
    val title: String?
        get() = arguments?.getString(SECTION_TITLE_KEY)

    /** The page shown now. */
    val currentPage: StoryDetailFragment?
        get() = viewPager?.let { adapter?.getRegisteredFragment(it.currentItem) }

    companion object {
        private const val SECTION_TITLE_KEY = "section_title_key"
        private const val LIST_POSITION_KEY = "news_index_key"
        private const val ITEM_CLICKED_KEY = "is_item_clicked"
        private const val SINGLE_STORY_KEY = "is_single_story"
        /**
         * Public so the host can tell this result apart from its other requests.
         */
        const val SHARE_REQUEST_CODE = 200

        /**
         * listPosition is an index of newsList; the four plain values go into the arguments, while
         * the list itself is set on the field.
         */
        fun getInstance(
            sectionName: String,
            newsList: List<FlexibleSectionItem<*>>,
            listPosition: Int,
            isItemClicked: Boolean,
            isSingleStory: Boolean = false
        ) = StoryDetailViewPagerFragment().apply {
            this.newsList = newsList
            arguments = Bundle().apply {
                putString(SECTION_TITLE_KEY, sectionName)
                putInt(LIST_POSITION_KEY, listPosition)
                putBoolean(ITEM_CLICKED_KEY, isItemClicked)
                putBoolean(SINGLE_STORY_KEY, isSingleStory)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        actions = context as? StoryDetailViewPagerFragmentActions
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_story_detail_view_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built from whatever newsList holds at this point, so a list given to updateNewsList
        // before the view exists is still used.
        val pagerAdapter = StoryPagerAdapter(newsList, title.orEmpty(), childFragmentManager)
        adapter = pagerAdapter
        viewPager = view.findViewById<ViewPager>(R.id.storyDetailViewPager).apply {
            adapter = pagerAdapter
            // The starting position is a list index from the arguments (0 if missing), turned into
            // a page position by the adapter.
            currentItem = pagerAdapter.getPositionOfStoryByIndexKey(arguments?.getInt(LIST_POSITION_KEY) ?: 0)
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    actions?.updateCurrentSectionListItem(pagerAdapter.getSectionListIndexByStoryPosition(position))
                    // Resets the label to the plain text until a count for the new page's URL
                    // arrives from the view model.
                    showComments(0)
                    currentPage?.updateFacebookComments()
                }
            })
        }
        view.findViewById<TextView>(R.id.storySectionTitle).text = title
        val back = view.findViewById<View>(R.id.storyBackButton)
        (activity as? View.OnClickListener)?.let { back.setOnClickListener(it) } ?: run { back.visibility = View.GONE }
        view.findViewById<View>(R.id.storyShareButton).setOnClickListener { share() }
        view.findViewById<View>(R.id.storyCommentsButton).setOnClickListener { openComments() }

        // Seeded before observing because LiveData replays its current value to a new observer:
        // with 3 already stored, the replay sees that 3 > 3 is false and stays put, and a later 4
        // moves one page forward.
        nextStoryTaps = sharedStoryDetailViewModel.nextStory.value ?: 0
        sharedStoryDetailViewModel.nextStory.observe(viewLifecycleOwner, Observer { taps ->
            if (taps != null && taps > nextStoryTaps) viewPager?.run { currentItem += 1 }
            // Always resyncs, so a drop, or a null read as 0, never moves the pager but sets the
            // base for the next rise.
            nextStoryTaps = taps ?: 0
        })
        // Counts for any other story, such as the page just left, are ignored.
        sharedStoryDetailViewModel.comments.observe(viewLifecycleOwner, Observer { (url, count) ->
            if (url == currentPage?.getCurrentNewsUrl()) showComments(count)
        })
    }

    private fun showComments(count: Int) {
        // A count of 0 or less shows the plain label; a count of 5 shows the formatted count
        // string with 5.
        view?.findViewById<TextView>(R.id.storyCommentsButton)?.text =
            if (count > 0) getString(R.string.story_comments_count, count) else getString(R.string.story_comments)
    }

    private fun openComments() {
        val page = currentPage ?: return
        StoryDetailBaseUI.openComments(requireActivity(), page.getCurrentNewsUrl(), page.getSectionTitle(),
            page.getCurrentNewsTitle(), page.getCurrentNewsId(), page.getCurrentNewsShowInSection())
    }

    /**
     * The picked app comes back to the host activity (request 200) as the share intent with its component; the host
     * tracks it with the extras below and starts it.
     */
    private fun share() {
        val page = currentPage ?: return
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, page.getCurrentNewsTitle())
            // The text is the title and the URL joined by one space.
            putExtra(Intent.EXTRA_TEXT, "${page.getCurrentNewsTitle()} ${page.getCurrentNewsUrl()}")
            putExtra("currentSectionTitle", page.getSectionTitle())
            putExtra("storyTitle", page.getCurrentNewsTitle())
            putExtra("params", hashMapOf("storyId" to page.getCurrentNewsId(), "url" to page.getCurrentNewsUrl()))
        }
        val chooser = Intent(Intent.ACTION_PICK_ACTIVITY)
            .putExtra(Intent.EXTRA_INTENT, shareIntent)
            .putExtra(Intent.EXTRA_TITLE, getString(R.string.story_share_chooser_title))
        // Started from the activity, not the fragment, so this fragment's own onActivityResult
        // never sees the result.
        requireActivity().startActivityForResult(chooser, SHARE_REQUEST_CODE)
    }

    fun updateNewsList(list: List<FlexibleSectionItem<*>>) {
        // The field is replaced even before the view exists; once the adapter exists, it gets the
        // same list and redraws.
        newsList = list
        adapter?.run {
            updateNewsList(list)
            notifyDataSetChanged()
        }
    }

    fun updateCurrentItem(position: Int) {
        // position is a list index that the adapter maps to a page; before the view exists this
        // does nothing.
        adapter?.let { viewPager?.currentItem = it.getPositionOfStoryByIndexKey(position) }
    }

    fun updateTimestamps() {
        adapter?.updateTimeStamps()
    }
}
