package com.dradelix.app.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.dradelix.app.global.config.UrlConfig

/**
 * Plays the help video of the app, streamed from the web host, with the system media controls.
 */
class VideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = VideoView(this)
        setContentView(videoView)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoURI(Uri.parse(VIDEO_URL))
        videoView.setOnCompletionListener { finish() }
        videoView.start()
    }

    companion object {
        private val VIDEO_URL = "${UrlConfig.WEB_HOST}/video/help.mp4"

        fun createIntent(context: Context): Intent = Intent(context, VideoActivity::class.java)

        fun getStartIntent(context: Context): Intent = createIntent(context)
    }
}
