package com.dralelor.studio.common.ui.utils;

/**
 * Code that runs on the display thread and hands back a result, see
 * {@link SWTUtil#syncExec(SWTRunnable)}.
 */
public abstract class SWTRunnable
{
	public abstract Object run();
}
