/*
 * Wizard that creates a storefront cartridge project from the project_storefront.zip found in a
 * server project's API directory. addPages asks the provider for server projects and keeps those
 * holding the zip. It adds a server choice page only when more than one qualifies, then the
 * properties page, or an error page when no server exists or loading fails. canFinish defers to
 * the properties form. getTasks copies the form into the cartridge properties, takes the server
 * from the choice page or the first qualifying one, and builds the create-project, unzip and
 * create-properties tasks; aboutToExecute gives the properties task its property provider.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.extensionpoint.server.BeehiveServerProjectManager;
import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider;
import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.part.StorefrontCartridgePropertiesPart;
import com.dralelor.studio.wizard.ErrorPage;
import com.dralelor.studio.wizard.cartridge.AbstractCartridgeCreationWizardPage;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizard;
import com.dralelor.studio.wizard.cartridge.ChooseServerPage;
import com.dralelor.studio.wizard.cartridge.Messages;
import com.dralelor.studio.wizard.cartridge.StorefrontCartridgePropertiesPage;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgeProjectTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgePropertiesTask;
import com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Cartridge Creation wizard for creating custom Storefront Cartridges.
 *
 */
@SuppressWarnings("restriction")
public class StorefrontCartridgeWizard extends CartridgeProjectCreationWizard
{

    /**
     * Page name both given to the ChooseServerPage and used by getTasks to look it up, so the two
     * must stay equal.
     */
    private static final String CHOOSE_DRALELOR_SERVER   = "Choose Digital Server"; //$NON-NLS-1$
    /**
     * Must match the name passed to StorefrontCartridgePropertiesPage in
     * getCartridgePropertiesPage, or canFinish finds no page.
     */
    private static final String CARTRIDGE_PROPERTIES                = "CartridgeProperties";                                           //$NON-NLS-1$

    /**
     * Servers whose API directory holds project_storefront.zip; filled by addPages and shown by
     * the choice page.
     */
    private List<IBeehiveServerProject> validProjects;

    /**
     * Constructor.
     */
    public StorefrontCartridgeWizard()
    {
        super();
        setWindowTitle(Messages.getMessageHandler()
                .getString("StorefrontCartridgeCreationWizard.title"));
        setNeedsProgressMonitor(true);
        setDefaultPageImageDescriptor(CartridgeProjectCreationWizard.IMAGE_NEW_PROJECT);
    }

    /**
     * Can finish if the cartridge properties form is valid.
     */
    @Override
    public boolean canFinish()
    {
        // When the properties page and its StorefrontCartridgePropertiesPart exist, the form's
        // validity replaces the inherited result entirely; otherwise the inherited result stands.
        boolean canFinish = super.canFinish();
        StorefrontCartridgePropertiesPage propertiesPage = (StorefrontCartridgePropertiesPage) getPage(
                CARTRIDGE_PROPERTIES);
        if (propertiesPage != null)
        {
            BeehiveViewPart propertiesPart = propertiesPage.getViewPart();
            if (propertiesPart instanceof StorefrontCartridgePropertiesPart)
            {
                canFinish = ((StorefrontCartridgePropertiesPart) propertiesPart)
                        .isFormValid();
            }
        }
        return canFinish;

    }

    /**
     * Add the pages.
     */
    @Override
    public void addPages()
    {

        try
        {
            IBeehiveServerProject[] servers = BeehiveServerProjectManager
                    .getInstance().getBeehiveServerProjectProvider()
                    .getBeehiveServers();
            // A null or empty server array leads to the "not found" error page instead of any
            // input page.
            if (servers != null && servers.length != 0)
            {
                validProjects = new ArrayList<IBeehiveServerProject>();
                for (IBeehiveServerProject server : servers)
                {
                    // A server counts only if zipExists finds the zip, which is false for a null
                    // project or on any exception.
                    if (zipExists(server.getProject()))
                    {
                        validProjects.add(server);
                    }

                }

                if (validProjects.size() == 0)
                {
                    if (!zipExists())
                    {
                        addPage(new ErrorPage(
                                "NoZip", "Storefront ZIP File Missing", "The file 'project_storefront.zip' could not be found.", "Please update the Digital Server API and then try again."));
                    }
                }
                else
                {

                    // With a single valid server no choice page exists, so getTasks falls back to
                    // the provider's first server that has the zip.
                    if (validProjects.size() > 1)
                    {
                        // Example: two qualifying servers give the choice page followed by the
                        // properties page; one gives only the properties page.
                        addPage(getSelectServerPage());
                    }

                    addPage(getCartridgePropertiesPage());

                }

            }
            else
            {
                addPage(new ErrorPage(
                        "NoRemoteServer",
                        "Digital Server Not Found",
                        "The Digital Server project could not be found.",
                        "You must create a Digital Server connection before you can create a Storefront Cartridge."));
            }
        }
        catch (CoreException e)
        {
            // A CoreException from the provider leaves this error page as the only page added.
            addPage(new ErrorPage(
                    "Error",
                    "Digital Server Missing",
                    "An error occured while loading Digital Servers: "
                            + e.getMessage(),
                    "Please update the Digital Server API and then try again."));
        }
    }

