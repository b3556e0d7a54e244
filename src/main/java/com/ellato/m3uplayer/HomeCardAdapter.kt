/*
 * Turns a list of channels into tappable artwork cards with a title, a time-limited "new" badge
 * and a focus zoom. Each call to submitList replaces the whole list, and onBindViewHolder hands
 * one channel to CardViewHolder.bind. That method fills the views, loads the artwork with Glide
 * and wires the click and focus listeners. It then passes the card to the grid-style, favorite,
 * appearance and footer helpers in a fixed order. The click callback passed to the constructor is
 * shared by every card.
 */
package com.ellato.m3uplayer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ellato.m3uplayer.data.Channel
import com.ellato.m3uplayer.data.ContentType
import com.ellato.m3uplayer.databinding.ItemHomeCardBinding

class HomeCardAdapter(
    private val onClick: (Channel) -> Unit
) : RecyclerView.Adapter<HomeCardAdapter.CardViewHolder>() {

    private var items: List<Channel> = emptyList()

    /**
     * The list is swapped as a whole and every row is redrawn, since there is no per-item diff.
     */
    fun submitList(value: List<Channel>) {
        items = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val binding = ItemHomeCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        GridCardStyle.applyWithParent(binding.root, parent)
        return CardViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Card style is applied again whenever a recycled card reattaches, and requestLayout makes the
     * card get measured again with that style.
     */
    override fun onViewAttachedToWindow(holder: CardViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.itemView.apply {
            GridCardStyle.apply(this)
            requestLayout()
        }
    }

    inner class CardViewHolder(
        private val binding: ItemHomeCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(channel: Channel) {
            binding.title.text = channel.name
            val root = binding.root
            GridCardStyle.apply(root)
            // The badge view is looked up by its resource name at runtime instead of through the
            // binding.
            val newBadge = root.findViewById<TextView>(root.resources.getIdentifier("newBadge", "id", root.context.packageName))
            // The key is "new_" plus the hex hash of the stream URL, so a hash of -1 gives
            // "new_ffffffff". A missing key reads as 0, which means no badge.
            val firstSeenAt = root.context.getSharedPreferences("new_content", Context.MODE_PRIVATE).getLong("new_${Integer.toHexString(channel.streamUrl.hashCode())}", 0L)
            // The badge stays visible for 30 days after the item was first seen.
            val isNew = firstSeenAt > 0L && System.currentTimeMillis() - firstSeenAt < 30L * 24L * 60L * 60L * 1000L
            newBadge.visibility = if (isNew) View.VISIBLE else View.GONE
            // Live logos are shown whole, while other artwork is cropped to fill the card.
            binding.artwork.scaleType = if (channel.type == ContentType.LIVE) {
                ImageView.ScaleType.FIT_CENTER
            } else {
                ImageView.ScaleType.CENTER_CROP
            }
            // Images are decoded at a fixed 240x360, and bg_card shows both while loading and when
            // the load fails.
            Glide.with(binding.artwork)
                .load(channel.logoUrl)
                .override(240, 360)
                .placeholder(R.drawable.bg_card)
                .error(R.drawable.bg_card)
                .into(binding.artwork)
            binding.root.setOnClickListener { onClick(channel) }
            // Focus enlarges the card by 7% and raises it 12 units, and losing focus reverses this
            // over 140 ms.
            binding.root.setOnFocusChangeListener { view, hasFocus ->
                view.animate()
                    .scaleX(if (hasFocus) 1.07f else 1f)
                    .scaleY(if (hasFocus) 1.07f else 1f)
                    .translationZ(if (hasFocus) 12f else 0f)
                    .setDuration(140)
                    .start()
            }
            FavoriteManager.bindCard(binding.root, channel)
            HomeCardAppearance.apply(binding, channel)
            FooterFocusGuard.apply(binding.root, channel)
        }
    }
}
