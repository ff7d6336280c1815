package com.dralelor.studio.common.ui.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Runs code on the display thread from any thread.
 */
public class SWTUtil
{
	private SWTUtil()
	{
	}

	/**
	 * The display of the calling thread, or the default display when the thread has none.
	 */
	public static Display getStandardDisplay()
	{
		Display display = Display.getCurrent();
		if (display == null)
		{
			display = Display.getDefault();
		}
		return display;
	}

	/**
	 * Runs the runnable on the display thread later; returns at once.
	 */
	public static void asyncExec(Runnable runnable)
	{
		getStandardDisplay().asyncExec(runnable);
	}

	/**
	 * Runs the runnable on the display thread and waits until it has run.
	 */
	public static void syncExec(Runnable runnable)
	{
		getStandardDisplay().syncExec(runnable);
	}

	/**
	 * Runs the runnable on the display thread, waits, and returns what its run method returned.
	 */
	public static Object syncExec(final SWTRunnable runnable)
	{
		final Object[] result = new Object[1];
		syncExec(new Runnable()
		{
			public void run()
			{
				result[0] = runnable.run();
			}
		});
		return result[0];
	}
}
