/*
 * Drives the page's Bluetooth bridge through bridge calls, with Robolectric's adapter, device and
 * socket shadows playing the device side. Each test starts the app with the adapter switched on
 * and opens a web tab. Command 41 with a callback name starts a search and 41 with null ends it;
 * 42 connects to a MAC and UUID, 43 writes text and 44 asks to switch Bluetooth on. Found devices
 * and received data come back as javascript: URLs loaded into the page, read through
 * WebTabSupport.lastLoaded. The live socket and connection thread are reached by reflection inside
 * BluetoothManager's connector, so renaming those private fields breaks these tests.
 */
package com.Renrivo.android.slitte.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.manager.BluetoothManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The page's Bluetooth bridge (chaynsCall 41-45). The device's part: the ACTION_FOUND broadcast and the socket's streams.
 */
public class BluetoothBridgeTest extends SlitteServerTest
{
	/**
	 * SPP holds the standard Serial Port Profile UUID, which the found device advertises and the
	 * connect call asks for.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	private static final String SPP = "00001101-0000-1000-8000-00805f9b34fb";

	private SlitteActivity m_activity;
	private HTML5WebView m_page;

	@Before
	public void openPage() throws Exception
	{
		// BluetoothManager is a singleton whose private fields the tests read, so state left by an
		// earlier test would mislead them.
		SlitteTestSupport.resetSingletons();
		// The adapter is switched on before the app starts; only enableAsksTheUserAndTellsThePage
		// switches it off again.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		m_activity = SlitteTestSupport.startApp().get();
		m_page = WebTabSupport.openWebTab(m_activity, "ÜBER UNS");
	}

	/** the page starts the search; the scan begins half a second later */
	private void search()
	{
		// onBt is the callback that gets found devices, received text and errors for the rest of
		// the test.
		WebTabSupport.chaynsCall(m_page, "41,'onBt'");
		// The scan starts after a delay on the main looper; advancing its clock 500 ms runs it,
		// and less would leave isDiscovering false.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	/** the device answers the search: Android's ACTION_FOUND broadcast */
	private static void found(BluetoothDevice _device)
	{
		// The device travels as EXTRA_DEVICE, as Android sends it; idle runs the app's receiver on
		// the main looper.
		SlitteTestSupport.context().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, _device));
		SlitteTestSupport.idle();
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses, and throws
	 * NoSuchFieldException if the field is renamed.
	 */
	private static Object field(Object _object, String _strName) throws Exception
	{
		Field field = _object.getClass().getDeclaredField(_strName);
		field.setAccessible(true);
		return field.get(_object);
	}

	@Test
	public void pageFindsADeviceConnectsReadsAndWrites() throws Exception
	{
		search();

		BluetoothDevice device = ShadowBluetoothDevice.newInstance(MAC);
		shadowOf(device).setName("Kasse 1");
		shadowOf(device).setUuids(new ParcelUuid[] {ParcelUuid.fromString(SPP)});
		found(device);
		// A found device is reported as JSON with Name, MAC and a UUIDs array.
		assertEquals("javascript:onBt({\"Name\":\"Kasse 1\",\"MAC\":\"" + MAC + "\",\"UUIDs\":[\"" + SPP + "\"]})", WebTabSupport.lastLoaded(m_page));

		WebTabSupport.chaynsCall(m_page, "42,'" + MAC + "','" + SPP + "'");
		// The connector's connect thread holds the socket; its shadow's streams are how the test
		// talks to the app as the device.
		BluetoothSocket socket = (BluetoothSocket) field(field(field(BluetoothManager.getInstance(), "m_blConnector"), "m_connectThread"), "mmSocket");
		ShadowBluetoothSocket device2app = shadowOf(socket);

		// the device sends, the page gets it
		device2app.getInputStreamFeeder().write("Bon 42\n".getBytes("UTF-8"));
		// Reading happens on the connection's thread, so the test polls; the line "Bon 42\n"
		// reaches the page as 'Bon 42' without its newline.
		SlitteTestSupport.waitFor(() -> "javascript:onBt('Bon 42')".equals(WebTabSupport.lastLoaded(m_page)));

		// the page writes, the device gets it
		WebTabSupport.chaynsCall(m_page, "43,'OPEN'");
		byte[] abReceived = new byte[4];
		// The page's text arrives as its UTF-8 bytes, four for OPEN.
		assertEquals(4, device2app.getOutputStreamSink().read(abReceived));
		assertEquals("OPEN", new String(abReceived, "UTF-8"));

		// the page ends the search: disconnected
		WebTabSupport.chaynsCall(m_page, "41,null");
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertFalse(socket.isConnected());
	}

	@Test
	public void aSearchAfterAConnectionListensOnceForDevices() throws Exception
	{
		search();
		found(ShadowBluetoothDevice.newInstance(MAC));
		WebTabSupport.chaynsCall(m_page, "42,'" + MAC + "','" + SPP + "'");
		// The thread is taken before the disconnect so the test can join it afterwards.
		Thread connection = (Thread) field(field(BluetoothManager.getInstance(), "m_blConnector"), "m_connectThread");
		WebTabSupport.chaynsCall(m_page, "41,null");
		// the closed connection reports its end (and ends the search) from its own thread: wait for it
		connection.join(5000);
		SlitteTestSupport.idle();

		// a new search: each device found is reported once
		search();
		// Exactly one ACTION_FOUND receiver after the second search; a second one would report
		// each device twice.
		assertEquals(1, shadowOf(m_activity.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).size());
	}

	@Test
	public void errorReachesThePageAndEndsTheSearch() throws Exception
	{
		search();

		// a device this search has not found
		WebTabSupport.chaynsCall(m_page, "42,'" + MAC + "','" + SPP + "'");
		// The connect call names no callback, so the error reaches onBt, the callback given to the
		// running search.
		assertEquals("javascript:onBt('DEVICE_NOT_FOUND')", WebTabSupport.lastLoaded(m_page));
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// The failed connect also leaves BluetoothManager inactive, not only the adapter's
		// discovery stopped.
		assertFalse(BluetoothManager.getInstance().isActive());
	}

	@Test
	public void enableAsksTheUserAndTellsThePage() throws Exception
	{
		// With the adapter off, command 44 has to ask the user instead of reporting at once.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

		WebTabSupport.chaynsCall(m_page, "44,'onBtOn'");
		ShadowActivity.IntentForResult request = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// The request code is how SlitteActivity's result handling recognises this answer.
		assertEquals(SlitteActivity.INTENT_BLUETOOTH_ACTIVATED, request.requestCode);

		// the user allows it
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(m_activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		SlitteTestSupport.idle();
		// The page's callback gets 1 once Bluetooth is on.
		assertEquals("javascript:onBtOn(1)", WebTabSupport.lastLoaded(m_page));
	}
}
