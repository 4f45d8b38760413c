/*
 * Performs a single SNTP exchange over UDP. getTime builds a 48-byte client request stamped with
 * the local send time and waits up to five seconds for a reply. It then validates the reply and
 * works out the clock offset from the four timestamps, storing it in whole seconds in the shared
 * NTPModel. Host and port of the singleton can be changed before a query. Any failure returns
 * LOCAL and leaves the last stored offset in place.
 */
package com.Renrivo.android.NTPLibrary;

import com.Renrivo.android.helpers.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP-Client (RFC 4330): fragt einen NTP-Server nach der Zeit und merkt sich den Abstand zur Geraeteuhr
 */
public class NTPManager
{
	public enum NTPSTATE
	{
		SERVER,	// Zeit vom Server, getModel().getDiff() ist aktuell
		LOCAL	// Server nicht erreichbar oder ungueltige Antwort, es gilt die Geraeteuhr
	}

	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_MODE_SERVER = 4;
	private static final int NTP_VERSION = 4;
	private static final int OFFSET_ORIGINATE_TIME = 24;
	private static final int OFFSET_RECEIVE_TIME = 32;
	private static final int OFFSET_TRANSMIT_TIME = 40;
	// Sekunden von 1900 (NTP) bis 1970 (Unix)
	private static final long OFFSET_1900_TO_1970 = 2208988800L;
	private static final int TIMEOUT_MS = 5000;

	private static NTPManager INSTANCE = null;

	private String m_strHost = "pool.ntp.org";
	private int m_iPort = 123;
	private final NTPModel m_model = new NTPModel();

	private NTPManager()
	{
	}

