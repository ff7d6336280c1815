package com.dralelor.studio;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.common.tools.MessageHandler;
import com.dralelor.studio.common.tools.PluginLogger;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.view.FontDataRegistry;
import com.dralelor.studio.view.ImageDescriptorRegistry;
import com.dralelor.studio.view.RGBColorRegistry;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;

import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class BeehivePlugin extends AbstractUIPlugin {

	/** the plugin id */
	public static final String PLUGIN_ID = "com.dralelor.studio.core"; //$NON-NLS-1$

	private static BeehivePlugin BEEHIVE_PLUGIN;

	/**
	 * The global plug-in resources.
	 */
	private ResourceBundle resourceBundle;

	private final ListenerList shutdownListeners = new ListenerList();

	// debugging options, read from the plugin's debug options
	public static boolean DEBUG_STARTUP = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_DISPOSE = false; 
	public static boolean DEBUG_BEEHIVE_ELEMENT_MANAGER_CREATE = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_MANAGER_EXTENSION = false; 
	public static boolean DEBUG_BEEHIVE_ELEMENT_MANAGER_DELETE = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_MANAGER_CHANGE_EVENT = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_MANAGER_RESOURCE = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_MANAGER_RESOURCE_CHANGE = false;
	public static boolean DEBUG_BEEHIVE_MARKER_MANAGERS = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_OPERATION_MANAGER = false;
	public static boolean DEBUG_BEEHIVE_CLASSPATH_REFRESH = false;
	public static boolean DEBUG_BEEHIVE_CLASSPATH_INITIALIZER = false;
	public static boolean DEBUG_BEEHIVE_CLASSPATH_ENTRIES = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_SEARCH = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_CHECK = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_PROPERTY_CHANGE = false;
	public static boolean DEBUG_BEEHIVE_ELEMENT_NAME = false;

	public static boolean DEBUG_DIGITALOBJECT_ELEMENT_REGISTRY_LOAD = false;
	public static boolean DEBUG_DIGITALOBJECT_ELEMENT_PARSE = false;
	public static boolean DEBUG_DIGITALOBJECT_ELEMENT_LOAD = false;
	public static boolean DEBUG_DIGITALOBJECT_ELEMENT_SAVE = false;
	public static boolean DEBUG_DIGITALOBJECT_ELEMENT_CLOSE = false;
	public static boolean DEBUG_DIGITALOBJECT_ELEMENT_OPEN = false;
	public static boolean DEBUG_DIGITALOBJECT_BASE_ELEMENT_SET= false;
	
	public static boolean DEBUG_BEEHIVE_PROBLEM_MARKER = false;
	public static boolean DEBUG_BEEHIVE_CONTENT_PROVIDER = false;
	public static boolean DEBUG_CARTRIDGE_MANAGER = false;
	public static boolean DEBUG_BEEHIVE_DIGITAL_OBJECT_ELEMENT_CREATE_UNIFIED_NAME = false;
	public static boolean DEBUG_ADDITIONAL_PROPERTY_DESCRIPTORS = false;
	public static boolean DEBUG_PROPERTY_DESCRIPTOR_SET = false;
	public static boolean DEBUG_EDITOR_CHECK_EDIT = false;
	public static boolean DEBUG_EDITOR_VALIDATE_SYNCH = false;
	public static boolean DEBUG_AST_CACHE = false;
	public static boolean DEBUG_PIPELINE_MEMBER_CONTAINER = false;
	public static boolean DEBUG_BEEHIVE_SELECTION_HANDLING = false;

	private final PluginLogger logger;
	private final MessageHandler messageHandler;

	public static final PluginLogger getLogger()
	{
		return getInstance().logger;
	}
	
	public static final MessageHandler getMessageHandler()
	{
		return getInstance().messageHandler;
	}
	

	public BeehivePlugin() {
		super();
		// A second instance throws an Error; the static field is set before anything else, so
		// getInstance works from this point on.
		if (BEEHIVE_PLUGIN != null) {
			throw new Error("This must only be instanciated as singleton!"); //$NON-NLS-1$
		}
		BEEHIVE_PLUGIN = this;
		this.logger = new PluginLogger(PLUGIN_ID);
		ResourceBundle bundle = null;
		// A missing messages bundle is not fatal: the MessageHandler gets null instead.
		try {
			bundle = ResourceBundle.getBundle(PLUGIN_ID + ".messages"); //$NON-NLS-1$			
		}
		catch (MissingResourceException e)
		{
			bundle = null;
		}
		
		messageHandler = new MessageHandler(bundle);
		
		// When this bundle is missing, getResourceString returns each key unchanged.
		try {
			resourceBundle = ResourceBundle.getBundle("com.dralelor.studio.BeehivePluginResources"); //$NON-NLS-1$
		}
		catch (MissingResourceException x) {
			resourceBundle = null;
		}
		// Any failure setting the default locale option is swallowed so that construction still
		// completes.
		try
		{
			BeehiveOptions.setValue("com.dralelor.studio.options.locale.default", "en_US"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch(Throwable t)
		{
			// ignored
		}
	}


	/**
	 * Returns the singleton instance of this plugin.
	 * 
	 * @return the BeehivePlugin instance
	 */
	public static BeehivePlugin getInstance() {
		// Calls made before the constructor has run fail here instead of returning null.
		if (BEEHIVE_PLUGIN == null) {
			throw new IllegalStateException("BeehivePlugin not initialized. Method invoked to early."); //$NON-NLS-1$
		}
		return BEEHIVE_PLUGIN;
	}


	/**
	 * Returns the workspace instance for this IDE.
	 * 
	 * @return the workspace instance for this IDE.
	 * @see {@link IWorkspace}
	 * @see {@link ResourcesPlugin}
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}


	/**
	 * Returns the active workbench page of the active workbench window or <code>
	 * null</code> if none.
	 * 
	 * @return the active IWorkbenchPage or null
	 * @see IWorkbenchPage
	 * @see IWorkbenchWindow
	 */
	public static IWorkbenchPage getActivePage() {
		return getInstance().internalGetActivePage();
	}


	/**
	 * Returns the active workbench window of the platform, or null if there is none.
	 * 
	 * @return the active IWorkbenchWindow or null
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Returns null when there is no workbench, and getActiveWorkbenchShell then returns null
		// too.
		if(getInstance().getWorkbench() == null)
		{
			return null;
		}
		return getInstance().getWorkbench().getActiveWorkbenchWindow();
	}


	/**
	 * Returns the active workbench shell
	 * 
	 * @return the active workbench shell
	 */
	public static Shell getActiveWorkbenchShell() {
		return (getActiveWorkbenchWindow() != null) ? getActiveWorkbenchWindow().getShell() : null;
	}


	/**
	 * Returns the active workbench page
	 * 
	 * @return the active workbench page
	 */
	private IWorkbenchPage internalGetActivePage() {
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		return window.getActivePage();
	}


	/**
	 * Returns the string for the given key from the plugin's resource bundle,
	 * or the key itself if not found.
	 * 
	 * @param key
	 *            the key to look up in the resource bundle
	 * @return a string
	 */
	public static String getResourceString(final String key) {
		ResourceBundle bundle = getInstance().getResourceBundle();
		try {
			// Falls back to the key itself when the bundle is absent or has no entry for it.
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException e) {
			return key;
		}
	}


	/**
	 * Creates a QualifiedName with the plugin's ID and the specified String.
	 * 
	 * @param qualifier
	 *            the name of the fully qualified name
	 * @return a {@link QualifiedName} instance
	 */
	public static QualifiedName createQualifiedName(final String qualifier) {
		// Puts the given local name under the plugin ID as qualifier.
		return new QualifiedName(BeehivePlugin.PLUGIN_ID, qualifier);
	}


	/**
	 * Returns the plugin's resource bundle,
	 * 
	 * @return the plugin's resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}


	/**
	 * Returns the URL of the plugin's icon folder.
	 * 
	 * @return the path to the icon folder, <code>null</code> if not found
	 */
	public static URL getImagePath() {
		URL docPath = null;
		Bundle docBundle = Platform.getBundle(BeehivePlugin.PLUGIN_ID);
		// Null when the bundle has no "icon" entry.
		docPath = Platform.find(docBundle, new Path("icon")); //$NON-NLS-1$
		return docPath;
	}


	/**
	 * Gets image descriptor from the plugin image registry
	 * 
	 * @param imageid
	 *            image identifier
	 * @return image descriptor (note: will not return <code>null</code>)
	 */
	public static ImageDescriptor getImageDescriptor(final String imageid) {

		ImageDescriptor d = null;

		// A null id, or an icon that can't be found under "icon/", yields the missing-image
		// descriptor, never null.
		if (null != imageid) {
			d = AbstractUIPlugin.imageDescriptorFromPlugin(BeehivePlugin.PLUGIN_ID, "icon/" + imageid); //$NON-NLS-1$
		}

		return (null != d) ? d : ImageDescriptor.getMissingImageDescriptor();

	}


	/**
	 * Logs an error message.
	 * 
	 * @param message
	 *            The message to display.
	 */
	public static void log(String message) {
		log(IStatus.ERROR, message);
	}


	/**
	 * Logs a message with the specified severity level.
	 * 
	 * @param severity
	 *            The severity of the message.
	 * @param message
	 *            The message to display.
	 */
	public static void log(final int severity, String message) {
		// A null message is replaced so that the Status always carries text; code -1 marks
		// messages that have no specific code.
		if (null == message) {
			message = "[log error: unable to log null-message]"; //$NON-NLS-1$
		}
		BeehivePlugin.log(new Status(severity, getInstance().getBundle().getSymbolicName(), -1, message, null));
	}

	/**
	 * Log a status.
	 * 
	 * @param status
	 *            A Status object to log.
	 */
	public static void log(final IStatus status) {
		StringBuffer buf = new StringBuffer();

		buf.append('['); 
		switch (status.getSeverity()) {
			case IStatus.OK:
				buf.append("OK"); //$NON-NLS-1$
				break;
			case IStatus.INFO:
				buf.append("INFO"); //$NON-NLS-1$
				break;
			case IStatus.WARNING:
				buf.append("WARNING"); //$NON-NLS-1$
				break;
			case IStatus.ERROR:
				buf.append("ERROR"); //$NON-NLS-1$
				break;
			default:
				// Severities with no name here, such as CANCEL, are printed as their numeric
				// value.
				buf.append(status.getSeverity());
		}
		buf.append(']');
		buf.append(' ');
		buf.append("BeehivePlugin: "); //$NON-NLS-1$
		buf.append(status.getMessage());

		buf.append(" ["); //$NON-NLS-1$
		buf.append(status.getCode());
		buf.append("]"); //$NON-NLS-1$

		// WARNING, ERROR and any higher severity go to stderr, OK and INFO to stdout; every status
		// is still passed to the platform log.
		if (status.getSeverity() > IStatus.INFO) {
			System.err.println(buf.toString());
		}
		else {
			System.out.println(buf.toString());
		}
		getInstance().getLog().log(status);
		// Each child of a MultiStatus is logged again on its own, recursively, so it gets its own
		// console line and its own platform log entry.
		if (status instanceof MultiStatus) {
			IStatus subStatus[] = ((MultiStatus)status).getChildren();
			for (int i = 0; i < subStatus.length; ++i) {
				BeehivePlugin.log(subStatus[i]);
			}
		}
	}


	/**
	 * Log a throwable.
	 * 
	 * @param t
	 *            The throwable to log.
	 */
	public static void log(Throwable t) {

		System.err.println("Error while executing code from " + PLUGIN_ID + "!");
		t.printStackTrace();

		// A CoreException's own status is logged as is; any other throwable is wrapped in an ERROR
		// status, with "[null]" for a missing message.
		if (t instanceof CoreException && ((CoreException)t).getStatus() != null) {
			BeehivePlugin.log(((CoreException)t).getStatus());
		}
		else {
			BeehivePlugin.log(new Status(IStatus.ERROR, PLUGIN_ID, -1, ((t.getMessage() != null) ? t.getMessage() : "[null]"), t)); //$NON-NLS-1$
		}
	}


	/** Keeps track of what traces do we currently have. */
	static Map currentTraces = new HashMap();


	/**
	 * Begins the specified trace with the given message (if not null)
	 * 
	 * @param traceName
	 *            name of the trace
	 * @param message
	 *            message to output
	 */
	public static void beginTrace(final String traceName,
			final String message) {
		if (!currentTraces.containsKey(traceName)) {
			currentTraces.put(traceName, new Stack());
		}
		((Stack)currentTraces.get(traceName)).push(new long[] {System.currentTimeMillis(), 0});
		if (message != null) {
			BeehivePlugin.trace("(start " + traceName + ") " + message); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}


	/**
	 * Ends the specified trace with the given message
	 * 
	 * @param traceName
	 *            name of the trace
	 * @param message
	 *            message to output
	 */
	public static void endTrace(final String traceName,
			final String message) {
		long[] score = null;
		if (currentTraces.containsKey(traceName)) {
			Stack st = (Stack)currentTraces.get(traceName);
			if (!st.isEmpty()) {
				score = (long[])st.pop();
			}
			if (st.isEmpty()) {
				currentTraces.remove(traceName);
			}
		}
		// The popped entry gives the elapsed time since its beginTrace and its current call count;
		// without a matching begin only the name and message are printed.
		BeehivePlugin.trace("(end " + traceName + (score != null ? (" #" + score[1]++ + "[" + (System.currentTimeMillis() - score[0]) + "ms]") : "") + ") " + message); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}


	/**
	 * Outputs an action s a specified trace with the given message (if not null)
	 * 
	 * @param traceName
	 *            name of the trace
	 * @param message
	 *            message to output
	 */
	public static void trace(final String traceName,
			final String message) {
		// The innermost open trace for this name supplies the timing; with no open trace the line
		// carries only the name and message.
		long[] score = null;
		if (currentTraces.containsKey(traceName)) {
			Stack st = (Stack)currentTraces.get(traceName);
			if (!st.isEmpty()) {
				score = (long[])st.peek();
			}
		}
		// Post-increment prints the counter before bumping it, so a trace begun at 1000 ms and
		// called at 1250 ms prints "(name #0[250ms]) msg", and the next call prints #1 with the
		// time since the same start.
		BeehivePlugin.trace("(" + traceName + (score != null ? (" #" + score[1]++ + "[" + (System.currentTimeMillis() - score[0]) + "ms]") : "") + ") " + message); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}


	/**
	 * Logs a trace.
	 * 
	 * @param message
	 *            The message to display.
	 */
	public static void trace(String message) {
		System.out.println("**BeehivePlugin**: " + message); //$NON-NLS-1$
	}


	/**
	 * Returns the install directory of this plugin.
	 * 
	 * @return the install plugin path.
	 */
	public static File getInstallPath() {
		Bundle bundle = getInstance().getBundle();
		URL url = bundle.getEntry("/");
		try {
			// Resolves the bundle-relative URL to a file URL; null is returned when that fails or
			// when the result isn't an existing directory, with an ERROR logged in either case.
			url = FileLocator.resolve(url);
		}
		catch (IOException ex) {
			BeehivePlugin.log(IStatus.ERROR, "Can't get absolute install path of plugin: " + PLUGIN_ID); 
			return null;
		}
		File result = new File(url.getPath());

		if (result.exists() && result.isDirectory()) {
			return result;
		}

		BeehivePlugin.log(IStatus.ERROR, "Can't get install path of plugin: " + PLUGIN_ID + " at position: " + url.getPath()); 
		return null;
	}


	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		
		// Reads the debug flags before anything else starts, so code run during startup already
		// sees them.
		configureDebugOptions();
		
		// initialize the Cartridge Server
		BeehiveServer.getInstance(); // nothing else, just initialize

		// initialize the BeehiveManager resources for workspace monitoring
		final Job job = new Job("resourceManagerInitialization") { //$NON-NLS-1$
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// Runs as one workspace operation, so the registration and the replay happen
					// in a single workspace run.
					BeehivePlugin.getWorkspace().run(new IWorkspaceRunnable() {

						@Override
						public void run(final IProgressMonitor monit1) throws CoreException {

							// Registering as save participant returns the state from the last
							// save, or null on first use, and replaying its events lets the
							// resource manager catch up on changes made while the plugin was
							// inactive.
							final ISavedState savedState = BeehivePlugin.getWorkspace().addSaveParticipant(
									BeehivePlugin.this, BeehiveResourceManager.getInstance());

							if (savedState != null) {
								savedState.processResourceChangeEvents(BeehiveResourceManager.getInstance());
							}
						}

					}, monitor);
				}
				catch (CoreException e) {
					return e.getStatus();
				}

				return Status.OK_STATUS;
			}
		};
		// A system job is hidden from the progress UI.
		job.setSystem(true);
		job.setPriority(Job.SHORT);
		// The job runs later; the listener below is added right away on the calling thread,
		// without waiting for the replay.
		job.schedule();

		// add the BeehiveManager resources as resource change listener
		getWorkspace().addResourceChangeListener(BeehiveResourceManager.getInstance());
	}


	private void configureDebugOptions() {
		// Outside debug mode every flag keeps its default of false.
		if (isDebugging()) { // only if the tool is started in debug mode
			DEBUG_STARTUP = getBooleanDebugOption("startup");//$NON-NLS-1$ 
			DEBUG_BEEHIVE_ELEMENT_DISPOSE = getBooleanDebugOption("beehive_element/dispose");//$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_MANAGER_CREATE = getBooleanDebugOption("beehive_element_manager/create");//$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_MANAGER_EXTENSION = getBooleanDebugOption("beehive_element_manager/extension");//$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_MANAGER_DELETE = getBooleanDebugOption("beehive_element_manager/delete");//$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_MANAGER_CHANGE_EVENT = getBooleanDebugOption("beehive_element_manager/change_event");//$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_MANAGER_RESOURCE = getBooleanDebugOption("beehive_element_manager/resource");//$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_MANAGER_RESOURCE_CHANGE = getBooleanDebugOption("beehive_element_manager/resource_change");//$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_SEARCH = getBooleanDebugOption("beehive_element_search");//$NON-NLS-1$
			DEBUG_BEEHIVE_MARKER_MANAGERS = getBooleanDebugOption("beehive_marker_manager"); //$NON-NLS-1$
			DEBUG_CARTRIDGE_MANAGER = getBooleanDebugOption("cartridge/cartridge_manager");
			DEBUG_DIGITALOBJECT_ELEMENT_REGISTRY_LOAD = getBooleanDebugOption("doelement/registry/load"); //$NON-NLS-1$
			DEBUG_DIGITALOBJECT_ELEMENT_PARSE = getBooleanDebugOption("doelement/parse");
			DEBUG_DIGITALOBJECT_ELEMENT_LOAD = getBooleanDebugOption("doelement/load");
			DEBUG_DIGITALOBJECT_ELEMENT_SAVE = getBooleanDebugOption("doelement/save");
			DEBUG_DIGITALOBJECT_ELEMENT_CLOSE = getBooleanDebugOption("doelement/close");
			DEBUG_DIGITALOBJECT_ELEMENT_OPEN = getBooleanDebugOption("doelement/open");
			DEBUG_DIGITALOBJECT_BASE_ELEMENT_SET = getBooleanDebugOption("doelement/setbase_do_element");
			DEBUG_BEEHIVE_CLASSPATH_INITIALIZER = getBooleanDebugOption("cartridge/classpath/initializer");
			DEBUG_BEEHIVE_CLASSPATH_REFRESH = getBooleanDebugOption("cartridge/classpath/refresh");
			DEBUG_BEEHIVE_CLASSPATH_ENTRIES = getBooleanDebugOption("cartridge/classpath/entries");
			DEBUG_BEEHIVE_ELEMENT_OPERATION_MANAGER = getBooleanDebugOption("beehive_operation_manager"); //$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_CHECK = getBooleanDebugOption("beehive_element/check");
			DEBUG_BEEHIVE_ELEMENT_PROPERTY_CHANGE = getBooleanDebugOption("beehive_element/property_change"); //$NON-NLS-1$
			DEBUG_BEEHIVE_ELEMENT_NAME = getBooleanDebugOption("beehive_element/name");
			DEBUG_BEEHIVE_PROBLEM_MARKER = getBooleanDebugOption("beehive_problem_marker");
			DEBUG_BEEHIVE_CONTENT_PROVIDER = getBooleanDebugOption("beehive_content_provider");
			DEBUG_BEEHIVE_DIGITAL_OBJECT_ELEMENT_CREATE_UNIFIED_NAME = getBooleanDebugOption("beehive_digital_object_element/create_unified_name");
			DEBUG_ADDITIONAL_PROPERTY_DESCRIPTORS = getBooleanDebugOption("beehive_element/property_descriptor");
			DEBUG_PROPERTY_DESCRIPTOR_SET = getBooleanDebugOption("beehive_element/set_property_descriptor");
			DEBUG_EDITOR_CHECK_EDIT = getBooleanDebugOption("editor/check_edit");
			DEBUG_EDITOR_VALIDATE_SYNCH = getBooleanDebugOption("editor/check_synch");
			DEBUG_AST_CACHE = getBooleanDebugOption("ast_cache");
			DEBUG_PIPELINE_MEMBER_CONTAINER = getBooleanDebugOption("pipeline/member_container");

		}
	}


	public boolean getBooleanDebugOption(final String option) {
		// Options are looked up as "<bundle symbolic name>/debug/<option>"; a missing option
		// counts as false, and a value counts as true only if it equals "true" after trimming, in
		// any case.
		String value = Platform.getDebugOption(getBundle().getSymbolicName() + "/debug/"+option); //$NON-NLS-1$
		if (value == null) {
			return false;
		}
		return value.trim().equalsIgnoreCase("true"); //$NON-NLS-1$
	}


	public void removeShutDownListener(final IShutdownListener shutdownListener) {
		this.shutdownListeners.remove(shutdownListener);
	}


	/**
	 * ListenerList ignores a listener that is already registered, so repeated adds still yield one
	 * shutdown call.
	 */
	public void addShutDownListener(final IShutdownListener shutdownListener) {
		this.shutdownListeners.add(shutdownListener);
	}


	@Override
	public void stop(final BundleContext context) throws Exception {

		// Listeners are removed before shutdown listeners run, and super.stop sits in finally so
		// the bundle stops even if an earlier step throws.
		try {
			// save preferences
			BeehivePlugin.getInstance().savePluginPreferences();

			// remove active resource change listener and save participant
			BeehivePlugin.getWorkspace().removeResourceChangeListener(BeehiveResourceManager.getInstance());
			BeehivePlugin.getWorkspace().removeSaveParticipant(this);

			// notify listeners that we're down
			Object[] listeners = this.shutdownListeners.getListeners();
			for (int i = 0; i < listeners.length; ++i) {

				// A failing listener is only logged, so the remaining listeners are still
				// notified.
				try {
					((IShutdownListener)listeners[i]).shutdown();
				}
				catch (Throwable t)
				{
					BeehivePlugin.log(t);
				}
			}
		} finally {
			super.stop(context);
		}

	}


	@Override
	protected void initializeImageRegistry(final ImageRegistry reg) {
		super.initializeImageRegistry(reg);
	}

	private ImageDescriptorRegistry imageDescriptorRegistry;
	private FontDataRegistry fontDataRegistry;
	private RGBColorRegistry rgbColorRegistry;
	
	
	public ImageDescriptorRegistry getImageDescriptorRegistry() {
		if (imageDescriptorRegistry == null)
		{
			// Forces the plugin's ImageRegistry to exist before the constructor below uses it.
			this.getImageRegistry(); // ensure the plugin's ImageRegistry exists before using it in the constructor!
			// Off the UI thread Display.getCurrent() is null, so the default display is used
			// instead.
			imageDescriptorRegistry = new ImageDescriptorRegistry(Display.getCurrent() == null ? Display.getDefault() : Display.getCurrent());
		}
		return imageDescriptorRegistry;
	}
	
	public FontDataRegistry getFontDataRegistry() {
		if (fontDataRegistry == null) {
			// Display.getCurrent() is null unless called on a UI thread, and that value is what
			// the registry receives.
			fontDataRegistry = new FontDataRegistry(Display.getCurrent());
		}
		return fontDataRegistry;
	}
	
	public RGBColorRegistry getRGBColorRegistry() {
		if (rgbColorRegistry == null) {
			rgbColorRegistry = new RGBColorRegistry(Display.getCurrent());
		}
		return rgbColorRegistry;
	}

}
