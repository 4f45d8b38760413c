/*
 * Checks for root and switches the soft navigation bar for kiosk use by rewriting
 * /system/build.prop as root and rebooting. isSystembarVisible reads the live property through
 * getprop. showSystembar works on a background task in a fixed order. First, writeBuildProp copies
 * the current build.prop into the app cache, minus any mainkeys line. Then runAsRoot feeds one su
 * shell the commands that swap the file in and reboot. The singleton holds no state.
 */
package com.Renrivo.android.helpers;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Geraetefunktionen fuer den Kiosk-Modus: Root-Pruefung und Ein-/Ausblenden der Systemleiste.
 * Die Systemleiste wird ueber qemu.hw.mainkeys in /system/build.prop geschaltet (1 = keine Soft-Navigationstasten)
 * und ist erst nach einem Neustart wirksam.
 */
public class Device
{
	/**
	 * isRooted returns on the first path that exists; only existence is checked, not whether the
	 * file is executable.
	 */
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su" };

	private static final String BUILD_PROP = "/system/build.prop";

	private static final String PROP_MAINKEYS = "qemu.hw.mainkeys";

	/**
	 * Created lazily in getInstance, which is synchronized so concurrent first calls still share
	 * one instance.
	 */
	private static Device INSTANCE = null;

	private Device()
	{
	}

	public static synchronized Device getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new Device();
		}
		return INSTANCE;
	}

	/**
	 * @return true, wenn ein su-Binary vorhanden ist
	 */
	public boolean isRooted()
	{
		Logger.enter();
		for (String strPath : SU_PATHS)
		{
			if (new File(strPath).exists())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return false, wenn die Soft-Navigationsleiste abgeschaltet ist (qemu.hw.mainkeys=1)
	 */
	public boolean isSystembarVisible()
	{
		Logger.enter();
		BufferedReader reader = null;
		try
		{
			Process process = Runtime.getRuntime().exec(new String[] { "getprop", PROP_MAINKEYS });
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String strValue = reader.readLine();
			process.waitFor();
			// Only an exact "1" after trimming counts as hidden: "1", or "1" padded with spaces,
			// gives false, while an empty line, null or "0" gives true.
			return !"1".equals(strValue == null ? null : strValue.trim());
		}
		catch (Exception e)
		{
			Logger.e("getprop " + PROP_MAINKEYS + " fehlgeschlagen: " + e.getMessage());
			// If getprop cannot run or read, the bar is assumed visible.
			return true;
		}
		finally
		{
			closeQuietly(reader);
		}
	}

	/**
	 * Schaltet die Systemleiste in build.prop (per su) und startet das Geraet neu
	 * @param _bShow true = Systemleiste einblenden
	 */
	public void showSystembar(final boolean _bShow)
	{
		Logger.enter("show: " + _bShow);
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// build.prop ohne den alten Eintrag, beim Ausblenden mit qemu.hw.mainkeys=1
					File fileNewProp = new File(SlitteApp.getAppContext().getCacheDir(), "build.prop");
					// The copy must exist before the su commands run, because cat reads it; it is
					// written as the app user since /system is mounted read-only.
					writeBuildProp(fileNewProp, _bShow);

					// The order matters: /system must be writable before cat and read-only again
					// afterwards. Reboot comes last because the property only takes effect after a
					// restart. A failing single command is not detected.
					runAsRoot(new String[] {
							"mount -o remount,rw /system",
							"cat " + fileNewProp.getAbsolutePath() + " > " + BUILD_PROP,
							"chmod 644 " + BUILD_PROP,
							"mount -o remount,ro /system",
							"rm " + fileNewProp.getAbsolutePath(),
							"reboot" });
				}
				catch (Exception e)
				{
					Logger.e("Systemleiste konnte nicht umgeschaltet werden: " + e.getMessage());
				}
			}
		});
	}

	private void writeBuildProp(File _fileTarget, boolean _bShow) throws IOException
	{
		Logger.enter();
		StringBuilder sbProp = new StringBuilder();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(BUILD_PROP));
			String strLine;
			while ((strLine = reader.readLine()) != null)
			{
				// Drops every existing mainkeys line, including duplicates and indented ones, so
				// the result holds at most one.
				if (!strLine.trim().startsWith(PROP_MAINKEYS + "="))
				{
					sbProp.append(strLine).append('\n');
				}
			}
		}
		finally
		{
			closeQuietly(reader);
		}
		if (!_bShow)
		{
			// When showing, the key is simply left out rather than written as 0.
			sbProp.append(PROP_MAINKEYS).append("=1\n");
		}

		FileWriter writer = new FileWriter(_fileTarget);
		try
		{
			writer.write(sbProp.toString());
		}
		finally
		{
			writer.close();
		}
	}

	private void runAsRoot(String[] _straCommands) throws IOException, InterruptedException
	{
		Logger.enter();
		Process process = Runtime.getRuntime().exec("su");
		DataOutputStream os = new DataOutputStream(process.getOutputStream());
		for (String strCommand : _straCommands)
		{
			os.writeBytes(strCommand + "\n");
		}
		// exit ends the su shell so that waitFor can return.
		os.writeBytes("exit\n");
		os.flush();
		os.close();
		// The exit code is only logged; a nonzero code raises nothing.
		int iExitCode = process.waitFor();
		Logger.i("su beendet mit " + iExitCode);
	}

	/**
	 * Accepts null and ignores close failures so that cleanup never hides the original result or
	 * exception.
	 */
	private static void closeQuietly(BufferedReader _reader)
	{
		if (_reader != null)
		{
			try
			{
				_reader.close();
			}
			catch (IOException e)
			{
				// ignorieren
			}
		}
	}
}
