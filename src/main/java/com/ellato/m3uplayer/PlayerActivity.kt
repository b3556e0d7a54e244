/*
 * Plays a stream URL from intent extras in an ExoPlayer-backed view after a parental-control
 * check. The player is built in onStart through preparePlayback and released in onStop, so it
 * exists only while the activity is started. preparePlayback also backs the retry button and
 * releases any earlier player before it builds a new one. Key events go first to
 * EpisodeRemoteControl, then to PlaybackExperience, and only then to the default dispatch.
 */
package com.ellato.m3uplayer

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import com.ellato.m3uplayer.databinding.ActivityPlayerBinding

class PlayerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPlayerBinding
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A blocked item finishes the activity before the layout is inflated; because finish is
        // called inside onCreate, onStart and onStop do not run, so the unset binding is never
        // used.
        if (ParentalControl.blockIfNeeded(
                this,
                intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra("group"),
            )) {
            finish()
            return
        }
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = intent.getStringExtra(EXTRA_NAME).orEmpty()
        binding.retryButton.setOnClickListener { preparePlayback() }
    }

    override fun onStart() {
        super.onStart()
        preparePlayback()
        EpisodeRemoteControl.attachControls(this)
    }

    private fun preparePlayback() {
        // With no stream URL, this returns before touching the view or any current player.
        val streamUrl = intent.getStringExtra(EXTRA_STREAM_URL) ?: return
        binding.errorPanel.isVisible = false
        // The view is detached before the old player is released, so it never holds a released
        // player.
        binding.playerView.player = null
        player?.release()

        // Let ExoPlayer fall back to another decoder when the preferred one fails to initialize.
        val renderersFactory = DefaultRenderersFactory(this)
            .setEnableDecoderFallback(true)
        val exoPlayer = ExoPlayer.Builder(this, renderersFactory).build()
        binding.playerView.player = exoPlayer
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                // Decoder failures get their own message; every other error code shows the generic
                // string resource.
                binding.playbackError.text = when (error.errorCode) {
                    PlaybackException.ERROR_CODE_DECODING_FAILED,
                    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ->
                        "Este emulador no pudo decodificar el video. Prueba otro canal o un dispositivo real."
                    else -> getString(R.string.playback_error)
                }
                binding.errorPanel.isVisible = true
            }
        })
        exoPlayer.setMediaItem(MediaItem.fromUri(streamUrl))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        // The player is stored only after setup, so onStop releases this same instance.
        player = exoPlayer
        PlaybackExperience.attach(this, exoPlayer, streamUrl)
    }

    /**
     * Teardown reverses setup: the view lets go first, then PlaybackExperience is detached, and
     * only then is the player released and cleared.
     */
    override fun onStop() {
        binding.playerView.player = null
        PlaybackExperience.detach(player)
        player?.release()
        player = null
        super.onStop()
    }

    /**
     * The first handler that returns true consumes the event, so EpisodeRemoteControl takes
     * priority over PlaybackExperience.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        when {
            EpisodeRemoteControl.handle(this, event) -> true
            PlaybackExperience.handleKey(event) -> true
            else -> super.dispatchKeyEvent(event)
        }

    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_STREAM_URL = "stream_url"
    }
}
