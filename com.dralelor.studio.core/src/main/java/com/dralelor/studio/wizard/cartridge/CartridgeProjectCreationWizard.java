package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.IPropertyProvider;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.part.CartridgePropertiesPart;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgeLinkTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgeProjectTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgePropertiesTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgeStructureTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateTernProjectFileTask;
import com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask;

import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to create new cartridge projects.
 */
public class CartridgeProjectCreationWizard extends AbstractCartridgeWizard implements INewWizard
{
	private static final String CARTRIDGE_PROPERTIES = "CartridgeProperties";
    public static final ImageDescriptor IMAGE_NEW_PROJECT = BeehivePlugin.getImageDescriptor( "new_project1.gif"); //$NON-NLS-1$

	public static final String NEW_PROJECT_WIZARD_ID = "com.dralelor.studio.beehiveProjectCreationWizard"; //$NON-NLS-1$
	
	private CartridgePropertiesPage propertiesPage;

	/**
	 * One Properties object, reached by pages through the property provider and by tasks. Task
	 * setup reads it only after synchronizeProperties has copied in the form values.
	 */
	private final Properties cartrigeProperties = new Properties();
	
	private IPropertyProvider propertyProvider;

	
	public CartridgeProjectCreationWizard()
	{
        setWindowTitle(Messages.getMessageHandler().getString( "CartridgeProjectCreationWizard.title" )); //$NON-NLS-1$
        setNeedsProgressMonitor(true);
        setDefaultPageImageDescriptor(IMAGE_NEW_PROJECT);
	}



	@Override
	public void addPages() {
		super.addPages();
		propertiesPage = new CartridgePropertiesPage(CARTRIDGE_PROPERTIES);
        addPage(propertiesPage);
	}


	public Properties getCartrigeProperties() {
		return cartrigeProperties;
	}
		
