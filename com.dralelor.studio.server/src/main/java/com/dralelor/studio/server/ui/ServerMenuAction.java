/*
 * Workbench pulldown that builds a menu of server actions for the open server projects. getMenu
 * rebuilds the menu on every request: with one open project its items sit at the top level, with
 * several projects each one gets a cascading submenu, and with none a disabled notice is shown.
 * Each item stores a string key as its data and its parent menu stores the project. The shared
 * MenuItemSelectionListener combines the two to pick the matching action and run it on that
 * project. run only shows an information dialog when no server project is open, and it needs init
 * to have supplied the window first.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

public class ServerMenuAction implements IWorkbenchWindowPulldownDelegate
{
	// data types
	private static final String UPLOAD 			= "upload";
	/**
	 * Each key is both the item data the listener matches on and, with LABEL appended, the
	 * resource key of the item's text, so ACTIVE looks up "active.label".
	 */
	private static final String ACTIVE 			= "active";
	private static final String AUTO 			= "auto";
	private static final String CHANGE 			= "change";
	private static final String DOWN 			= "download";
	private static final String DOWN_WSDL		= "download.wsdl";
	private static final String CUSTOM 			= "customBuild";
	private static final String PROPS 			= "update";
	
	// keys
	private static final String LABEL 			= ".label";
	
	// resource keys 
	private static final String NO_OPEN 		= "no.open";
	private static final String NO_SERVERS 		= "no.servers";
	private static final String NO_SERVERS_MSG 	= "no.servers.msg";
	private static final String ERRROR_UPDATE	= "error.update";
	private static final String ERROR_CONFIG	= "error.config";
	private static final String ERROR_INIT		= "error.init";
	/**
	 * Set by init and cleared by dispose; run reads its shell, so run needs init to have been
	 * called first.
	 */
	private IWorkbenchWindow window;
	/**
	 * One listener instance is shared by every item of every menu built here, and it tells items
	 * apart only through their data.
	 */
	private final MenuItemSelectionListener selectionListener = new MenuItemSelectionListener();
	/**
	 * The menu from the last getMenu call, kept so that the next call or dispose can free it.
	 */
	private Menu menu;
	
	/**
	 * Keeps the order of the input array; an empty array yields an empty list.
	 */
	private List<IProject> getOpenServers( IProject[] servers )
	{
		List<IProject> openServers = new ArrayList<IProject>();
		
		for ( IProject server : servers )
		{
			if ( server.isOpen() )
				openServers.add( server );
		}
		
		return openServers;
	}
	
	@Override
	public Menu getMenu( Control parent )
	{		
		// A new menu is built on every call so it reflects the current projects and their config;
		// the previous one is disposed first to release its native resources.
		if ( menu != null && !menu.isDisposed() )
			menu.dispose();
		menu = new Menu( parent );
		MenuItem item;
		
		try
		{
			// The branches below depend on how many server projects are open: exactly one, more
			// than one, or none.
			List<IProject> selectedServers = getOpenServers( ServerUtil.getDralelorServerProjects() );
			if ( selectedServers.size() == 1 )
			{
				IProject server = selectedServers.iterator().next();
				// The listener recovers the project from the parent menu's data, so it must be set
				// here; in this case the parent is the top-level menu itself.
				menu.setData( server );
				IServerConfig serverConfig = ConfigMgr.getDefault().getServerConfig( server );
				initItems( server.getName(), menu, serverConfig );
			}
			else if ( selectedServers.size() > 1 )
			{
				for ( IProject server : selectedServers )
				{
					item = new MenuItem( menu, SWT.CASCADE );
					item.setText( server.getName() );
					
					if ( server.isOpen() )
					{
						IServerConfig  serverConfig = ConfigMgr.getDefault().getServerConfig( server );
						
						item.setEnabled( true );
						// In the cascade case each project's items live in their own submenu, and
						// that submenu, not the top menu, carries the project.
						Menu subMenu = new Menu( item );
						subMenu.setData( server );				
						initItems( item.getText(), subMenu, serverConfig );
						item.setMenu( subMenu );
					}
				}
			}
			else
			{
				// no open server projects
				item = new MenuItem( menu, SWT.PUSH );
				item.setText( ServerPlugin.getResourceString( NO_OPEN ) );
				item.setEnabled( false );
			}
		}
		catch( CoreException ce )
		{
			// A config lookup failure is logged, and the menu is returned as far as it was built,
			// which may be empty or partial.
			ServerPlugin.getLogger().log( ServerPlugin.getResourceString( ERROR_CONFIG ), ce );
		}
		
		return menu;
	}

	/**
	 * Adds six items, then upload and custom build, each after a separator, and all share
	 * selectionListener; the two check items start from the config's current state.
	 */
	private void initItems( String server, Menu menu, IServerConfig serverConfig )
	{		
		// active server toggle
		MenuItem item = new MenuItem( menu, SWT.CHECK );
		item.setText( ServerPlugin.getResourceString( ACTIVE + LABEL ) );
		item.setData( ACTIVE );
		item.setSelection( serverConfig.isActiveServer() );
		item.addSelectionListener( selectionListener );

		// auto upload toggle
		item = new MenuItem( menu, SWT.CHECK );
		item.setText( ServerPlugin.getResourceString( AUTO + LABEL ) );
		item.setData( AUTO );
		item.setSelection( serverConfig.isAutoUpload() );		
		item.addSelectionListener( selectionListener );

		item = new MenuItem( menu, SWT.PUSH );
		item.setText( ServerPlugin.getResourceString( CHANGE + LABEL ) );
		item.setData( CHANGE );
		item.addSelectionListener( selectionListener );
		
		// download item
		item = new MenuItem( menu, SWT.PUSH );
		item.setText( ServerPlugin.getResourceString( DOWN + LABEL ) );
		item.setData( DOWN );
		item.addSelectionListener( selectionListener );
		
		
		// download WSDL item
		item = new MenuItem( menu, SWT.PUSH );
		item.setText( ServerPlugin.getResourceString( DOWN_WSDL + LABEL ) );
		item.setData( DOWN_WSDL );
		item.addSelectionListener( selectionListener );

		// server properties item
		item = new MenuItem( menu, SWT.PUSH );
		item.setText( ServerPlugin.getResourceString( PROPS + LABEL ) );
		item.setData( PROPS );
		item.addSelectionListener( selectionListener );

		// regular cartridge upload item
		new MenuItem ( menu,  SWT.SEPARATOR );
		item = new MenuItem( menu, SWT.PUSH );
		item.setText( ServerPlugin.getResourceString( UPLOAD + LABEL ) );
		item.setData( UPLOAD );
		item.addSelectionListener( selectionListener );
		
		// custom build item
		new MenuItem ( menu,  SWT.SEPARATOR );
		item = new MenuItem( menu, SWT.PUSH );
		item.setText( ServerPlugin.getResourceString( CUSTOM + LABEL ) );
		item.setData( CUSTOM );
		item.addSelectionListener( selectionListener );
	}
	
	class MenuItemSelectionListener extends SelectionAdapter
	{
		@Override
		public void widgetSelected( SelectionEvent event )
		{
			// The item's data string picks the handler and its parent menu's data supplies the
			// project; a key that matches no branch does nothing.
			String data = ( (String)((MenuItem )event.getSource()).getData() );
			if ( data.equals( ACTIVE ) )
				handleActive( (IProject) ((MenuItem )event.getSource()).getParent().getData(), event );
			else if ( data.equals( AUTO ) )
				handleAuto( (IProject) ((MenuItem )event.getSource()).getParent().getData(), event );
			else if ( data.equals( UPLOAD ) )
				handleUpload( (IProject) ((MenuItem )event.getSource()).getParent().getData() );
			else if ( data.equals( CHANGE ) )
				handleChange( (IProject) ((MenuItem )event.getSource()).getParent().getData() );
			else if ( data.equals( DOWN ) )
				handleDown( (IProject) ((MenuItem )event.getSource()).getParent().getData() );
			else if ( data.equals( DOWN_WSDL ) )
				handleDownWSDL( (IProject) ((MenuItem )event.getSource()).getParent().getData() );
			else if ( data.equals( PROPS ) )
				handleProps( (IProject) ((MenuItem )event.getSource()).getParent().getData() );
			else if ( data.equals( CUSTOM ) )
				handleCustom( (IProject) ((MenuItem )event.getSource()).getParent().getData() );
		}
		
		private void handleActive( IProject server, SelectionEvent event )
		{
			try
			{
				IServerConfig serverConfig = ConfigMgr.getDefault().getServerConfig( server );

	        	// The state is read before the toggle action runs, and the check mark is then set
	        	// to its inverse; for example, an active server (true) leaves the item unchecked
	        	// afterwards.
	        	boolean active = serverConfig.isActiveServer();
	        	ToggleActiveServerAction action = new ToggleActiveServerAction();
	        	action.setProject( server );
	        	// Actions are run with a null IAction and take their project only from setProject.
	        	action.run( null );
	
		        ((MenuItem )event.getSource()).setSelection( !active );
			}
			catch( CoreException ce )
			{
				ServerPlugin.getLogger().log( ServerPlugin.getResourceString( ERRROR_UPDATE ), ce );
			}
		}
		
		private void handleAuto( IProject server, SelectionEvent event )
		{
			try
			{
				IServerConfig serverConfig = ConfigMgr.getDefault().getServerConfig( server );

	        	// Same pattern as handleActive, applied to the auto upload flag.
	        	boolean active = serverConfig.isAutoUpload();
	        	ToggleAutoUploadAction action = new ToggleAutoUploadAction();
	        	action.setProject( server );
	        	action.run( null );
	
		        ((MenuItem )event.getSource()).setSelection( !active );
			}
			catch( CoreException ce )
			{
				ServerPlugin.getLogger().log( ServerPlugin.getResourceString( ERRROR_UPDATE ), ce );
			}
		}
		
		private void handleChange( IProject server )
		{
    		// Like the handlers below, it creates a fresh action for each click, hands it the
    		// project and runs it with no IAction.
    		ChangeUploadVersionDirectoryAction action = new ChangeUploadVersionDirectoryAction();
	    	action.setProject( server );
	    	action.run( null );
		}
		
		private void handleDown( IProject server )
		{
    		DownloadServerAPIAction action = new DownloadServerAPIAction();
	    	action.setProject( server );
	    	action.run( null );
		}
		
		private void handleDownWSDL( IProject server )
		{
    		DownloadWebServiceAPIAction action = new DownloadWebServiceAPIAction();
	    	action.setProject( server );
	    	action.run( null );
		}
	
		private void handleProps( IProject server )
 		{
			ServerConfigurationAction action = new ServerConfigurationAction();
			action.setProject( server );
			action.run( null );
 		}
		
		private void handleCustom( IProject server )
		{
			CustomBuilderAction action = new CustomBuilderAction();
			action.setProject( server );
			action.run( null );
		}

		private void handleUpload( IProject server )
		{
			UploadCartridgesAction action = new UploadCartridgesAction();
			action.setProject( server );
			action.run( null );
 		}
	}

	@Override
	public void dispose()
	{
		// Skips disposal when no menu was built or it is already disposed; both fields are then
		// cleared.
		if ( menu != null && !menu.isDisposed() )
			menu.dispose();
		menu = null;
		window = null;
	}


	@Override
	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}


	@Override
	public void run(IAction action)
	{
		try
		{
			// Only checks whether any project is open so that it can report the case; the menu
			// itself comes from getMenu.
			IProject[] servers = ServerUtil.getDralelorServerProjects();
			List<IProject> selectedServers = getOpenServers( servers );
			
			if ( selectedServers.size() == 0 )
				MessageDialog.openInformation(window.getShell(), ServerPlugin.getResourceString( NO_SERVERS ), ServerPlugin.getResourceString( NO_SERVERS_MSG ) );
		}
		catch( CoreException ce )
		{
			// A failure while listing projects is logged and no dialog is shown.
			ServerPlugin.getLogger().log( ServerPlugin.getResourceString( ERROR_INIT ), ce );
		}
	}


	/**
	 * Selection changes are ignored because getMenu looks up the projects itself on every build.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
