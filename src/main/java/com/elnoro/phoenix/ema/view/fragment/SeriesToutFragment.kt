/*
 * Shows a series as a dialog. onViewCreated takes the series and the current story id from
 * arguments, asks NewsService for each story's read state off the main thread, and builds the rows
 * on the main thread. A row click saves its story, opens the story screen and dismisses the
 * dialog. The binding and the subscription live only between onCreateView and onDestroyView.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.binding.FragmentSeriesToutBinding
import com.elnoro.phoenix.ema.binding.FragmentSeriesToutBindingImpl
import com.elnoro.phoenix.ema.binding.SeriesToutItemBinding
import com.elnoro.phoenix.ema.binding.SeriesToutItemBindingImpl
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject

/**
 * The stories of a series (fragment_series_tout), read ones greyed and the current one marked; a row opens its
 * story by id in the story screen.
 */
class SeriesToutFragment : DialogFragment() {

    private val newsService: NewsService by inject()
    private val disposables = CompositeDisposable()
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's life.
     */
    private var binding: FragmentSeriesToutBinding? = null

    companion object {
        const val TAG = "SeriesToutFragment"
        private const val TOUT_KEY = "series_tout_key"
        private const val CURRENT_STORY_ID_KEY = "current_story_id_key"

        fun newInstance(tout: LeadItem, currentStoryId: String) = SeriesToutFragment().apply {
            arguments = Bundle().apply {
                putSerializable(TOUT_KEY, tout)
                putString(CURRENT_STORY_ID_KEY, currentStoryId)
            }
        }
    }

    /**
     * The binding is built over the inflated layout and kept for onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FragmentSeriesToutBindingImpl(null, inflater.inflate(R.layout.fragment_series_tout, container, false))
            .also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tout = requireArguments().getSerializable(TOUT_KEY) as LeadItem
        val currentId = requireArguments().getString(CURRENT_STORY_ID_KEY)
        // Without a binding there is no view to fill.
        val list = binding?.seriesToutList ?: return
        binding?.seriesToutTitle?.text = tout.title
        list.layoutManager = LinearLayoutManager(requireContext())
        // Each state pairs a story with whether it was read; the row whose id matches currentId is
        // also marked as current.
        disposables.add(newsService.getStoryStates(tout.stories.orEmpty())
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.ui())
            .subscribe({ states ->
                list.adapter = StoryItemAdapter(states.map { (story, read) -> StoryItem(story, read, story.id == currentId) },
                    tout.title)
            }, { }))
    }

    override fun onDestroyView() {
        // Disposing here stops a late result from setting an adapter on a destroyed list.
        disposables.clear()
        binding = null
        super.onDestroyView()
    }

    private fun openStory(story: LeadItem.Story, seriesTitle: String) {
        // Saved first; the intent carries only the story's id and titles.
        newsService.saveStory(story)
        startActivity(Intent(requireContext(), StoryDetailActivity::class.java)
            .putExtra("load_news_id_key", story.id)
            .putExtra("section_title_key", seriesTitle)
            .putExtra("is_single_story", true)
            .putExtra("is_opened_from_series_list", true))
        // Closes the series list once the story screen has been started.
        dismiss()
    }

    /**
     * Inner, so each row click reaches this fragment's openStory.
     */
    private inner class StoryItemAdapter(private val items: List<StoryItem>, private val seriesTitle: String) :
        RecyclerView.Adapter<StoryItemAdapter.Holder>() {

        inner class Holder(val binding: SeriesToutItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(SeriesToutItemBindingImpl(null, LayoutInflater.from(parent.context).inflate(R.layout.series_tout_item, parent, false)))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            // executePendingBindings applies the item now rather than on the next frame, so a
            // recycled row shows its new story at once.
            holder.binding.setItem(item)
            holder.binding.executePendingBindings()
            // Set on every bind because holders are reused for other positions.
            holder.itemView.setOnClickListener { openStory(item.story, seriesTitle) }
        }
    }
}