    /**
     * Return the Cartridge Select page.
     */
    protected IWizardPage getSelectServerPage()
    {
        return new ChooseServerPage(
                CHOOSE_DRALELOR_SERVER,
                validProjects,
                "Each Digital Server has a version of the Storefront Cartridge that is applicable to that server. Choose the Digital Server whose Storefront Cartridge you want to use.");
    }

    /**
     * Return the Cartridge Properties page.
     *
     */
    protected AbstractCartridgeCreationWizardPage getCartridgePropertiesPage()
    {
        StorefrontCartridgePropertiesPage propertiesPage = new StorefrontCartridgePropertiesPage(
                "CartridgeProperties", false);
        // Registering it makes getPropertiesPage return this page in getTasks and
        // getCartridgeNames.
        this.setPropertiesPage(propertiesPage);
        propertiesPage.setTitle(Messages.getMessageHandler().getString("StorefrontCartridgePropertiesPage.Title"));
        propertiesPage.setDescription(Messages.getMessageHandler().getString("StorefrontCartridgePropertiesPage.Description"));

        return propertiesPage;
    }

    protected String getMonitorSubTaskName(String name)
    {
        return Messages.getMessageHandler().format(
                "StorefrontCartridgeWizard.subtask", name);
    }

    protected String getMonitorTaskName()
    {
        return Messages.getMessageHandler().getString(
                "Storefront Cartridge Wizard");
    }

    protected ICartridgeWizardTask[] getTasks()
    {

        // Copies the form values into the cartridge properties before they are read below.
        getPropertiesPage().synchronizeProperties();

        String mult = getCartrigeProperties().getProperty(
                "multipleLanguageStorefront");
        // Stays true when the property is absent; a present value of any kind makes it false.
        boolean multipleLanguage = true;
        if (mult != null)
        {
            multipleLanguage = false;
        }

        IBeehiveServerProject server = null;
        // getPage returns null when addPages added no choice page, that is with at most one
        // qualifying server.
        ChooseServerPage serverPage = (ChooseServerPage) getPage(CHOOSE_DRALELOR_SERVER);
        if (serverPage != null)
        {
            server = serverPage.getSelectedServer();
        }
        else
        {
            // Fallback: the first non-null server from the provider whose API directory holds the
            // zip. server stays null if there is none or the provider throws a CoreException.
            IBeehiveServerProjectProvider provider = BeehiveServerProjectManager
                    .getInstance().getBeehiveServerProjectProvider();
            try
            {
                IBeehiveServerProject servers[] = provider.getBeehiveServers();
                for (IBeehiveServerProject s : servers)
                {
                    if (s != null && zipExists(s.getProject()))
                    {
                        server = s;
                        break;
                    }
                }
            }
            catch (CoreException ex)
            {
                // nothing
            }

        }

        // server may still be null here if no fallback server had the zip or the provider threw.
        ICartridgeWizardTask[] tasks = new ICartridgeWizardTask[] {
                new CreateCartridgeProjectTask(false),
                new UnzipStorefrontCartridgeTask("Unzip Storefront", server),
                new CreateCartridgePropertiesTask(),
        };

        return updateForLinkTask(tasks);

    }

    /**
     * True only when BeehiveServer returns a non-null project; a CoreException gives false.
     */
    private boolean serverExists()
    {
        IProject server;
        boolean result = false;
        try
        {
            server = BeehiveServer.getDralelorServerProject();
            result = server != null;
        }
        catch (CoreException e)
        {
            // returns false if an exception occurs
        }

        return result;
    }

    private boolean zipExists(IProject project)
    {
        File zipFile;
        boolean exists = false;
        try
        {
            if (project != null)
            {
                File apiDir = ServerUtil.getAPIDir(project);
                zipFile = new File(apiDir, "project_storefront.zip");
                exists = zipFile.exists();
            }
        }
        catch (Exception e)
        {
            // returns false if an exception occurs
        }

        return exists;
    }

    /**
     * Same check as the overload above, for the project from BeehiveServer, but only CoreException
     * is caught, so any other exception from getAPIDir propagates.
     */
    private boolean zipExists()
    {

        File zipFile;
        boolean exists = false;
        try
        {
            IProject project = BeehiveServer.getDralelorServerProject();
            if (project != null)
            {
                File apiDir = ServerUtil.getAPIDir(project);
                zipFile = new File(apiDir, "project_storefront.zip");
                exists = zipFile.exists();
            }
        }
        catch (CoreException e)
        {
            // returns false if an exception occurs
        }

        return exists;
    }

