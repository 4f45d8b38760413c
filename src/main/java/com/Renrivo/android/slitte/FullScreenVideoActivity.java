/*
 * Plays the video whose URL is in the intent in a full-screen window with standard media controls,
 * and closes the window when playback ends. onPause stores the playback position and onResume
 * seeks back to it before starting, so after leaving the screen the video continues where it
 * stopped.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.Renrivo.android.helpers.Logger;

/**
 * Spielt ein Video (URL aus chaynsCall SHOW_VIDEO) im Vollbild ab; am Ende schliesst sich das Fenster
 */
public class FullScreenVideoActivity extends Activity implements MediaPlayer.OnCompletionListener
{
	public static final String	INTENT_EXTRA_URL	= "INTENT_EXTRA_URL";

	private VideoView			m_vvVideo			= null;
	/**
	 * Starts at 0, so the first onResume plays from the beginning.
	 */
	private int					m_iPosition			= 0;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_full_screen_video);

		m_vvVideo = (VideoView) findViewById(R.id.vvFullScreenVideo);
		m_vvVideo.setMediaController(new MediaController(this));
		m_vvVideo.setOnCompletionListener(this);
		m_vvVideo.setVideoURI(Uri.parse(getIntent().getStringExtra(INTENT_EXTRA_URL)));
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();
		m_vvVideo.seekTo(m_iPosition);
		m_vvVideo.start();
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		// Position merken, damit es nach der Pause dort weitergeht
		m_iPosition = m_vvVideo.getCurrentPosition();
		m_vvVideo.pause();
		super.onPause();
	}

	@Override
	public void onCompletion(MediaPlayer _mediaPlayer)
	{
		Logger.enter();
		finish();
	}
}
