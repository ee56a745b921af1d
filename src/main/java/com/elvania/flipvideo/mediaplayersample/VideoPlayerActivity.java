/*
 * Reads both extras once in onCreate and starts playback right away, with a standard
 * MediaController overlay for pause and seek.
 */
package com.elvania.flipvideo.mediaplayersample;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.flipvideo.R;

/**
 * Plays the file in extra "videofilename" under the title in extra "SongTitle".
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        TextView songTitle = findViewById(R.id.songTitle);
        songTitle.setText(getIntent().getStringExtra("SongTitle"));

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // start() may come before the file is prepared; VideoView records the request and begins
        // playing once preparation completes.
        videoView.setVideoPath(getIntent().getStringExtra("videofilename"));
        videoView.start();
    }
}
