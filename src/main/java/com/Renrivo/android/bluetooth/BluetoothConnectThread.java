/*
 * Opens an RFCOMM client connection to one device, then reads on the same thread until the stream
 * ends and posts each chunk as text on the event bus. The constructor only creates the socket; run
 * connects, fetches the streams and blocks in read. Failures post an error event, and cancel
 * closes the socket. write runs on the caller's thread and uses the output stream that run sets
 * up.
 */
package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class BluetoothConnectThread extends Thread
{
	private final BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;
    private InputStream m_inputStream;
    private OutputStream m_outputStream;
    
    public BluetoothConnectThread(BluetoothDevice device, UUID _uuid) 
    {
        BluetoothSocket tmp = null;
        mmDevice = device;

        try 
        {
            // If this throws, mmSocket stays null and the failure is reported as CONNECT_ERROR
            // when run starts.
            tmp = device.createInsecureRfcommSocketToServiceRecord(_uuid);
        } 
        catch (IOException e) 
        { 
        	e.printStackTrace();
        }
        mmSocket = tmp;
    }
 
    public void run() 
    {
        if (mmSocket == null)
        {
        	EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
            return;
        }
        try 
        {
        	// Blocks until the connection succeeds or fails.
        	mmSocket.connect();
        } 
        catch (IOException connectException) 
        {
        	connectException.printStackTrace();
        	EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
            cancel();
            return;
        }

        manageConnectedSocket(mmSocket);
    }
 
    public void cancel() 
    {
        try 
        {
        	if (mmSocket != null)
        		mmSocket.close();
        } 
        catch (IOException e)
        { 
        	e.printStackTrace();
        }
        // Closing the socket above is what ends a blocked read, which then throws and takes the
        // READ_ERROR path.
        interrupt();
    }
    
    private void manageConnectedSocket(BluetoothSocket _socket)
    {
    	try
    	{
    		m_inputStream = _socket.getInputStream();
    		m_outputStream = _socket.getOutputStream();
    	}
    	catch(IOException ioEx)
    	{
    		ioEx.printStackTrace();
    		EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
    		cancel();
    		return;
    	}
    		
		read();
    	
    }
    
    private void read()
    {
		byte[] buffer = new byte[1024];

		try 
		{
			// reads until the stream ends, a fresh buffer per chunk
			while (m_inputStream.read(buffer) != -1)
			{
				// Decodes the whole 1024-byte buffer, not just the bytes read; unused zero bytes
				// become NUL characters that trim strips. Example: a 5-byte read of "hello"
				// decodes to "hello" plus 1019 NULs, and trim gives "hello". Leading and trailing
				// spaces are stripped as well.
				String tmp = new String(buffer, Charset.forName("UTF-8"));
				tmp = tmp.trim();
				EventBus.getInstance().post(new OnBluetoothDeviceReadDataEvent(tmp));

				// A new zeroed buffer stops bytes from a longer earlier chunk from showing up
				// after a shorter one.
				buffer = new byte[1024];
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.READ_ERROR));

			cancel();
		}
    }
    
    public void write(String _value)
    {
    	try 
    	{
    		// Encodes with the platform default charset, which is UTF-8 on Android and matches the
    		// decoding in read.
    		byte[] bytes = _value.getBytes();
			// Requires manageConnectedSocket to have run first; until then the stream is null and
			// the resulting exception is not the caught IOException.
			m_outputStream.write(bytes);
		} 
    	catch (IOException e) 
    	{ 
    		e.printStackTrace();
    		EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.WRITE_ERROR));
    		cancel();
    	}
    }
}
