/*
 * Wraps a parent progress monitor and forwards each call to it, except beginTask when the parent
 * is a SubMonitor. It also records every subTask name in call order, so a caller can read back the
 * steps of an upload through getSubTaskList.
 */
package com.dralelor.studio.server.builder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class UploadBuilderMonitor implements IProgressMonitor
{
	private final IProgressMonitor monitor;
	private final List<String> subtasks = new ArrayList<String>();

	public UploadBuilderMonitor(IProgressMonitor parent)
	{
		monitor = parent;
	}

	@Override
	public void beginTask(String name, int totalWork)
	{
		if (!(monitor instanceof SubMonitor))
			monitor.beginTask(name, totalWork);
	}

	@Override
	public void done()
	{
		monitor.done();
	}

	@Override
	public void internalWorked(double work)
	{
		monitor.internalWorked(work);
	}

	@Override
	public boolean isCanceled()
	{
		return monitor.isCanceled();
	}

	@Override
	public void setCanceled(boolean value)
	{
		monitor.setCanceled(value);
	}

	@Override
	public void setTaskName(String name)
	{
		monitor.setTaskName(name);
	}

	@Override
	public void subTask(String name)
	{
		monitor.subTask(name);
		// The name is recorded after forwarding, so the list holds one entry per subTask call,
		// duplicates included.
		subtasks.add(name);
	}

	@Override
	public void worked(int work)
	{
		monitor.worked(work);
	}

	public List<String> getSubTaskList()
	{
		// Returns the live list, not a copy, so the caller's changes show up here and later
		// subTask calls keep adding to it.
		return subtasks;
	}
}
