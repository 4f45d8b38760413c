/*
 * Plays an internet audio stream in the background, controlled by start intents with a play, stop
 * or connectivity action. On a play request, a worker thread resolves an .m3u or .pls playlist
 * into a queue of URLs, and the first URL goes back to init on the main thread. init builds a
 * MediaPlayer, takes a Wi-Fi lock and prepares asynchronously. onPrepared starts playback and
 * schedules StatusTask, which moves the service to the foreground with a Stop action. onError
 * falls back to the next queued URL. The playing flag is shared state, posted to the event bus
 * when playback stops, fails for good, is announced by StatusTask, or the service is destroyed.
 */
package com.Renrivo.android.slitte.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Produce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

public class AudioStreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener
{
    // ##################### Constants ##########################
    public static final String   ACTION_PLAY          = "com.Renrivo.android.slitte.START_STREAM";
    /**
     * Action sent by the notification's Stop button (see StatusTask); it tears playback down and
     * stops the service.
     */
    public static final String   ACTION_STOP          = "com.Renrivo.android.slitte.STOP_STREAM";
    /**
     * Extra naming the stream URL. A stored playback-control URL preference overrides it.
     */
    public static final String   INTENT_EXTRA_STREAM_URL = "INTENT_EXTRA_STREAM_URL";

    /**
     * Fixed id, so each startForeground call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID   = 771177;

    // ##################### Attributes ##########################
    private MediaPlayer          m_mediaPlayer     = null;

    /**
     * Held while streaming. It is released on stop, on loss of Wi-Fi when Wi-Fi-only is set, when
     * the playlist runs out, and before init takes a new one.
     */
    private WifiManager.WifiLock m_wifiLock        = null;

    /**
     * Set true by init before preparation finishes, so a second play intent is ignored even while
     * the stream is still preparing. Cleared on stop, error and destroy.
     */
    private boolean              m_bIsPlaying      = false;
    /**
     * Written by the worker thread in parsePlaylist and then read on the main thread by the posted
     * runnable.
     */
    private String               m_strStreamURL    = null;
    /**
     * Holds the playlist entries not yet tried. onError takes the next fallback from here, and
     * ACTION_STOP clears it.
     */
    private Queue<String>        m_streamURLQueue  = null;
    /**
     * The pending notification runnable, kept so it can be cancelled when a new preparation or an
     * error supersedes it.
     */
    private StatusTask           m_statusTask      = null;
    /**
     * Bound to the main looper; it delays StatusTask after preparation.
     */
    private Handler              m_handler         = null;

    // ####################### Constructor ##########################

