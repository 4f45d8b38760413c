package com.Renrivo.android.slitte;

import com.Renrivo.android.stubs.SlitteServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app against the server replacement: one server per test class, the app's singletons forgotten before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SlitteServerTest
{
	/**
	 * Static, so one server serves every test of a class. A subclass that declares its own static
	 * startServer hides this one, and JUnit then runs only the subclass's.
	 */
	protected static SlitteServer m_server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		m_server = SlitteTestSupport.startServer();
	}

	@AfterClass
	public static void stopServer()
	{
		m_server.stop();
	}

	@Before
	public void reset() throws Exception
	{
		// Runs before each test. A subclass that overrides reset() replaces this call entirely.
		SlitteTestSupport.resetSingletons();
	}
}
