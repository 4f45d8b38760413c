package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Führt Aufgaben im Hintergrund (executeAsynchronous, executeAsyncTask) oder im UI-Thread (executeSynchronous) aus
 */
public class TaskExecutor
{
	/**
	 * Cached pool: the thread count is unbounded, and idle threads are reused.
	 */
	private static final ExecutorService m_executor = Executors.newCachedThreadPool();
	private static final Handler m_handler = new Handler(Looper.getMainLooper());

	public static void executeAsynchronous(Runnable _runnable)
	{
		m_executor.execute(_runnable);
	}

	/**
	 * Führt _runnable im UI-Thread aus: sofort, wenn der Aufrufer schon dort ist
	 */
	public static void executeSynchronous(Runnable _runnable)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			_runnable.run();
		}
		else
		{
			m_handler.post(_runnable);
		}
	}

	@SafeVarargs
	public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> _task, P... _params)
	{
		// THREAD_POOL_EXECUTOR runs tasks in parallel, unlike the serial default of execute().
		_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _params);
	}
}
