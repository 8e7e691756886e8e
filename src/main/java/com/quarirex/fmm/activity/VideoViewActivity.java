/*
 * Plays the video at the path extra in a VideoView with a MediaController and shows the title
 * extra in the title bar; playback starts as soon as the page is created.
 */
package com.quarirex.fmm.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;

/**
 * 播放视频：path 为地址，title 为标题
 */
public class VideoViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		initTitleBar(getIntent().getStringExtra("title"));
		VideoView videoView = (VideoView) findViewById(R.id.surface_view);
		videoView.setMediaController(new MediaController(this));
		// path must be present, because Uri.parse needs a non-null string.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
		videoView.start();
	}
}
