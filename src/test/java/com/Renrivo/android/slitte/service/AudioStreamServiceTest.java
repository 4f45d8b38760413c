package com.Renrivo.android.slitte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.WebTabSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The web radio: the page plays and stops the location's stream (Settings RadioStreamURL, an .m3u playlist on
 * the server replacement). Robolectric's MediaPlayer stands in for the device's player: it plays the streams it is told of.
 */
public class AudioStreamServiceTest extends SlitteServerTest
{
	/** the playlist's streams in its order (data file RadioStreams) */
	private static final String LIVE = "http://tapps.example/slitte/radio/live.wav";
	private static final String BACKUP = "http://tapps.example/slitte/radio/backup.wav";

	private final ArrayList<MediaPlayer> m_alPlayers = new ArrayList<MediaPlayer>();
	private HTML5WebView m_page;

	@Before
	public void openPage() throws Exception
	{
		SlitteTestSupport.resetSingletons();
		// Robolectric's player only opens sources it knows of: each stream is 60000 ms long and
		// needs no time to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BACKUP), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Every player the service creates is recorded, and the last one recorded is the one
		// playing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_alPlayers.add(player));

		m_page = WebTabSupport.openWebTab(SlitteTestSupport.startApp().get(), "ÜBER UNS");
	}

	/** the service the app started last, as Android would deliver its intent to the running service */
	private static Intent nextStartedService()
	{
		// Each call takes the next intent off the queue, so calls must match the page's presses
		// one for one.
		return shadowOf((Application) SlitteTestSupport.context()).getNextStartedService();
	}

	private MediaPlayer player() throws Exception
	{
		// Wait until the service has created a player before taking the newest.
		SlitteTestSupport.waitFor(() -> !m_alPlayers.isEmpty());
		return m_alPlayers.get(m_alPlayers.size() - 1);
	}

	/** the page presses play: the service fetches the playlist and plays its first stream */
	private ServiceController<AudioStreamService> play() throws Exception
	{
		// Command 24 with '1' is play and with '0' stop.
		WebTabSupport.chaynsCall(m_page, "24,'1'");
		Intent intent = nextStartedService();
		assertEquals(AudioStreamService.ACTION_PLAY, intent.getAction());
		// Start id 1; later intents reach the same service with 2, as Android numbers them.
		ServiceController<AudioStreamService> service = Robolectric.buildService(AudioStreamService.class, intent).create().startCommand(0, 1);

		assertEquals(DataSource.toDataSource(LIVE), shadowOf(player()).getDataSource());
		return service;
	}

	/** the notification comes half a second after the player started */
	private static void waitForNotification()
	{
		// Advances the main looper's clock by 500 ms, so the delayed notification is posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(SlitteApp.isPlayStream());
	}

	@Test
	public void pagePlaysThePlaylistInOrderWithANotificationAndStopsIt() throws Exception
	{
		ServiceController<AudioStreamService> service = play();
		assertTrue(m_server.getCalls().contains("GET tapps.example/slitte/radio/stream.m3u"));

		// the first stream fails: the next of the playlist plays
		MediaPlayer live = player();
		// The first stream reports a failure, which should move the service to the playlist's next
		// entry.
		shadowOf(live).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		SlitteTestSupport.idle();
		assertEquals(DataSource.toDataSource(BACKUP), shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());

		waitForNotification();
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		// The foreground notification's id is fixed.
		assertEquals(771177, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals("Stop", notification.actions[0].title);
		assertEquals(AudioStreamService.ACTION_STOP, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());

		// the page presses stop
		WebTabSupport.chaynsCall(m_page, "24,'0'");
		// The stop intent goes to the running service, not to a new one.
		service.withIntent(nextStartedService()).startCommand(0, 2);
		SlitteTestSupport.idle();
		assertFalse(player().isPlaying());
		assertFalse(SlitteApp.isPlayStream());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aStreamThatCannotBeOpenedCanBePlayedAgain() throws Exception
	{
		// Opening LIVE throws, so the first player fails as it is given its source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(LIVE), new IOException("nicht erreichbar"));
		WebTabSupport.chaynsCall(m_page, "24,'1'");
		ServiceController<AudioStreamService> service = Robolectric.buildService(AudioStreamService.class, nextStartedService()).create().startCommand(0, 1);
		// Wait for the failed player, so the count below can only grow from a new attempt.
		player();

		// the page presses play again: the service tries once more
		WebTabSupport.chaynsCall(m_page, "24,'1'");
		service.withIntent(nextStartedService()).startCommand(0, 2);
		// A second player means the retry was not blocked by the earlier failure.
		SlitteTestSupport.waitFor(() -> m_alPlayers.size() == 2);
	}

	@Test
	public void wifiOnlyStopsTheStreamWhenWifiIsGone() throws Exception
	{
		// Set before play, so it is in place while the stream runs.
		Preferences.setPreference(SlitteTestSupport.context(), "PREF_AUDIO_ONLY_ON_WIFI", true);
		ServiceController<AudioStreamService> service = play();
		waitForNotification();

		// the device changes to the mobile network
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The connectivity broadcast carries the new network in EXTRA_NETWORK_INFO, here a
		// connected mobile network.
		SlitteTestSupport.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
		SlitteTestSupport.idle();
		// The broadcast's reaction arrives as a started intent, delivered to the running service
		// by hand.
		service.withIntent(nextStartedService()).startCommand(0, 2);
		SlitteTestSupport.idle();

		assertFalse(player().isPlaying());
		assertFalse(SlitteApp.isPlayStream());
	}
}
