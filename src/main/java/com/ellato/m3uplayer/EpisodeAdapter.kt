/*
 * Binds episode items to RecyclerView rows that show a title and a metadata line, and passes the
 * tapped item to onClick. submitList replaces the entire list and redraws every row.
 */
package com.ellato.m3uplayer

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ellato.m3uplayer.databinding.ItemEpisodeBinding

class EpisodeAdapter(
    private val onClick: (EpisodeItem) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.Holder>() {
    private var items: List<EpisodeItem> = emptyList()

    fun submitList(newItems: List<EpisodeItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class Holder(private val binding: ItemEpisodeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: EpisodeItem) {
            binding.episodeTitle.text = item.title
            binding.episodeMetadata.text = buildString {
                append("Episodio ${item.number}")
                // Duration is appended only when it is non-null and not blank. Episode 3 with "45
                // min" reads "Episodio 3 · 45 min"; without a duration it reads "Episodio 3".
                item.duration?.takeIf { it.isNotBlank() }?.let { append(" · $it") }
            }
            binding.root.setOnClickListener { onClick(item) }
        }
    }
}
