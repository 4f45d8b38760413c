/*
 * Wraps the AltBeacon library's manager in a singleton that reports when chosen beacons come into
 * and go out of range, using the app's event bus. setBeaconList starts or stops scanning. Binding
 * leads to onBeaconServiceConnect, which starts ranging, and each ranging callback matches the
 * sightings against the listen list and records a last-seen time. A 10-second timer drops beacons
 * not seen recently. The ranging callback, the timer check and start/stop all share m_beacons and
 * are synchronized on the instance so they never change the map at the same time.
 */
package com.Renrivo.android.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.Renrivo.android.beacon.events.OnBeaconInRangeEvent;
import com.Renrivo.android.beacon.events.OnBeaconOutRangeEvent;
import com.Renrivo.android.beacon.models.SlitteBeacon;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class BeaconManager implements BeaconConsumer, RangeNotifier
{
	/**
	 * Beacons with this UUID also get their major and minor split by getTobitSubnumber.
	 */
	private static String TOBIT_UUID = "7a07e17a-a188-416e-b7a0-5a3606513e57";
	
	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static BeaconManager INSTANCE = null;
	
	private org.altbeacon.beacon.BeaconManager m_beaconManager;
	
	private BackgroundPowerSaver backgroundPowerSaver;
	
	/**
	 * All identifiers are null, so ranging reports every beacon the parser can decode; the
	 * filtering happens in didRangeBeaconsInRegion.
	 */
	private Region m_region = new Region("MYID", null, null, null);
	
	private Context m_context;
	
	/**
	 * Beacons currently in range, keyed by Bluetooth MAC. Created by startScan and nulled by
	 * stopScan; whether a key is present decides if an in-range event was already posted.
	 */
	private HashMap<String, SlitteBeacon> m_beacons;
	
	/**
	 * Beacons to report, matched on UUID, major and minor; null means none.
	 */
	private ArrayList<SlitteBeacon> m_beaconsToListen;
	
	private Timer m_timer;
	
	private TimerTask m_timerTask;
	
	public static BeaconManager getInstance(Context _context)
	{
		if(INSTANCE == null)
		{
			INSTANCE = new BeaconManager(_context);
		}
		return INSTANCE;
	}
	
	private BeaconManager(Context _context)
	{
		m_context = _context;
		
		m_beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(m_context);
	    backgroundPowerSaver = new BackgroundPowerSaver(m_context);
	    
	    // Accepts frames whose bytes 0-3 match the given prefix and takes id1 from bytes 4-19, id2
	    // from bytes 20-21, id3 from bytes 22-23 and power from byte 24; these ids are compared as
	    // UUID, major and minor.
	    m_beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
	}
	
	/**
	 * A new non-empty list while already scanning only replaces the filter; the bound scan and the
	 * tracked beacons are kept.
	 */
	public void setBeaconList(ArrayList<SlitteBeacon> _beacons)
	{
		if(_beacons == null || _beacons.size() == 0)
		{
			stopScan();
			m_beaconsToListen = null;
		}
		else 
		{
			// Set before startScan so that ranging results arriving after the bind find the
			// filter.
			m_beaconsToListen = _beacons;
			startScan();
		}
	}
	
	private synchronized void startScan()
	{
		if(!m_beaconManager.isBound(this))
		{
			m_beacons = new HashMap<String, SlitteBeacon>();
			// Binding is asynchronous; ranging starts later in onBeaconServiceConnect.
			m_beaconManager.bind(this);
			
			m_timer = new Timer();
			m_timerTask = new TimerTask()
			{	
				@Override
				public void run() 
				{
					checkBeaconNotInRange();
				}
			};
			// First check after 10 s, then every 10 s, the same threshold as notInRange, so a
			// beacon can stay reported for almost 20 s after it was last seen.
			m_timer.schedule(m_timerTask, 10000, 10000);
		}
	}
	
	private synchronized void stopScan()
	{
		if(m_beaconManager.isBound(this))
		{
			m_timerTask.cancel();
			m_timer.cancel();
			m_timer.purge();
			
			// Each tracked beacon gets an out-of-range event, so every in-range event posted
			// earlier is matched before the map is discarded.
			for(Map.Entry<String, SlitteBeacon> entry : m_beacons.entrySet())
			{
				EventBus.getInstance().post(new OnBeaconOutRangeEvent(entry.getValue()));
			}
			
			try 
			{
				// Failures are printed and ignored so that unbind still runs.
				m_beaconManager.stopRangingBeaconsInRegion(m_region);
			}
			catch(Exception ex) { ex.printStackTrace(); }
			
			m_beaconManager.unbind(this);
		}
		
		m_timerTask = null;
		m_timer = null;
		m_beaconsToListen = null;
		m_beacons = null;
	}

	/**
	 * Returns true whatever Context.bindService returns; nothing is bound when the context is
	 * null.
	 */
	@Override
	public boolean bindService(Intent intent, ServiceConnection connection, int mode)
	{
		if(m_context != null)
		{
			m_context.bindService(intent, connection, mode);
		}
		return true;
	}

	@Override
	public Context getApplicationContext()
	{
		return m_context;
	}

	@Override
	public void onBeaconServiceConnect()
	{
		// The notifier is set before ranging starts so that the first results reach
		// didRangeBeaconsInRegion.
		m_beaconManager.setRangeNotifier(this);
		try 
		{
			m_beaconManager.startRangingBeaconsInRegion(m_region);
		}
	    catch (Exception e) 
	    { 
	    	e.printStackTrace();
	    }
	}

	@Override
	public void unbindService(ServiceConnection connection)
	{
		if(m_context != null)
		{
			m_context.unbindService(connection);
		}
	}

	/**
	 * A beacon matches when its UUID is equal ignoring case and its major and minor are exactly
	 * equal; beacons that do not match are skipped.
	 */
	@Override
	public synchronized void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) 
	{
		for(Beacon b : beacons)
		{
			boolean isOurBeacon = false;
			// Both fields are null after stopScan, so results that arrive late are ignored.
			if(m_beaconsToListen != null && m_beacons != null)
			{
				for(SlitteBeacon sb : m_beaconsToListen)
				{
					if(sb.getUUID().equalsIgnoreCase(b.getId1().toString()) && sb.getMajor() == b.getId2().toInt() && sb.getMinor() == b.getId3().toInt())
					{
						isOurBeacon = true;
						break;
					}
				}
				if(isOurBeacon)
				{
					// Reuses the tracked object so the timestamp is updated on the same instance
					// the timer checks.
					SlitteBeacon myBeacon = m_beacons.get(b.getBluetoothAddress());
					if(myBeacon == null)
					{
						myBeacon = new SlitteBeacon(b.getBluetoothAddress(), b.getId1().toString(), b.getId2().toInt(), b.getId3().toInt());
					}
					if(myBeacon.getUUID().equalsIgnoreCase(TOBIT_UUID))
					{
						getTobitSubnumber(myBeacon);
					}
					

					myBeacon.setLastFound(System.currentTimeMillis());

					// Only the first sighting of a MAC posts in-range; later sightings just
					// refresh lastFound.
					if(m_beacons.get(myBeacon.getMac()) == null)
					{
						EventBus.getInstance().post(new OnBeaconInRangeEvent(myBeacon));
					}
					m_beacons.put(myBeacon.getMac(), myBeacon);
				}
			}
		}
	}
	
	// Splits major/minor into a combined major (upper minor bits appended to major) and a 12-bit minor
	private void getTobitSubnumber(SlitteBeacon _beacon)
	{
		// When both are zero the split fields keep their -1 defaults.
		if(_beacon.getMinor() > 0 || _beacon.getMajor() > 0)
		{
			// Example: major 0x0012 and minor 0x3456 give (0x3456 >> 12) = 0x3 OR (0x12 << 4) =
			// 0x120, so 0x123, and a minor of 0x456.
			_beacon.setTobitMajor((_beacon.getMinor() >> 12) | (_beacon.getMajor() << 4));
			_beacon.setTobitMinor(_beacon.getMinor() & 0x0FFF);
		}
	}
	
	private synchronized void checkBeaconNotInRange()
	{
		if(m_beacons != null && m_beacons.size() > 0)
		{
			// Iterates over a copy so that removing from m_beacons inside the loop does not break
			// the iteration.
			HashMap<String, SlitteBeacon> tmpDevices = new HashMap<String, SlitteBeacon>(m_beacons);
			for(Map.Entry<String, SlitteBeacon> entry : tmpDevices.entrySet())
			{
				if(entry.getValue().notInRange())
				{
					try
					{
						m_beacons.remove(entry.getKey());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					EventBus.getInstance().post(new OnBeaconOutRangeEvent(entry.getValue()));
				}
			}
		}
	}
}
