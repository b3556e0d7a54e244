/*
 * Shows a movie's detail screen from intent extras, then fills in richer details fetched over
 * HTTP. onCreate reads the stream URL, shows the name and poster it was given, wires the play
 * button to open PlayerActivity, and then calls loadDetails, which needs streamUrl already set.
 * loadDetails builds an info URL from the stream URL, fetches and parses JSON on the IO
 * dispatcher, and applies the result to the views back on the main thread.
 */
package com.ellato.m3uplayer

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.ellato.m3uplayer.data.XtreamUrls
import com.ellato.m3uplayer.databinding.ActivityMovieBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class MovieActivity : AppCompatActivity() {
    /**
     * Parsed fields from the info response; optString yields an empty string for a missing key, so
     * a field can be blank but not null.
     */
    private data class MovieDetails(val name: String, val poster: String, val plot: String, val metadata: String)

    private lateinit var binding: ActivityMovieBinding

    private lateinit var streamUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMovieBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Finishing and returning here skips the rest of onCreate, so the lateinit streamUrl is
        // never read unset.
        streamUrl = intent.getStringExtra(EXTRA_STREAM_URL) ?: run {
            finish()
            return
        }

        binding.title.text = intent.getStringExtra(EXTRA_NAME).orEmpty()
        Glide.with(binding.poster).load(intent.getStringExtra(EXTRA_POSTER)).into(binding.poster)
        // The title is read when the button is clicked, so a name that loadDetails put in later is
        // what reaches the player.
        binding.playButton.setOnClickListener {
            startActivity(
                Intent(this, PlayerActivity::class.java)
                    .putExtra(PlayerActivity.EXTRA_NAME, binding.title.text.toString())
                    .putExtra(PlayerActivity.EXTRA_STREAM_URL, streamUrl),
            )
        }

        loadDetails()
    }

    private fun loadDetails() {
        val infoUrl = XtreamUrls.movieInfoUrl(streamUrl)
        // With no info URL, the status view is hidden and no request is made, so the screen keeps
        // only what the extras supplied.
        if (infoUrl == null) {
            binding.status.isVisible = false
            return
        }

        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // Network errors, a non-success HTTP code from check, and JSON parse errors all
                // become a failed Result, which onFailure handles.
                runCatching {
                    OkHttpClient().newCall(Request.Builder().url(infoUrl).build()).execute().use { response ->
                        check(response.isSuccessful) { "HTTP ${response.code}" }
                        val root = JSONObject(response.body?.string().orEmpty())
                        // A missing "info" object is treated as empty, so every field comes out
                        // blank rather than the call failing.
                        val info = root.optJSONObject("info") ?: JSONObject()
                        // Blank parts are dropped before joining, e.g. releasedate "2020", genre
                        // "", duration "1h 30m", rating "7.5" gives "2020 · 1h 30m · ★ 7.5" with
                        // no doubled separators.
                        MovieDetails(
                            name = info.optString("name"),
                            poster = info.optString("movie_image"),
                            plot = info.optString("plot"),
                            metadata = listOf(
                                info.optString("releasedate"),
                                info.optString("genre"),
                                info.optString("duration"),
                                info.optString("rating").takeIf { it.isNotBlank() }?.let { "★ $it" }.orEmpty(),
                            ).filter { it.isNotBlank() }.joinToString(" · "),
                        )
                    }
                }
            }
            // A blank name or poster keeps the value from the extras, while metadata and plot are
            // overwritten even when empty.
            result.onSuccess { details ->
                binding.status.isVisible = false
                if (details.name.isNotBlank()) binding.title.text = details.name
                binding.metadata.text = details.metadata
                binding.plot.text = details.plot
                if (details.poster.isNotBlank()) Glide.with(binding.poster).load(details.poster).into(binding.poster)
            }.onFailure {
                // On failure the status view stays visible with a message, and the play button
                // still works.
                binding.status.text = "La ficha no está disponible, pero podés reproducir la película."
            }
        }
    }

    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_POSTER = "poster"
        const val EXTRA_STREAM_URL = "stream_url"
    }
}
