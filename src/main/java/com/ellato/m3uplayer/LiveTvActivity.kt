/*
 * Shows live-TV channels from the catalog database in a grid that can be narrowed by a category
 * spinner and a search box. loadChannels reads the active channels on the IO dispatcher, keeps
 * only LIVE ones, removes restricted ones through ParentalControl, and then builds the spinner
 * from their groups. applyFilters is the single refresh path, used by both the spinner and the
 * search box. Tapping a channel opens PlayerActivity with the channel's name, stream URL and group
 * as extras.
 */
package com.ellato.m3uplayer

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.ellato.m3uplayer.data.CatalogDatabase
import com.ellato.m3uplayer.data.Channel
import com.ellato.m3uplayer.data.ContentType
import com.ellato.m3uplayer.databinding.ActivityLiveTvBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveTvActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLiveTvBinding
    private var liveChannels: List<Channel> = emptyList()
    /**
     * Null means no category filter, and spinner position 0 maps to null.
     */
    var selectedCategory: String? = null

    private val adapter = ChannelAdapter { channel ->
        startActivity(
            Intent(this, PlayerActivity::class.java)
                .putExtra("name", channel.name)
                .putExtra("stream_url", channel.streamUrl)
                .putExtra("group", channel.group)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLiveTvBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.channelList.layoutManager = GridLayoutManager(this, calculateColumns())
        binding.channelList.adapter = adapter
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
            // Text typed before loadChannels finishes is filtered against the initial empty list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = applyFilters()
        })
        loadChannels()
    }

    private fun loadChannels() {
        lifecycleScope.launch {
            liveChannels = withContext(Dispatchers.IO) {
                CatalogDatabase(applicationContext).loadActiveChannels().filter { it.type == ContentType.LIVE }
            }.let { ParentalControl.filterRestricted(this@LiveTvActivity, it) }

            // The "all categories" label is placed at index 0, so group entries start at 1. For
            // example, the groups News, Kids, News become [all, Kids, News].
            val categories = listOf(getString(R.string.all_categories)) + liveChannels
                .map { it.group }
                .distinct()
                .sorted()
            binding.categorySpinner.adapter = ArrayAdapter(this@LiveTvActivity, R.layout.item_spinner, categories).apply {
                setDropDownViewResource(R.layout.item_spinner)
            }
            binding.categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The position is looked up in the same categories list that backs the
                    // spinner, so indices line up.
                    selectedCategory = if (position == 0) null else categories[position]
                    applyFilters()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
            // Fills the grid once the data has loaded, whether or not the spinner fires a
            // selection.
            applyFilters()
        }
    }

    fun applyFilters() {
        val filtered = selectedCategory
            ?.let { category -> liveChannels.filter { it.group == category } }
            ?: liveChannels
        adapter.submitList(filtered)
        // The search text is applied after the category subset is submitted, so both filters
        // combine.
        adapter.filter(binding.searchInput.text?.toString().orEmpty())
    }

    /**
     * The column count is fixed at creation. For example, an 800dp-wide screen gets 2 columns,
     * while a leanback TV gets 3 at any width.
     */
    private fun calculateColumns(): Int {
        val widthDp = resources.configuration.screenWidthDp
        val isTv = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        return when {
            isTv || widthDp >= 1200 -> 3
            widthDp >= 720 -> 2
            else -> 1
        }
    }
}