	public static synchronized NTPManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new NTPManager();
		}
		return INSTANCE;
	}

	public void setHost(String _strHost)
	{
		m_strHost = _strHost;
	}

	public void setPort(int _iPort)
	{
		m_iPort = _iPort;
	}

	public NTPModel getModel()
	{
		return m_model;
	}

	/**
	 * Fragt den Server (blockierend, nicht im UI-Thread aufrufen)
	 * @return SERVER, wenn der Abstand zur Serverzeit neu bestimmt wurde, sonst LOCAL
	 */
	public synchronized NTPSTATE getTime()
	{
		Logger.enter();
		DatagramSocket socket = null;
		try
		{
			InetAddress address = InetAddress.getByName(m_strHost);
			socket = new DatagramSocket();
			// Without the timeout receive would block indefinitely; the timeout surfaces as an
			// IOException and ends in LOCAL.
			socket.setSoTimeout(TIMEOUT_MS);

			byte[] baBuffer = new byte[NTP_PACKET_SIZE];
			// LI = 0, VN = 4, Mode = 3 (Client)
			baBuffer[0] = (byte) ((NTP_VERSION << 3) | NTP_MODE_CLIENT);

			// T1, the local send time, goes into the request's transmit timestamp; the server
			// copies those eight bytes into the reply's originate field.
			long lRequestTime = System.currentTimeMillis();
			writeTimestamp(baBuffer, OFFSET_TRANSMIT_TIME, lRequestTime);
			socket.send(new DatagramPacket(baBuffer, baBuffer.length, address, m_iPort));

			byte[] baResponse = new byte[NTP_PACKET_SIZE];
			DatagramPacket response = new DatagramPacket(baResponse, baResponse.length);
			socket.receive(response);
			long lResponseTime = System.currentTimeMillis();

			// Mode is the low three bits of the first byte; stratum 0 means the reply carries no
			// usable time, and a reply shorter than 48 bytes would leave the timestamp fields
			// unfilled.
			int iMode = baResponse[0] & 0x07;
			int iStratum = baResponse[1] & 0xFF;
			if (response.getLength() < NTP_PACKET_SIZE || iMode != NTP_MODE_SERVER || iStratum == 0)
			{
				Logger.e("NTP: ungueltige Antwort (Laenge " + response.getLength() + ", Mode " + iMode + ", Stratum " + iStratum + ")");
				return NTPSTATE.LOCAL;
			}
			// die Antwort muss zu unserer Anfrage gehoeren
			for (int i = 0; i < 8; i++)
			{
				// Byte-wise comparison of the echoed originate timestamp with what was sent
				// rejects stray or late replies to another request.
				if (baResponse[OFFSET_ORIGINATE_TIME + i] != baBuffer[OFFSET_TRANSMIT_TIME + i])
				{
					Logger.e("NTP: Antwort passt nicht zur Anfrage");
					return NTPSTATE.LOCAL;
				}
			}

			long lReceiveTime = readTimestamp(baResponse, OFFSET_RECEIVE_TIME);
			long lTransmitTime = readTimestamp(baResponse, OFFSET_TRANSMIT_TIME);
			// Offset = ((T2 - T1) + (T3 - T4)) / 2
			long lOffsetMs = ((lReceiveTime - lRequestTime) + (lTransmitTime - lResponseTime)) / 2;
			// Example: T1=1000, T2=1600, T3=1610, T4=1100 ms gives (600 + 510) / 2 = 555 ms, and
			// Math.round(0.555) stores 1 second.
			m_model.setDiff(Math.round(lOffsetMs / 1000.0));

			Logger.i("NTP " + m_strHost + ": Abstand " + m_model.getDiff() + " s");
			return NTPSTATE.SERVER;
		}
		catch (IOException e)
		{
			Logger.e("NTP " + m_strHost + ":" + m_iPort + " nicht erreichbar: " + e.getMessage());
			return NTPSTATE.LOCAL;
		}
		finally
		{
			if (socket != null)
			{
				socket.close();
			}
		}
	}

	/**
	 * NTP-Zeitstempel (32 Bit Sekunden seit 1900, 32 Bit Bruchteil) in Millisekunden seit 1970
	 */
	private static long readTimestamp(byte[] _baBuffer, int _iOffset)
	{
		// Reads big-endian seconds and fraction; the fraction is scaled to milliseconds with
		// rounding, e.g. 0x80000000 gives (2^31·1000 + 2^31) / 2^32 = 500.
		long lSeconds = readUnsigned32(_baBuffer, _iOffset);
		long lFraction = readUnsigned32(_baBuffer, _iOffset + 4);
		return (lSeconds - OFFSET_1900_TO_1970) * 1000 + (lFraction * 1000L + 0x80000000L) / 0x100000000L;
	}

	private static long readUnsigned32(byte[] _baBuffer, int _iOffset)
	{
		// Masking each byte with 0xFF before widening stops Java's signed bytes from
		// sign-extending, so the result lies in 0 to 2^32-1.
		return ((long) (_baBuffer[_iOffset] & 0xFF) << 24)
				| ((long) (_baBuffer[_iOffset + 1] & 0xFF) << 16)
				| ((long) (_baBuffer[_iOffset + 2] & 0xFF) << 8)
				| (long) (_baBuffer[_iOffset + 3] & 0xFF);
	}

	/**
	 * Millisekunden seit 1970 als NTP-Zeitstempel
	 */
	private static void writeTimestamp(byte[] _baBuffer, int _iOffset, long _lTimeMs)
	{
		// Example: 1500 ms gives seconds 1 + 2208988800 and fraction 500·2^32/1000 = 0x80000000;
		// both are then written big-endian, lowest byte at the highest index.
		long lSeconds = _lTimeMs / 1000 + OFFSET_1900_TO_1970;
		long lFraction = (_lTimeMs % 1000) * 0x100000000L / 1000;
		for (int i = 3; i >= 0; i--)
		{
			_baBuffer[_iOffset + i] = (byte) (lSeconds & 0xFF);
			lSeconds >>= 8;
		}
		for (int i = 7; i >= 4; i--)
		{
			_baBuffer[_iOffset + i] = (byte) (lFraction & 0xFF);
			lFraction >>= 8;
		}
	}
}
