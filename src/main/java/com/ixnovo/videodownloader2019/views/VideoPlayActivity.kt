/*
 * Plays the video whose address comes in the launching intent's "video_url" extra, in an ExoPlayer
 * view inside a draggable layout. onCreate inflates the layout, reports the screen to Firebase
 * Analytics and builds the player. onPause releases the player and sets a flag so that the next
 * onResume builds a new one.
 */
package com.ixnovo.videodownloader2019.views

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.VideoDownloader
import com.github.pedrovgs.DraggableView
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class VideoPlayActivity : AppCompatActivity() {

    private lateinit var videoUrl: String
    private var mNoItemTextView: TextView? = null
    private var mCategoryId: String? = null
    private var mCategoryName: String? = null
    private var mLatestRecyclerView: RecyclerView? = null
    private var fanArtImageView: ImageView? = null
    private lateinit var draggableView: DraggableView
    private lateinit var player: SimpleExoPlayer
    /**
     * Starts false so that the first onResume after onCreate does not build a second player; it
     * stays true only between onPause and the next onResume.
     */
    private var released = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)

        VideoDownloader.getFirebaseAnalytics().setCurrentScreen(this, VideoPlayActivity::class.java.name, null)

        draggableView = findViewById(R.id.draggable_view)

        initializeDraggableView()

        initializePlayer()
    }

    private fun initializeDraggableView() {
        // Posts a no-op callback
        Handler().postDelayed(Runnable {  }, 10L)
    }

    private fun initializePlayer() {

        // This is read again on every rebuild, so after a pause the same address is prepared
        // afresh from its default start position.
        videoUrl = intent.getStringExtra("video_url")
        val bandwidthMeter = DefaultBandwidthMeter()
        // Adaptive selection uses the meter's bandwidth estimates to choose among available
        // tracks.
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)

        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        // Each call overwrites the field with a new instance, so the previous one has to be
        // released by onPause beforehand.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        val playerView = findViewById<SimpleExoPlayerView>(R.id.exoplayer)
        playerView.player = player

        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "CloudinaryExoplayer"))

        val extractorsFactory = DefaultExtractorsFactory()
        val videoUri = Uri.parse(videoUrl)
        // The two nulls are the event handler and listener, so load errors are not reported to
        // this activity.
        val mediaSource = ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null)

        // playWhenReady is never set here, so playback waits for the view's play control.
        player.prepare(mediaSource)

    }

    override fun onResume() {
        super.onResume()
        // A released player cannot be used again, so the one that onPause released is made anew.
        if (released) {
            released = false
            initializePlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        player.release()
        released = true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super finishes the activity, and onPause then runs too and calls release again.
        player.release()
    }

}
