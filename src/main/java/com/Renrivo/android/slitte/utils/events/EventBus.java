/*
 * Wraps an Otto Bus that enforces the main thread. register, unregister and post each pass their
 * work to runOnMain, which runs it inline on the main thread or queues it on a main-looper
 * Handler. The two lazily created instances share this class but keep separate buses and
 * registration sets.
 */
package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Otto-Bus der App: getInstance() für die Daten- und Oberflächen-Ereignisse, getNotificationInstance() für die Benachrichtigungen.
 * Posts aus beliebigen Threads erreichen die Abonnenten im UI-Thread; ein zweites register desselben Objekts bleibt ohne Wirkung.
 */
public class EventBus
{
	private static EventBus m_instance;
	private static EventBus m_notificationInstance;

	private final Bus m_bus = new Bus(ThreadEnforcer.MAIN);
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * This is an identity set, so two subscribers that compare equal through equals are still
	 * tracked separately. Checking it keeps Bus.register from seeing one object twice and
	 * Bus.unregister from seeing an object that was never registered.
	 */
	private final Set<Object> m_registered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/**
	 * Synchronized, so simultaneous first calls still create only one instance.
	 */
	public static synchronized EventBus getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new EventBus();
		}
		return m_instance;
	}

	public static synchronized EventBus getNotificationInstance()
	{
		if (m_notificationInstance == null)
		{
			m_notificationInstance = new EventBus();
		}
		return m_notificationInstance;
	}

	public void register(final Object _object)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_registered.add(_object))
				{
					m_bus.register(_object);
				}
			}
		});
	}

	public void unregister(final Object _object)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				// Only an object that is still tracked reaches Bus.unregister.
				if (m_registered.remove(_object))
				{
					m_bus.unregister(_object);
				}
			}
		});
	}

	public void post(final Object _event)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				m_bus.post(_event);
			}
		});
	}

	private void runOnMain(Runnable _runnable)
	{
		// Work queued from other threads runs later, in the order it was posted to the Handler.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			_runnable.run();
		}
		else
		{
			m_handler.post(_runnable);
		}
	}
}