    /**
     * Reads dralelor-mock.version from .api.properties in the parent of the API directory. It
     * returns true when there is no server project, and false when the file is missing, the major
     * version is below 12, or it is 12 with a minor of at most 4. Example: "12.5.0" gives true,
     * "12.4.1" false, "13.0.0" true.
     */
    private boolean compatibleVersion()
    {
        boolean compat = true;
        try
        {
            IProject project = BeehiveServer.getDralelorServerProject();

            if (project == null)
            {
                return compat;
            }

            File apiDir = ServerUtil.getAPIDir(project);
            File apiRoot = apiDir.getParentFile();
            File configFile = new File(apiRoot, ".api.properties");

            if (!configFile.exists())
            {
                return false;
            }

            Properties properties = new Properties();
            FileReader input = null;
            String version = null;
            try
            {
                input = new FileReader(configFile);
                properties.load(input);

                version = properties.getProperty("dralelor-mock.version");
                // For "12.5.0": major is "12", minor is first "5.0", then "5". A version with one
                // dot, like "12.5", makes indexOf return -1 and substring throw, which the outer
                // catch turns into false.
                String major = version.substring(0, version.indexOf("."));
                String minor = version.substring(version.indexOf(".") + 1);
                minor = minor.substring(0, minor.indexOf("."));
                Integer imajor = Integer.parseInt(major);
                Integer iminor = Integer.parseInt(minor);

                if (imajor.intValue() > 12)
                {
                    return true;
                }
                if (imajor.intValue() == 12)
                {
                    if (iminor.intValue() <= 4)
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }

            }
            finally
            {
                // Closes the reader on every path, including the early returns; close errors are
                // ignored.
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (Throwable e)
                    {
                        // ignore
                    }
                }
            }

            return compat;
        }
        catch (Throwable e)
        {
            // Any Throwable, such as a missing property or an unparsable number, is logged and
            // treated as incompatible.
            ServerPlugin.getLogger().log(IStatus.ERROR,
                    "Could not determine Server API compatibility", e);
            return false;
        }

    }

    /**
     * Returns major.minor from the same property, for example "12.5.0" gives "12.5"; null when
     * there is no server project or anything fails.
     */
    private String getServerVersion()
    {
        String version = null;
        try
        {
            IProject project = BeehiveServer.getDralelorServerProject();

            if (project == null)
            {
                return version;
            }

            File apiDir = ServerUtil.getAPIDir(project);
            File apiRoot = apiDir.getParentFile();
            File configFile = new File(apiRoot, ".api.properties");

            Properties properties = new Properties();
            FileReader input = null;

            input = new FileReader(configFile);
            properties.load(input);

            version = properties.getProperty("dralelor-mock.version");
            String majorVer = version.substring(0, version.indexOf("."));
            version = version.substring(version.indexOf(".") + 1);
            String minor = version.substring(0, version.indexOf("."));
            version = majorVer + "." + minor;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            version = null;
        }

        return version;
    }

    /**
     * Returns the core, controllers and pipelines IDs in that order; the first one that is null or
     * blank, checked in the same order, raises a BeehiveCoreException.
     */
    protected String[] getCartridgeNames() throws CoreException
    {
        getPropertiesPage().synchronizeProperties();
        String core = getCartrigeProperties().getProperty(
                "coreID");
        String controllers = getCartrigeProperties().getProperty(
                "controllersID");
        String pipelines = getCartrigeProperties().getProperty(
                "pipelinesID");

        if ((core == null) || (core.trim().length() == 0))
        {
            throw new BeehiveCoreException(
                    "Could not locate a valid 'core' cartridge name.");
        }
        if ((controllers == null) || (controllers.trim().length() == 0))
        {
            throw new BeehiveCoreException(
                    "Could not locate a valid 'controllers' cartridge name.");
        }
        if ((pipelines == null) || (pipelines.trim().length() == 0))
        {
            throw new BeehiveCoreException(
                    "Could not locate a valid 'pipelines' cartridge name.");
        }

        return new String[] { core, controllers, pipelines };
    }

    @Override
    protected void aboutToExecute(ICartridgeWizardTask task, String subtaskName)
    {
        super.aboutToExecute(task, subtaskName);
        // Hands the property provider to the properties task just before it runs, after the
        // inherited preparation.
        if (task instanceof CreateCartridgePropertiesTask)
        {
            ((CreateCartridgePropertiesTask) task)
                    .setPropertyProvider(getPropertyProvider());
        }
    }

}
