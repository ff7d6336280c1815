package com.dralelor.studio.server.ui;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.extensionpoint.server.BeehiveServerProjectManager;
import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.wizard.ErrorPage;
import com.dralelor.studio.wizard.cartridge.AbstractCartridgeCreationWizardPage;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizard;
import com.dralelor.studio.wizard.cartridge.CartridgePropertiesPage;
import com.dralelor.studio.wizard.cartridge.ChooseServerPage;
import com.dralelor.studio.wizard.cartridge.Messages;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgeProjectTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgePropertiesTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateTernProjectFileTask;
import com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard for creating a Business Manager Extension Cartridge.
 */
@SuppressWarnings("restriction")
public class BusinessManagerCartridgeWizard extends CartridgeProjectCreationWizard
{
	/**
	 * Serves as both the name of the server choice page and the key getTasks uses to look it up
	 * with getPage, so the two must stay equal.
	 */
	private static final String CHOOSE_DRALELOR_SERVER = "Choose Digital Server";
	/**
	 * Holds only the servers whose API directory contains bm_extension.zip. It is null if addPages
	 * returned early or threw before filling it.
	 */
	private List<IBeehiveServerProject> validProjects;

	/**
	 * Constructs a new BusinessManagerCartridgeWizard and sets the window title, progress monitor usage and default
	 * page image.
	 */
	public BusinessManagerCartridgeWizard()
	{
		super();

		setWindowTitle(Messages.getMessageHandler().getString("BusinessManagerCartridgeCreationWizard.title"));
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(IMAGE_NEW_PROJECT);
	}

	@Override
	public void addPages()
	{
		try
		{
			// Validate there is a Digital Server available to create a BM Cartridge for. Add an error
			// page if no Digital Server could be found.
			BeehiveServerProjectManager beehiveServerProjectManager = BeehiveServerProjectManager.getInstance();
			IBeehiveServerProjectProvider provider = beehiveServerProjectManager.getBeehiveServerProjectProvider();
			IBeehiveServerProject[] beehiveServerArray = provider.getBeehiveServers();

			// With no servers, only the error page is added and nothing else in the wizard can
			// run.
			if (beehiveServerArray == null || beehiveServerArray.length == 0)
			{
				addPage(new ErrorPage("NoRemoteServer", "Digital Server Not Found", "The Digital Server could not be found.",
					"You must create a Digital Server connection before you can create a Business Manager Extension Cartridge."));
				return;
			}

			validProjects = new ArrayList<IBeehiveServerProject>();

			// A server qualifies only if its project's API directory already holds
			// bm_extension.zip.
			for (IBeehiveServerProject beehiveServerProject: beehiveServerArray)
			{
				IProject prj = beehiveServerProject.getProject();

				if (zipExists(prj))
				{
					validProjects.add(beehiveServerProject);
				}
			}

			// No server has the zip; report an error unless the default server project has it.
			if (validProjects.size() == 0)
			{
				if (!zipExists())
				{
					addPage(new ErrorPage("NoZip", "Business Manager ZIP File Missing",
						"The file 'bm_extension.zip' could not be found.",
						"Please update the Digital Server API and then try again."));
				}
				else
				{
					addPage(getCartridgePropertiesPage());
				}
			}
			else
			{
				// The choice page is added only when more than one server qualifies. Otherwise
				// getTasks finds no such page and picks a server itself.
				if (validProjects.size() > 1)
				{
					addPage(getSelectServerPage());
				}

				addPage(getCartridgePropertiesPage());
			}
		}
		catch (CoreException e)
		{
			addPage(new ErrorPage("Error", "Digital Server Missing",
				"An error occured while loading Digital Servers: " + e.getMessage(),
				"Please update the Digital Server API and then try again."));
		}
	}

