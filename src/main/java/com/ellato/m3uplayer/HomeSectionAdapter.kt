/*
 * Shows home sections as rows, each with a title and a horizontally scrolling strip of cards. Each
 * row holder owns its own HomeCardAdapter, which receives the same click callback as this adapter.
 * On bind, the row's title is set, its strip gets the list built by FullSectionFooter.itemsFor,
 * and AdaptiveGrid then adjusts the layout.
 */
package com.ellato.m3uplayer

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ellato.m3uplayer.data.Channel
import com.ellato.m3uplayer.databinding.ItemHomeSectionBinding

class HomeSectionAdapter(
    private val onClick: (Channel) -> Unit
) : RecyclerView.Adapter<HomeSectionAdapter.SectionViewHolder>() {

    private var sections: List<HomeSection> = emptyList()

    fun submitList(value: List<HomeSection>) {
        sections = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val binding = ItemHomeSectionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bind(sections[position])
    }

    override fun getItemCount(): Int = sections.size

    inner class SectionViewHolder(
        private val binding: ItemHomeSectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The card adapter is created once per holder and reused whenever the holder is recycled
         * for another section.
         */
        private val cardAdapter = HomeCardAdapter(onClick)

        init {
            binding.sectionItems.layoutManager = LinearLayoutManager(
                binding.root.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            binding.sectionItems.adapter = cardAdapter
        }

        fun bind(section: HomeSection) {
            binding.sectionTitle.text = section.title
            // The strip shows the list built from the section, not section.items as given.
            cardAdapter.submitList(FullSectionFooter.itemsFor(section))
            AdaptiveGrid.apply(binding, section)
        }
    }
}
