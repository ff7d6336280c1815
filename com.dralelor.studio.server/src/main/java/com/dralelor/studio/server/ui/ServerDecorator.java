/*
 * Lightweight label decorator that marks open projects with the server project nature. It adds an
 * overlay icon at the top right when the project's server config reports an active server, and
 * another at the bottom right when auto upload is on. Listeners registered by the framework are
 * kept, so the static updateListeners can fire a label change event for given projects and make
 * them be decorated again. It reaches the instance through a static field that the most recently
 * constructed decorator sets.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

public class ServerDecorator implements ILightweightLabelDecorator
{	
	/**
	 * Created lazily by addListener, so it stays null until the first listener registers.
	 */
	ListenerList labelProviderListener;
	/**
	 * The most recently constructed decorator, which lets the static updateListeners reach its
	 * listener list; it is null until a decorator is constructed.
	 */
	private static ServerDecorator me;
	
	public ServerDecorator()
	{
		me = this;
	}
 
	public void decorate(Object element, IDecoration decoration) 
	{
		// Any failure, such as a config lookup error, leaves the element undecorated instead of
		// propagating out of the framework call.
		try 
		{
			if( !( element instanceof IProject ) )
				return;
			
			IProject p = (IProject)element;
			// Closed projects are rejected before hasNature is asked, so only open server-nature
			// projects get overlays.
			if (!p.isOpen() || !p.hasNature("com.dralelor.studio.server.serverProjectNature"))
				return;
	
			IServerConfig  serverConfig = ConfigMgr.getDefault().getServerConfig( p );
			if ( serverConfig.isActiveServer() )
			{
				ImageDescriptor img = ServerPlugin.getImageDescriptor("icons/registered.gif");
				if(img != null)
					decoration.addOverlay(img, IDecoration.TOP_RIGHT );
			}
			
			if ( serverConfig.isAutoUpload() )
			{
				ImageDescriptor img = ServerPlugin.getImageDescriptor("icons/registered.gif");
				if(img != null)
					decoration.addOverlay(img, IDecoration.BOTTOM_RIGHT );
			}
		} 
		catch (Throwable t) {}
	}

	
	@Override
	public void addListener(ILabelProviderListener listener)
	{
		if (labelProviderListener == null)
			labelProviderListener = new ListenerList();
		labelProviderListener.add(listener);
	}
 
	@Override
	public void dispose() {}

	@Override
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener)
	{
		if (labelProviderListener != null)
			labelProviderListener.remove(listener);
	}
	
	public static void updateListeners(IProject[] elements)
	{	    
		try
		{
			if (me == null)
				return;
    
		    // Each listener gets its own event naming the given projects; if no listener was ever
		    // added the list is null, and the catch ends the call without notifying anyone.
		    for (Object listener : me.labelProviderListener.getListeners())
		    {
			      LabelProviderChangedEvent event = new LabelProviderChangedEvent(me, elements);
			      ((ILabelProviderListener)listener).labelProviderChanged(event);
		    }
		}
		catch( Throwable t ){}
	}
}