    /**
     * Sets up the playlist queue and the main thread handler and registers at the event bus
     */
    public AudioStreamService()
    {
        Logger.enter();

        m_streamURLQueue = new LinkedList<String>();
        // The main looper is taken from the application context.
        m_handler = new Handler(SlitteApp.getAppContext().getMainLooper());

        try
        {
            // Registration exposes getCurrentStatus as a producer. A registration failure is only
            // logged, and the service keeps working without it.
            EventBus.getInstance().register(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }
    
    // ####################### Override Service ##########################

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.enter();
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.enter();

        // Intents with no action, including a null intent, fall through to super with no effect.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()))
        {
            // A stored URL takes precedence and is also written into the intent. The extra is used
            // only when no preference is set.
            String tmpstreamURL = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);

            if (tmpstreamURL != null)
            {
                intent.putExtra(INTENT_EXTRA_STREAM_URL, tmpstreamURL);
            }
            else if (intent.hasExtra(INTENT_EXTRA_STREAM_URL))
            {
                tmpstreamURL = intent.getStringExtra(INTENT_EXTRA_STREAM_URL);

            }

            final String streamURL = tmpstreamURL;

            // Plays only when a URL is known and nothing is playing or preparing. A repeated play
            // request while streaming is dropped.
            if (intent.getAction().equals(ACTION_PLAY) && streamURL != null && !m_bIsPlaying)
            {
                // Parsen der MediaPlayer URL und Abspielen wenn URL nicht null ist
                TaskExecutor.executeAsynchronous(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logger.enter();
                        // Runs on the worker thread because parsePlaylist may open an HTTP
                        // connection.
                        m_strStreamURL = parsePlaylist(streamURL);

                        // Zurueckschicken in MainThread (MediaPlayer)
                        Handler handler = new Handler(getMainLooper());
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // parsePlaylist returns null for a playlist with no http line
                                    // or a failed download. In that case nothing is played and
                                    // m_bIsPlaying stays false.
                                    if (m_strStreamURL != null)
                                        init(m_strStreamURL);
                                }
                                catch (IllegalArgumentException e)
                                {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                                catch (SecurityException e)
                                {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                                catch (IllegalStateException e)
                                {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                            }
                        });
                    }
                });                
            }
            else if (intent.getAction().equals(ACTION_STOP))
            {
                // The stopped status is posted only if a player exists. The queue and lock are
                // handled regardless, so no fallback URL can restart playback.
                if (m_mediaPlayer != null)
                {
                    m_mediaPlayer.stop();

                    stopForeground(true);

                    m_bIsPlaying = false;       
                    EventBus.getInstance().post(getCurrentStatus());
                }
                
                if (m_streamURLQueue != null)
                    m_streamURLQueue.clear();
                
                if (m_wifiLock != null)
                {
                    try
                    {
                        // Release can throw when the lock is no longer held, for example after
                        // onError already released it, so a failure is only logged.
                        m_wifiLock.release();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                }
                
                stopSelf();
            }
            else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                // Acts only when the user restricted audio to Wi-Fi. Otherwise connectivity
                // changes are ignored.
                if(intent.hasExtra(ConnectivityManager.EXTRA_NETWORK_INFO) && Preferences.getPreference(getApplicationContext(), "PREF_AUDIO_ONLY_ON_WIFI", false))
                {
                    NetworkInfo info = (NetworkInfo )intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);            
                    
                    // Stops on any non-Wi-Fi network, or on Wi-Fi reported as disconnected. For
                    // example, mobile data connected stops playback, while Wi-Fi connected keeps
                    // it. Unlike ACTION_STOP, this path leaves the playlist queue intact.
                    if(info.getType() != ConnectivityManager.TYPE_WIFI|| 
                      (info.getType() == ConnectivityManager.TYPE_WIFI && !info.isConnected()))
                    {   
                        if (m_mediaPlayer != null)
                        {
                            m_mediaPlayer.stop();

                            stopForeground(true);

                            m_bIsPlaying = false;
                            EventBus.getInstance().post(getCurrentStatus());
                        }
                        if (m_wifiLock != null)
                        {
                            try
                            {
                                m_wifiLock.release();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                            }
                        }
                        stopSelf();                            
                    }                   
                }                
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Must run on the main thread. It replaces any previous player, wires this service's listeners
     * and returns after starting asynchronous preparation. Playback begins only in onPrepared, and
     * failures arrive in onError.
     */
    private void init(String _strStreamURL) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
    {

        Logger.enter();
        
        if (m_mediaPlayer != null)
            m_mediaPlayer.release();
        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        m_mediaPlayer.setDataSource(_strStreamURL);
        m_bIsPlaying = true;
        m_mediaPlayer.setOnPreparedListener(this);
        m_mediaPlayer.setOnErrorListener(this);
        m_mediaPlayer.setOnInfoListener(this);
        // Keeps the CPU awake during playback with the screen off.
        m_mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        // Just in case if internet disconnects while player is playing
        if (m_wifiLock != null && m_wifiLock.isHeld())
            m_wifiLock.release();
        m_wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
        m_wifiLock.acquire();
        // Returns immediately. Either onPrepared or onError follows on the main thread.
        m_mediaPlayer.prepareAsync();
    }
    
    /**
     * Builds every status event this class posts. As a producer, it also hands the current state
     * to each new subscriber when that subscriber registers.
     */
    @Produce public OnAudioStreamStatusChangedEvent getCurrentStatus()
    {
        return new OnAudioStreamStatusChangedEvent(m_bIsPlaying);
    }
    
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Logger.enter();
        // Playback starts, but the foreground notification and the playing event wait 500 ms for
        // StatusTask.
        mp.start();
        
        // Any StatusTask still pending is cancelled, so only one notification update is queued per
        // preparation.
        if(m_statusTask != null)
        {
            m_handler.removeCallbacks(m_statusTask);
            m_statusTask = null;             
        }
        
        m_statusTask = new StatusTask();
        m_handler.postDelayed(m_statusTask, 500);
    }
    
    /**
     * Cancels the pending notification, resets the failed player and tries the next queued URL.
     * Only when the queue is empty does it release the Wi-Fi lock and post the stopped state.
     * Returning false means the error is not reported as handled. Example: a playlist with three
     * http lines plays the first, queues two, and posts "stopped" only after the third error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Logger.enter();
        
        if(m_statusTask != null)
            m_handler.removeCallbacks(m_statusTask);
        
        m_bIsPlaying = false;
        stopForeground(true);
        mp.reset();

        // Try the next stream URL of the playlist, if any
        if (m_streamURLQueue.size() > 0)
        {
            try
            {
                // init replaces the reset player with a new one, and m_bIsPlaying becomes true
                // again until this attempt succeeds or fails.
                init(m_streamURLQueue.poll());
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
        else
        {
            if (m_wifiLock != null && m_wifiLock.isHeld())
                m_wifiLock.release();
            EventBus.getInstance().post(getCurrentStatus());
        }

        return false;
    }
    
    @Override
    public void onDestroy()
    {
        Logger.enter();
        try
        {
            // Unregistered before the final post, so this service's own producer no longer answers
            // for the bus.
            EventBus.getInstance().unregister(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        if (m_mediaPlayer != null)
        {
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
        super.onDestroy();
    
        // The stopped state is announced last, so listeners learn playback ended with the service.
        m_bIsPlaying = false;
        EventBus.getInstance().post(getCurrentStatus());
    }
    
    // ####################### Private ##########################
    private String parsePlaylist(String _strURLString)
    {
        // Any URL containing .m3u or .pls is treated as a playlist and downloaded. Every other URL
        // is returned unchanged.
        if (_strURLString.contains(".m3u") || _strURLString.contains(".pls"))
        {
            // Drops entries left from an earlier playlist, so fallbacks come only from this one.
            m_streamURLQueue.clear();

            try
            {
                URL urlPage = new URL(_strURLString);
                HttpURLConnection connection = (HttpURLConnection) urlPage.openConnection();
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String ligne;
                StringBuffer buff = new StringBuffer();
                while ((ligne = reader.readLine()) != null)
                {
                    if (ligne.contains("http"))
                    {
                        ligne = ligne.substring(ligne.indexOf("http"), ligne.length());
                        m_streamURLQueue.offer(ligne);
                    }
                    buff.append(ligne);
                }
                connection.disconnect();
                reader.close();
                is.close();
            }
            catch (MalformedURLException e)
            {
                // Download errors are only printed. Lines read before the failure stay queued, and
                // the first of them is still returned.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (m_streamURLQueue.size() > 0)
            {
                // The first URL is returned for immediate playback, and the rest stay queued for
                // onError.
                return m_streamURLQueue.poll();
            }
            else
            {
                return null;
            }
        }
        else
        {
            return _strURLString;
        }
    }

    // ####################### Class ##########################

    private class StatusTask implements Runnable
    {   
        /**
         * Builds an ongoing notification: a tap opens SlitteActivity, and its Stop action sends
         * ACTION_STOP back to this service. It then promotes the service to the foreground and
         * posts the playing state.
         */
        @Override
        public void run()
        {            
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
                                                                       0,
                                                                       new Intent(getApplicationContext(), SlitteActivity.class),
                                                                       PendingIntent.FLAG_UPDATE_CURRENT);
            
            Intent playIntent = new Intent(AudioStreamService.this, AudioStreamService.class);
            playIntent.setAction(AudioStreamService.ACTION_STOP);
            
            // FLAG_UPDATE_CURRENT reuses a single pending intent across runs rather than creating
            // new ones.
            PendingIntent pendingStopIntent = PendingIntent.getService(getApplicationContext(),
                                                                       0,
                                                                       playIntent,
                                                                       PendingIntent.FLAG_UPDATE_CURRENT);
            
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(AudioStreamService.this);

            notiBuilder.setTicker(getResources().getString(R.string.location_name));
            notiBuilder.setSmallIcon(R.drawable.ic_stat_play_stream);
            notiBuilder.setOngoing(true);
            notiBuilder.setContentTitle(getString(R.string.location_name));
            notiBuilder.setContentText("Stream wird abgespielt");
            notiBuilder.setContentIntent(pi);

            notiBuilder.addAction(R.drawable.ic_action_stop_stream, "Stop", pendingStopIntent);

            startForeground(NOTIFICATION_ID, notiBuilder.build());

            m_bIsPlaying = true;            
            EventBus.getInstance().post(getCurrentStatus());
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        // Only a metadata update is logged. Returning false marks the info as not handled.
        Logger.enter();

        // 802: metadata update
        if (what == 802)
        {
            Logger.e("META DATA VERFUEGBAR!!!");
        }

        return false;
    }
}