	/**
	 * Creates the select Digital Server page for this wizard.
	 * 
	 * @return The select Digital Server page.
	 */
	protected IWizardPage getSelectServerPage()
	{
		return new ChooseServerPage(CHOOSE_DRALELOR_SERVER, validProjects,
			"Each Digital Server has a version of the Business Manager Extension Cartridge that is applicable to that server. Choose the Digital Server whose Business Manager Extension Cartridge you want to use.");
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizard#getCartridgePropertiesPage()
	 */
	protected AbstractCartridgeCreationWizardPage getCartridgePropertiesPage()
	{
		CartridgePropertiesPage cartridgePropertiesPage = new CartridgePropertiesPage("CartridgeProperties");

		// Registered so that getTasks and getCartridgeNames can read the entered properties
		// through getPropertiesPage().
		setPropertiesPage(cartridgePropertiesPage);

		cartridgePropertiesPage.setTitle(Messages.getMessageHandler().getString(
			"BusinessManagerCartridgePropertiesPage.Title"));
		cartridgePropertiesPage.setDescription(Messages.getMessageHandler().getString(
			"BusinessManagerCartridgePropertiesPage.Description"));

		return cartridgePropertiesPage;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.wizard.cartridge.CartridgeWizard#getMonitorSubTaskName(java.lang.String)
	 */
	protected String getMonitorSubTaskName(String taskName)
	{
		return Messages.getMessageHandler().format("BusinessManagerCartridgeWizard.subtask", taskName);
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.wizard.cartridge.AbstractCartridgeCreationWizard#getMonitorTaskName()
	 */
	protected String getMonitorTaskName()
	{
		return Messages.getMessageHandler().getString("BusinessManagerCartridgeWizard.task");
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizard#getTasks()
	 */
	protected ICartridgeWizardTask[] getTasks()
	{
		// Synchronised before reading, so the properties below reflect what is currently on the
		// page.
		getPropertiesPage().synchronizeProperties();

		String multipleLanguageStorefront = getCartrigeProperties().getProperty("multipleLanguageStorefront");

		if (multipleLanguageStorefront == null)
		{
			multipleLanguageStorefront = "true";
		}

		// getPage returns null when no page of this name was added, which happens when at most one
		// server qualified.
		ChooseServerPage chooseServerPage = (ChooseServerPage) getPage(CHOOSE_DRALELOR_SERVER);

		IBeehiveServerProject beehiveServerProject = null;

		if (chooseServerPage != null)
		{
			beehiveServerProject = chooseServerPage.getSelectedServer();
		}
		else
		{
			BeehiveServerProjectManager beehiveServerProjectManager = BeehiveServerProjectManager.getInstance();
			IBeehiveServerProjectProvider provider = beehiveServerProjectManager.getBeehiveServerProjectProvider();

			try
			{
				// Take the first defined server holding the zip as the one to use for the cartridge,
				// or the first defined server if none holds it.
				for (IBeehiveServerProject candidateServerProject: provider.getBeehiveServers())
				{
					if (candidateServerProject != null
						&& (validProjects == null || validProjects.isEmpty() || zipExists(candidateServerProject.getProject())))
					{
						beehiveServerProject = candidateServerProject;
						break;
					}
				}
			}
			catch (CoreException e)
			{
				// Nothing can be done since the servers cannot be obtained from the provider.
			}
		}

		// Add additional tasks to unzip the Business Manager Cartridge and create the cartridge properties and tern project files
		return updateForLinkTask(new ICartridgeWizardTask[] { new CreateCartridgeProjectTask(false),
			new UnzipBusinessManagerCartridgeTask(beehiveServerProject), new CreateCartridgePropertiesTask(),
			new CreateTernProjectFileTask() });
	}

	/**
	 * Returns a value indicating if a compressed zip file containing the Business Manager Extension cartridge exists in
	 * the Digital Server API directory.
	 * 
	 * @param prj
	 *        The Digital Server project
	 * @return <code>true</code> if the zip file exists; <code>false</code> otherwise.
	 */
	private boolean zipExists(IProject prj)
	{
		// A null project and any exception both count as "zip missing".
		try
		{
			if (prj != null)
			{
				File apiDir = ServerUtil.getAPIDir(prj);

				File zipFile = new File(apiDir, "bm_extension.zip");
				return zipFile.exists();
			}
		}
		catch (Exception e)
		{
			// just ignore...
		}
		return false;
	}

	/**
	 * Returns a value indicating if a compressed file containing the Business Manager Extension cartridge exists in the
	 * API directory of the Dralelor Server project.
	 * 
	 * @return <code>true</code> if the zip file exists; <code>false</code> otherwise.
	 */
	private boolean zipExists()
	{
		try
		{
			// Checks the default server project. Unlike the overload above, only CoreException is
			// caught here.
			IProject prj = BeehiveServer.getDralelorServerProject();

			// null when the Dralelor Server cannot be found
			if (prj != null)
			{
				File apiDir = ServerUtil.getAPIDir(prj);

				File zipFile = new File(apiDir, "bm_extension.zip");
				return zipFile.exists();
			}
		}
		catch (CoreException e)
		{
			return false;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.wizard.cartridge.CartridgeCreationWizard#getCartridgeNames()
	 */
	protected String[] getCartridgeNames() throws CoreException
	{
		getPropertiesPage().synchronizeProperties();

		String id = getCartrigeProperties().getProperty("id");

		// A blank or whitespace-only id is rejected. The id becomes the only cartridge name.
		if (id == null || id.trim().length() == 0)
		{
			throw new BeehiveCoreException("Could not obtain a valid cartridge name.");
		}

		return new String[]
		{ id };
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.wizard.cartridge.CartridgeCreationWizard#aboutToExecute(com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask, java.lang.String)
	 */
	@Override
	protected void aboutToExecute(ICartridgeWizardTask task, String taskDescription)
	{
		// Need to pass in the property provider so that the properties file can be created as long as there
		// is a property provider (i.e. a properties page). Otherwise the properties file will not be created. 
		super.aboutToExecute(task, taskDescription);

		// The property provider is attached after the parent's preparation and only to the
		// properties task, since that task writes the properties file.
		if (task instanceof CreateCartridgePropertiesTask)
		{
			CreateCartridgePropertiesTask cartridgePropertiesTask = (CreateCartridgePropertiesTask) task;

			cartridgePropertiesTask.setPropertyProvider(getPropertyProvider());
		}
	}
}
