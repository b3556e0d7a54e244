/*
 * Shows one series: it reads an info URL and a display name from the launching intent, fetches the
 * series JSON off the main thread, parses it into header text plus seasons of episodes, and then
 * renders one button per season. episodesBySeason is filled by renderSeries and read by
 * showSeason, so season buttons only list episodes after a successful load. Tapping an episode
 * builds its stream URL from the same info URL and opens PlayerActivity with a queue.
 */
package com.ellato.m3uplayer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.ellato.m3uplayer.data.XtreamUrls
import com.ellato.m3uplayer.databinding.ActivitySeriesBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class SeriesActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_INFO_URL = "info_url"
        const val EXTRA_NAME = "name"
    }

    private lateinit var binding: ActivitySeriesBinding
    private lateinit var infoUrl: String
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .build()
    /**
     * Insertion order is kept, so seasons appear in the JSON's key order and the first key becomes
     * the default season.
     */
    private val episodesBySeason = linkedMapOf<String, List<EpisodeItem>>()
    private val episodeAdapter = EpisodeAdapter { playEpisode(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val url = intent.getStringExtra(EXTRA_INFO_URL)
        // Finishing before infoUrl is assigned avoids touching the uninitialized lateinit property
        // later.
        if (url == null) { finish(); return }
        infoUrl = url
        binding.title.text = intent.getStringExtra(EXTRA_NAME).orEmpty()
        binding.episodeList.layoutManager = LinearLayoutManager(this)
        binding.episodeList.adapter = episodeAdapter
        loadDetails()
    }

    private fun loadDetails() {
        lifecycleScope.launch {
            // runCatching turns HTTP errors, I/O failures and JSON parse errors into a failed
            // Result. The result is then handled back on lifecycleScope's main dispatcher, where
            // views may be touched.
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    client.newCall(Request.Builder().url(infoUrl).build()).execute().use { response ->
                        if (!response.isSuccessful) error("HTTP ${response.code}")
                        // A missing body becomes an empty string, which JSONObject cannot parse,
                        // so it also counts as a failure.
                        parseSeries(JSONObject(response.body?.string().orEmpty()))
                    }
                }
            }
            result.onSuccess(::renderSeries)
            result.onFailure { binding.status.text = "No se pudo cargar la información de la serie." }
        }
    }

    private fun parseSeries(root: JSONObject): SeriesDetails {
        // A missing "info" or "episodes" object falls back to an empty one, so the fields read as
        // "" and no seasons are parsed, instead of throwing.
        val info = root.optJSONObject("info") ?: JSONObject()
        val seasons = linkedMapOf<String, List<EpisodeItem>>()
        val episodesRoot = root.optJSONObject("episodes") ?: JSONObject()
        val keys = episodesRoot.keys()
        while (keys.hasNext()) {
            val seasonName = keys.next()
            // Season values that are not arrays, and entries that are not objects, are skipped.
            val array = episodesRoot.optJSONArray(seasonName) ?: continue
            val episodes = mutableListOf<EpisodeItem>()
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val episodeInfo = item.optJSONObject("info")
                // Fallbacks use the array position, which counts skipped entries. For example, the
                // third element with no title becomes "Episodio 3" with number "3". The duration
                // is null when it is absent or blank.
                episodes += EpisodeItem(
                    id = item.optString("id"),
                    title = item.optString("title", "Episodio ${index + 1}"),
                    season = seasonName,
                    number = item.optString("episode_num", (index + 1).toString()),
                    extension = item.optString("container_extension", "mp4"),
                    duration = episodeInfo?.optString("duration").takeUnless { it.isNullOrBlank() }
                )
            }
            seasons[seasonName] = episodes
        }
        // Blank parts are dropped before joining. For example, releaseDate "2020", genre "" and
        // rating "8" give "2020 · ★ 8".
        val metadata = listOf(
            info.optString("releaseDate"), info.optString("genre"),
            info.optString("rating").takeIf { it.isNotBlank() }?.let { "★ $it" }.orEmpty()
        ).filter { it.isNotBlank() }.joinToString(" · ")
        return SeriesDetails(info.optString("name"), info.optString("cover"), info.optString("plot"), metadata, seasons)
    }

    private fun renderSeries(details: SeriesDetails) {
        binding.status.visibility = View.GONE
        // A blank name from the server keeps the name passed in the intent.
        binding.title.text = details.name.ifBlank { binding.title.text }
        binding.plot.text = details.plot
        binding.metadata.text = details.metadata
        Glide.with(binding.poster).load(details.cover).centerCrop().into(binding.poster)
        // The map and the buttons are replaced rather than appended, so rendering again does not
        // duplicate seasons.
        episodesBySeason.clear()
        episodesBySeason.putAll(details.seasons)
        binding.seasonButtons.removeAllViews()
        details.seasons.keys.forEachIndexed { index, season ->
            val button = Button(this).apply {
                text = "Temporada $season"
                isFocusable = true
                setOnClickListener { showSeason(season) }
            }
            binding.seasonButtons.addView(button)
            // Only the first season is shown automatically. With no seasons, the episode list is
            // left unchanged.
            if (index == 0) showSeason(season)
        }
    }

    /**
     * An unknown season key submits an empty list.
     */
    private fun showSeason(season: String) = episodeAdapter.submitList(episodesBySeason[season].orEmpty())

    private fun playEpisode(item: EpisodeItem) {
        // When no stream URL can be built, the tap is ignored.
        val streamUrl = XtreamUrls.episodeStreamUrl(infoUrl, item.id, item.extension) ?: return
        val intent = Intent(this, PlayerActivity::class.java)
            .putExtra("name", item.title)
            .putExtra("stream_url", streamUrl)
        // The queue is prepared on the intent before it is started, so its extras travel with it.
        EpisodeRemoteControl.prepareQueue(intent, this, item)
        startActivity(intent)
    }

    private data class SeriesDetails(
        val name: String,
        val cover: String,
        val plot: String,
        val metadata: String,
        val seasons: Map<String, List<EpisodeItem>>
    )
}
