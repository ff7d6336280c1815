/*
 * Collects the standard output and error text of launched processes into two buffers that callers
 * read as strings. Stream listeners are attached in launchChanged once a launch reports exactly
 * one process; launchAdded and launchRemoved do nothing.
 */
package com.dralelor.studio.server.builder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

@SuppressWarnings("javadoc")
public class CustomBuilderLaunchListener implements ILaunchListener{

	/**
	 * Text from every hooked process is appended here and never cleared, so the output of several
	 * launches accumulates in one buffer.
	 */
	private final StringBuilder outputStream = new StringBuilder();
	private final StringBuilder errorStream = new StringBuilder();
	
	/**
	 * Processes whose stream monitors already have listeners attached.
	 */
	private final Set<IProcess> hookedProcesses = Collections.synchronizedSet(new HashSet<IProcess>());
	
	/**
	 * Returns a snapshot of the text appended so far; later output is not reflected in the
	 * returned string.
	 */
	public String getOutputStreamContents()
	{
		return this.outputStream.toString();
	}
	
	public String getErrorStreamContents()
	{
		return this.errorStream.toString();
	}
	
	@Override
	public void launchAdded(ILaunch launch) {
	}

	@Override
	public void launchChanged(ILaunch launch) {
		
		IProcess[] processes = launch.getProcesses();
		
		// Output is captured only for launches with exactly one process, and each process is hooked once.
		if (processes != null && processes.length == 1 && hookedProcesses.add(processes[0]))
		{
		    IStreamsProxy processStream = processes[0].getStreamsProxy();
		    processStream.getOutputStreamMonitor().addListener(new IStreamListener()
            {
                @Override
                public void streamAppended(String text, IStreamMonitor monitor)
                {
                    outputStream.append(text);
                }
            });
		    processStream.getErrorStreamMonitor().addListener(new IStreamListener()
            {
                @Override
                public void streamAppended(String text, IStreamMonitor monitor)
                {
                    errorStream.append(text);
                }
            });
		}
	}

	@Override
	public void launchRemoved(ILaunch launch) {
	}
}
