/*
 * Shows a filtered channel list in a RecyclerView. The full list, a trimmed search query and an
 * optional content type are stored separately. Any change to one of them rebuilds the visible list
 * from the full list and redraws all rows. Each row shows the channel's name, group and logo,
 * grows slightly while focused and reports clicks through onClick.
 */
package com.ellato.m3uplayer

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ellato.m3uplayer.data.Channel
import com.ellato.m3uplayer.data.ContentType
import com.ellato.m3uplayer.databinding.ItemChannelBinding

class ChannelAdapter(
    private val onClick: (Channel) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {
    /**
     * visibleChannels is always rebuilt from this list by applyFilters, and binding and the item
     * count read only visibleChannels.
     */
    private var allChannels: List<Channel> = emptyList()
    private var visibleChannels: List<Channel> = emptyList()
    private var query: String = ""
    private var contentType: ContentType? = null

    fun submitList(channels: List<Channel>) {
        allChannels = channels
        applyFilters()
    }

    fun filter(query: String) {
        this.query = query.trim()
        applyFilters()
    }

    fun filterByType(type: ContentType?) {
        contentType = type
        applyFilters()
    }

    private fun applyFilters() {
        // A channel is kept when its type matches (a null type matches any) and either the query
        // is blank or the query appears in its name or group, ignoring case. For example, the
        // query "news" keeps a channel in the group "World News".
        visibleChannels = allChannels.filter { channel ->
            (contentType == null || channel.type == contentType) &&
                (query.isBlank() ||
                    channel.name.contains(query, ignoreCase = true) ||
                    channel.group.contains(query, ignoreCase = true))
        }
        // The whole list is redrawn because filtering can add or drop rows anywhere.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChannelViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bind(visibleChannels[position])
    }

    override fun getItemCount(): Int = visibleChannels.size

    inner class ChannelViewHolder(
        private val binding: ItemChannelBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(channel: Channel) {
            binding.channelName.text = channel.name
            binding.channelGroup.text = channel.group
            Glide.with(binding.channelLogo)
                .load(channel.logoUrl)
                .fitCenter()
                .into(binding.channelLogo)
            binding.root.setOnClickListener { onClick(channel) }
            // Scales the card to 103% on focus and back to 100% when focus leaves, over 120 ms.
            binding.root.setOnFocusChangeListener { view, hasFocus ->
                view.animate()
                    .scaleX(if (hasFocus) 1.03f else 1f)
                    .scaleY(if (hasFocus) 1.03f else 1f)
                    .setDuration(120)
                    .start()
            }
            FavoriteManager.bindCard(binding.root, channel)
        }
    }
}
