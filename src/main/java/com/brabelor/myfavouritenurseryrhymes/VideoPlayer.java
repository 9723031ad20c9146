/*
 * Creates a VideoView in code as the whole screen, points it at the file path from the intent's
 * "path" extra and starts playback.
 */
package com.brabelor.myfavouritenurseryrhymes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the downloaded rhyme at the intent's "path".
 */
public class VideoPlayer extends Activity {
	VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		videoView.start();
	}
}