	@Override
	public boolean canFinish() {
		// When the properties page holds a CartridgePropertiesPart, form validity replaces the
		// default result. getPage returns null before addPages has run.
		boolean canFinish = super.canFinish();
		
		final CartridgePropertiesPage page = (CartridgePropertiesPage)getPage(CARTRIDGE_PROPERTIES);
		
		if( page != null ) {
			final BeehiveViewPart viewPart = page.getViewPart();
						
			if( viewPart instanceof CartridgePropertiesPart ) {
						
				canFinish = ( ( CartridgePropertiesPart ) viewPart ).isFormValid();
						
			}
		}
		
		return canFinish;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	@Override
	public boolean performCancel() {
		// Cancel always closes the wizard; nothing has been created before finish.
		return true;
	}

	@Override
	protected String getMonitorSubTaskName(String cartridgeId) {
		return Messages.getMessageHandler().format("CartridgeProjectCreationWizard.subtask", cartridgeId);
	}

	@Override
	protected String getMonitorTaskName() {
		return Messages.getMessageHandler().getString("CartridgeProjectCreationWizard.task");
	}

	/**
	 * The tasks are as follows:
	 * 	
	 * <ul>
	 * <li>{@link CreateCartridgeProjectTask}</li>
	 * <li>{@link CreateCartridgeStructureTask}</li>
	 * <li>{@link CreateCartridgePropertiesTask}</li>
	 * <li>{@link CreateTernProjectFileTask}</li>
	 * <li>{@link CreateCartridgeLinkTask} (only if a server to associate with is set in the properties)</li>
	 * </ul>
	 */
	@Override
	protected ICartridgeWizardTask[] getTasks() 
	{
		ICartridgeWizardTask[] tasks = new ICartridgeWizardTask[]{
				new CreateCartridgeProjectTask(false),
				new CreateCartridgeStructureTask(),
				new CreateCartridgePropertiesTask(),
				new CreateTernProjectFileTask()
				};
		
		return updateForLinkTask( tasks );
	}

	/**
	 * This wizard supports the optional linking of cartridges via an additional
	 * {@link ICartridgeWizardTask task}, {@link CreateCartridgeLinkTask}.
	 * 	
	 * This method appends that task when a server to associate with is set in the properties.
	 * 
	 * @param tasks
	 * @return the tasks, extended by the link task if needed
	 */
	protected ICartridgeWizardTask[] updateForLinkTask( ICartridgeWizardTask[] tasks )
	{
		// Syncs first so associateToServer reflects the current form.
		propertiesPage.synchronizeProperties();
		
		final String associatedServer = getCartrigeProperties().getProperty( "associateToServer" );
		
		// A missing or whitespace-only server adds no link. Otherwise the link task is appended
		// last, so 4 tasks become 5 with the link at index 4.
		if( associatedServer != null && associatedServer.trim().length() > 0 )
		{
			final ICartridgeWizardTask[] tmp = new ICartridgeWizardTask[tasks.length+1];
			for( int i=0;i<tasks.length;++i)
			{
				tmp[i] = tasks[i];
			}
			tmp[tmp.length-1] = new CreateCartridgeLinkTask(associatedServer);
			
			return tmp;
		}
		
		return tasks;
	}
	
	/**
	 * Process the one cartridge specified in the properties and prepares
	 * the cartridgeId for further processing.
	 * 
	 * @return the cartridge id as specified in the properties.
	 */
	@Override
	protected String[] getCartridgeNames() throws CoreException {
		// Exactly one cartridge per run. A missing or blank id throws before any progress begins.
		propertiesPage.synchronizeProperties();

		final String cartridgeId = getCartrigeProperties().getProperty("id"); //$NON-NLS-1$
		if (cartridgeId != null && cartridgeId.trim().length() != 0)
		{		
			return new String[] { cartridgeId };
		}
		throw new BeehiveCoreException("Could not obtain a valid cartridge id!"); //$NON-NLS-1$
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.wizard.cartridge.AbstractCartridgeWizard#aboutToExecute
	 * (com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask,
	 * java.lang.String)
	 */
	@Override
	protected void aboutToExecute(ICartridgeWizardTask task, String cartridgeId) {
		super.aboutToExecute(task, cartridgeId);
		// Every task receives the same shared provider right before it executes.
		task.setPropertyProvider( getPropertyProvider() );
		
		if( task instanceof CreateCartridgeStructureTask )
		{
			final CreateCartridgeStructureTask structureCreation = (CreateCartridgeStructureTask)task;
			final String flag = getCartrigeProperties().getProperty( "internalPackageStructureFlag" );
			
			// Boolean.valueOf is true only for "true" in any case. A missing or other value passes
			// a null package name.
			boolean packageStructureFlag = Boolean.valueOf( flag );
			
			if( packageStructureFlag )
			{
				final String packageName = getCartrigeProperties().getProperty( "mainPackageName" );
				
				structureCreation.setPackageName( packageName );
			}
			/*
			 * will tell to the task that no internal package should be created.
			 */
			else
			{
				structureCreation.setPackageName( null );
			}
		}
	}



	/**
	 * Always aborts on any exception.
	 * 
	 * @param cartridgeId the name of the cartridge being processed.
	 * @param exc the exception being reported by one of the {@link ICartridgeWizardTask tasks}.
	 * @return <code>true</code>
	 */
	@Override
	protected boolean abortOnException(String cartridgeId, CoreException exc) {
		// The first failing task ends the whole run, and its exception reaches
		// handleFinishException.
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}



	public IPropertyProvider getPropertyProvider() {
		// Created once and then reused, so pages and tasks share one provider over the same
		// Properties.
		if( propertyProvider == null )
		{
			synchronized( this )
			{
				if( propertyProvider == null )
				{
					propertyProvider = new IPropertyProvider.PropertiesPropertyProvider( getCartrigeProperties() );
				
				}
			}
		}
		
		return propertyProvider;
	}

	/**
	 * updateForLinkTask and getCartridgeNames synchronize through this field, so a replacement
	 * page must be the one actually added.
	 */
	protected void setPropertiesPage( CartridgePropertiesPage propertiesPage ) {
		this.propertiesPage = propertiesPage;
	}

	protected CartridgePropertiesPage getPropertiesPage() {
		return propertiesPage;
	}

}
