package com.dralelor.studio.debug.model;

import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.breakpoints.ScriptBreakpoint;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.debugger.DebuggerEvent;
import com.dralelor.studio.debug.debugger.IDebuggerEventListener;
import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;
import com.dralelor.studio.serversupport.services.IDebugService;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.DebugElementWorkbenchAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Debug target for remote pipeline debugging against one server instance and site. It has the
 * single pipeline engine thread, mirrors the pipeline breakpoints (node, start and exception) into
 * the remote pipeline debugger and suspends the thread when the debugger reports a halt.
 */
public class BeehiveDebugTarget extends BeehiveDebugElement implements IDebugTarget, ILaunchListener, IDebuggerEventListener,
	IBeehiveDebugTarget, IBreakpointManagerListener
{
	private final IRemoteBeehiveServerInstance serverInstance;

	private BeehiveElementSearchContext siteSearchContext = null;

	private final String siteName;

	private final ILaunch launch;

	private final IRemoteBeehiveServerDebugger debugger;

	private BeehiveThread thread;

	private boolean disconnected;

	private List<IBreakpoint> breakpoints;

	private List<IBreakpoint> currentBreakpoints = new ArrayList<IBreakpoint>( 2 );

	/**
	 * Number of times this target has been suspended.
	 */
	private int fSuspendCount = 0;

	public BeehiveDebugTarget(final ILaunch launch, final IRemoteBeehiveServerInstance serverInstance, String siteName) throws CoreException
	{
		super( null );
		this.launch = launch;
		this.serverInstance = serverInstance;
		this.siteName = siteName;
		// Same failure codes as the script debug target: 5013 when not connected, 5012 when the
		// server offers no "DebugService".
		if( !this.serverInstance.isConnected() )
			throwDebugException( "Not connected,", 5013, null );

		IDebugService service = (IDebugService) serverInstance.getService( "DebugService" );
		if( service == null )
		{
			throw new DebugException( new Status( IStatus.ERROR, "com.dralelor.studio.debug", 5012, "No debug service available,", null ) );
		}
		debugger = (IRemoteBeehiveServerDebugger) service.createDebugger( new IRemoteBeehiveServerDebugger.DebuggerContext() );

		// The debugger registers its client for this site.
		( (IRemoteBeehiveServerDebugger.IPipelineDebugger) debugger ).setSite( siteName );
	}

	public String getName() throws DebugException
	{
		if( isAvailable() )
			return getServerInstance().getName();
		else
			return "[disconnected]";
	}

	public IProcess getProcess()
	{
		return null;
	}

	public IThread[] getThreads() throws DebugException
	{
		return thread != null ? new IThread[] { thread } : new IThread[ 0 ];
	}

	public boolean hasThreads() throws DebugException
	{
		return thread != null;
	}

	/**
	 * The pipeline engine thread.
	 */
	public BeehiveThread getBeehiveThread()
	{
		return thread;
	}

	/**
	 * Pipeline node, start and exception breakpoints; script breakpoints belong to the script
	 * debug target.
	 */
	public boolean supportsBreakpoint( IBreakpoint breakpoint )
	{
		return breakpoint instanceof BeehiveBreakpoint && !( breakpoint instanceof ScriptBreakpoint );
	}

	public IDebugTarget getDebugTarget()
	{
		return this;
	}

	public ILaunch getLaunch()
	{
		return launch;
	}

	public boolean canTerminate()
	{
		return !isDisconnected();
	}

	public boolean isTerminated()
	{
		return isDisconnected();
	}

	public void terminate() throws DebugException
	{
		disconnect();
	}

	/**
	 * Suspend and resume are offered by the pipeline thread only.
	 */
	public boolean canResume()
	{
		return false;
	}

	public boolean canSuspend()
	{
		return false;
	}

	public boolean isSuspended()
	{
		return false;
	}

	public void resume() throws DebugException
	{
	}

	public void suspend() throws DebugException
	{
	}

	public void breakpointAdded( IBreakpoint breakpoint )
	{
		if( !isAvailable() )
			return;

		if( isBreakpointInstallable( breakpoint ) )
		{
			try
			{
				BeehiveBreakpoint beehiveBreakpoint = (BeehiveBreakpoint) breakpoint;

				if( !getBreakpoints().contains( breakpoint ) )
				{
					getBreakpoints().add( breakpoint );
				}
				if( breakpoint.isEnabled() )
				{
					if( !getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
						getDebugger().addBreakpoint( beehiveBreakpoint );
				}
				else if( getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
				{
					getDebugger().removeBreakpoint( beehiveBreakpoint );
				}
			}
			catch( CoreException e )
			{
				logError( e );
			}
		}
	}

	public void breakpointChanged( IBreakpoint breakpoint, IMarkerDelta delta )
	{
		if( !isAvailable() )
			return;

		if( supportsBreakpoint( breakpoint ) )
		{
			try
			{
				BeehiveBreakpoint beehiveBreakpoint = (BeehiveBreakpoint) breakpoint;

				beehiveBreakpoint.changeForTarget( this );

				// Only the enablement matters: the pipeline debugger sends the current state of all
				// breakpoints on every change. Installing again on other attribute changes (such as
				// the install count written for this target) would drop its server registration.
				boolean install = breakpoint.isEnabled() && isBreakpointInstallable( breakpoint );
				if( install && !getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
				{
					getDebugger().addBreakpoint( beehiveBreakpoint );
				}
				else if( !install && getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
				{
					getDebugger().removeBreakpoint( beehiveBreakpoint );
				}
			}
			catch( CoreException e )
			{
				logError( e );
			}
		}
	}

	public void breakpointRemoved( IBreakpoint breakpoint, IMarkerDelta delta )
	{
		if( !isAvailable() )
			return;

		if( supportsBreakpoint( breakpoint ) )
		{
			try
			{
				BeehiveBreakpoint beehiveBreakpoint = (BeehiveBreakpoint) breakpoint;

				getBreakpoints().remove( breakpoint );
				currentBreakpoints.remove( breakpoint );

				if( getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
					getDebugger().removeBreakpoint( beehiveBreakpoint );
			}
			catch( CoreException e )
			{
				logError( e );
			}
		}
	}

	public IMemoryBlock getMemoryBlock( long startAddress, long length ) throws DebugException
	{
		return null;
	}

	public boolean supportsStorageRetrieval()
	{
		return false;
	}

	public void launchAdded( ILaunch launch )
	{
	}

	public void launchChanged( ILaunch launch )
	{
	}

	public void launchRemoved( ILaunch launch )
	{
		if( !isAvailable() )
			return;

		if( this.getLaunch().equals( launch ) )
		{
			disconnected();
		}
	}

	public void handleDebuggerEvent( final DebuggerEvent event )
	{
		if( event.isSuspendedEvent() )
		{
			// The breakpoint the debugger found for the halted node, if any, is what the thread
			// reports as suspend cause.
			currentBreakpoints.clear();
			if( event.getBreakpoint() != null )
			{
				currentBreakpoints.add( event.getBreakpoint() );
			}

			if( thread != null )
			{
				thread.createStackFrames();

				thread.fireSuspendEvent( event.getDetails() );
			}
		}
		else if( event.isUninstallBreakpointEvent() )
		{
			if( event.getBreakpoint() != null )
			{
				try
				{
					event.getBreakpoint().removeFromTarget( this );
				}
				catch( CoreException e )
				{
					DebugCore.getLogger().log( e );
				}
			}
		}
		else if( event.isInstallBreakpointEvent() )
		{
			if( event.getBreakpoint() != null )
			{
				try
				{
					event.getBreakpoint().addToTarget( this );
				}
				catch( CoreException e )
				{
					DebugCore.getLogger().log( e );
				}
			}
		}
		else if( event.isExceptionEvent() )
		{
			try
			{
				DebugCore.getLogger().log( event.getException() );
			}
			catch( Throwable t )
			{
				// ignored on purpose
			}
			// Same choice as for the script debugger: disconnect this session, or unregister all
			// debugging clients at the server and disconnect, or go on.
			Display.getDefault().syncExec( new Runnable()
			{
				public void run()
				{
					MessageDialog dlg = new MessageDialog( Display.getDefault().getActiveShell(), "Remote Problem", null, event.getMessage()
						+ "\n\nPress 'Disconnect' to close this debug session. Press 'Disconnect All' to unregister all debbugging clients at the server.",
						MessageDialog.QUESTION, new String[] { "Disconnect", "Disconnect All", "Ignore" }, 0 );

					int result = dlg.open();
					try
					{
						if( 0 == result )
						{
							disconnect();
						}
						else if( 1 == result )
						{
							getDebugger().terminateAllDebuggers();
							disconnect();
						}
					}
					catch( DebugException e )
					{
						DebugCore.getLogger().log( e );
					}
				}
			} );
		}
	}

	/**
	 * Installs the pipeline breakpoints of the breakpoint manager, registers for debugger events
	 * and creates the pipeline thread.
	 */
	public synchronized void initialize()
	{
		IRemoteBeehiveServerDebugger debugger = getDebugger();
		if( debugger != null )
			debugger.addDebugListener( this );

		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();

		IBreakpoint[] breakpoints = breakpointManager.getBreakpoints( getModelID() );
		for( IBreakpoint breakpoint : breakpoints )
		{
			breakpointAdded( breakpoint );
		}

		breakpointManager.addBreakpointListener( this );
		breakpointManager.addBreakpointManagerListener( this );

		fireCreationEvent();

		thread = (BeehiveThread) BeehiveDebugModel.createBeehiveThread( this );

		DebugPlugin.getDefault().getLaunchManager().addLaunchListener( this );

		ISourceLocator loc = launch.getSourceLocator();
		if( loc instanceof BeehiveSourceLocator )
		{
			siteSearchContext = BeehiveElementSearchEngine.createElementsSearchContext( ( (BeehiveSourceLocator) loc ).getCartridgeLookupPath() );
			siteSearchContext.setDescription( getSiteName() + " (debugged Site)" );
			BeehiveElementSearchEngine.getInstance().registerSearchContext( siteSearchContext );
		}
	}

	public boolean isAvailable()
	{
		return !isTerminated() && !isDisconnected();
	}

	/**
	 * Runs once: cleans up and fires the terminate event.
	 */
	protected void disconnected()
	{
		if( !isDisconnected() )
		{
			disconnected = true;

			cleanup();

			fireTerminateEvent();
		}
	}

	public IRemoteBeehiveServerInstance getServerInstance()
	{
		return serverInstance;
	}

	public IRemoteBeehiveServerDebugger getDebugger()
	{
		return debugger;
	}

	/**
	 * Nothing is installable while the global breakpoint manager is disabled.
	 */
	public boolean isBreakpointInstallable( IBreakpoint breakpoint )
	{
		return supportsBreakpoint( breakpoint ) && isAvailable() && DebugPlugin.getDefault().getBreakpointManager().isEnabled();
	}

	public String getSiteName()
	{
		return siteName;
	}

	protected List<IBreakpoint> getBreakpoints()
	{
		if( this.breakpoints == null )
		{
			this.breakpoints = new ArrayList<IBreakpoint>( 5 );
		}
		return this.breakpoints;
	}

	/**
	 * Detaches the breakpoints of this model from the target and clears the local list.
	 */
	protected void removeAllBreakpoints()
	{
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints( getModelID() );
		for( int i = 0; i < breakpoints.length; i++ )
		{
			if( breakpoints[ i ] instanceof BeehiveBreakpoint )
			{
				try
				{
					( (BeehiveBreakpoint) breakpoints[ i ] ).removeFromTarget( this );
				}
				catch( CoreException e )
				{
					logError( e );
				}
			}
		}
		getBreakpoints().clear();
	}

	protected void cleanup()
	{
		if( thread != null )
		{
			thread.clearStackFrames();
		}

		DebugPlugin plugin = DebugPlugin.getDefault();
		plugin.getBreakpointManager().removeBreakpointListener( this );
		plugin.getBreakpointManager().removeBreakpointManagerListener( this );
		plugin.getLaunchManager().removeLaunchListener( this );

		removeAllBreakpoints();

		if( getDebugger() != null )
			getDebugger().removeDebugListener( this );

		if( siteSearchContext != null )
			BeehiveElementSearchEngine.getInstance().unregisterSearchContext( siteSearchContext );
	}

	public boolean canDisconnect()
	{
		return !isDisconnected();
	}

	/**
	 * Ends the remote session (the debugger stops a halted pipeline and clears its breakpoints)
	 * and the connection. Local state ends disconnected even if that fails.
	 */
	public void disconnect() throws DebugException
	{
		try
		{
			if( getDebugger() != null )
			{
				getDebugger().terminateDebugger();
				getDebugger().removeDebugListener( this );
			}
			getServerInstance().disconnect();
		}
		finally
		{
			disconnected();
		}
	}

	public boolean isDisconnected()
	{
		return disconnected;
	}

	@SuppressWarnings( "rawtypes" )
	@Override
	public Object getAdapter( Class c )
	{
		if( IDebugTarget.class.equals( c ) )
			return this;
		// the target's label as the Debug view shows it, e.g. in the title of its properties dialog
		if( IWorkbenchAdapter.class.equals( c ) )
			return new DebugElementWorkbenchAdapter()
			{
				public Object[] getChildren( Object o )
				{
					return new Object[ 0 ];
				}

				public Object getParent( Object o )
				{
					return getLaunch();
				}
			};

		return super.getAdapter( c );
	}

	public void incrementSuspendCount()
	{
		fSuspendCount++;
	}

	public int getSuspendCount()
	{
		return fSuspendCount;
	}

	public IBreakpoint[] getSuspendCausingBreakpoints()
	{
		return currentBreakpoints.toArray( new IBreakpoint[ currentBreakpoints.size() ] );
	}

	public IBeehiveDebugTarget getBeehiveDebugTarget()
	{
		return this;
	}

	public void breakpointManagerEnablementChanged( boolean enabled )
	{
		if( enabled == false )
		{
			try
			{
				getDebugger().removeAllBreakpoints();
			}
			catch( CoreException e )
			{
				logError( e );
			}
		}
		else
		{
			for( IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints( getModelID() ) )
				breakpointAdded( breakpoint );
		}
	}
}
