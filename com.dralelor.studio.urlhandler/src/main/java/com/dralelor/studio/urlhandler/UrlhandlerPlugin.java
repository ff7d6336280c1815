package com.dralelor.studio.urlhandler;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.common.tools.PluginLogger;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.core.common.resource.PathResolver;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.script.DWRequireScript;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.ui.editorsupport.EditorUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.search.ui.text.Match;
import org.eclipse.search.ui.text.MatchEvent;
import org.eclipse.search.ui.text.TextSearchQueryProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UrlhandlerPlugin extends AbstractUIPlugin implements ServerUtil.ServerListener {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.dralelor.studio.urlhandler"; //$NON-NLS-1$

	// Debug
	public static boolean DEBUG_HTTP_HANDLER = false;

	// http protocol handler
	private HttpProtocolHandler httpProtocolHandler = null;

	// The shared instance
	private static UrlhandlerPlugin plugin;

	// Logger instance
	private final PluginLogger logger = new PluginLogger(PLUGIN_ID);

	// Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static UrlhandlerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the named string from the plug-in's properties file.
	 * 
	 * @param key
	 * @return localized string, or key if no content found with that key
	 */
	public static String getResourceString(String key) {
		ResourceBundle resourceBundle = getDefault().getResourceBundle();
		try {
			return (resourceBundle != null)
					? resourceBundle.getString(key)
					: key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the named string from the plug-in's properties file, filling in
	 * placeholders for the given arguments.
	 * 
	 * @param key
	 * @param arguments
	 * @return localized string, or key if no content found with that key
	 */
	public static String getResourceString(String key, Object[] arguments) {
		return MessageFormat
				.format(getResourceString(key), arguments);
	}

	/**
	 * Returns the named integer from the plug-in's properties file.
	 * 
	 * @param key
	 * @return the parsed integer value
	 */
	public static int getResourceInt(String key) {
		return Integer.parseInt(getResourceString(key));
	}

	/**
	 * Returns the resource bundle for this plugin.
	 * 
	 * @return
	 */
	public ResourceBundle getResourceBundle() {
		try {
			if (resourceBundle == null) {
				resourceBundle = ResourceBundle
						.getBundle("com.dralelor.studio.urlhandler.UrlhandlerPluginResources"); //$NON-NLS-1$
			}
		} catch (MissingResourceException e) {
			resourceBundle = null;
		}
		return resourceBundle;
	}

	/**
	 * Returns the boolean value that has been set as a debug option.
	 * <p>
	 * The default value is false.
	 * </p>
	 * 
	 * @param option
	 *            the name of the debug option.
	 * @return the boolean value of the debug option, or false.
	 */
	private boolean getBooleanDebugOption(final String option) {
		String debugOption = Platform.getDebugOption(PLUGIN_ID + "/debug/" + option);
		if (debugOption == null) {
			return false;
		}
		return debugOption.trim().equalsIgnoreCase("true");
	}

	/**
	 * Starts the plug-in and registers it as server listener.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		if (isDebugging())
		{
			DEBUG_HTTP_HANDLER = getBooleanDebugOption("http_handler");
		}

		ServerUtil.addListener(this);
	}

	/**
	 * Show target from URI string.
	 * 
	 * @param target
	 *            URI path string
	 * @param start
	 *            start node in case this is a pipeline
	 * @return
	 * @throws Exception
	 */
	boolean show(String target, String start) throws Exception {
		boolean opened = false;
		IResource resource = PathResolver.getInstance().getResource(
				new Path(target));
		if (resource != null) {
			BeehiveElement element = BeehiveResourceManager.getInstance()
					.getBeehiveElement(resource);
			if (element != null) {
				opened = true;
				showElement(element, getStartNode(element, start));
			}
		}
		return opened;
	}

	/**
	 * Show target from URI path.
	 * 
	 * @param paths
	 *            the URI path to show the target
	 */
	void show(String[] paths) {
		Object object = null;
		Object start = null;

		if (paths[1].equals("c")) {
			// redirect for globals to cartridge
			final String cartridge = paths[2];
			if (paths[3].equals("p")) {
				String startNodeName = null;

				// get pipeline
				String pipelineName = paths[4];
				int sep = pipelineName.indexOf("-");
				if (sep != -1) {
					startNodeName = pipelineName.substring(sep + 1);
					pipelineName = pipelineName.substring(0, sep);
				}
				final String pipeline = pipelineName;

				try {
					// get cartridge from project
					Cartridge c = CartridgeManager.getInstance().getCartridge(cartridge);
					CartridgePipelineRegistry pr = (CartridgePipelineRegistry) c.getTypedChildByName(
						CartridgePipelineRegistry.class, "PipelineRegistry");

					object = pr.getCartridgePipelineByName(pipelineName);
					start = getStartNode(object, startNodeName);
				}
				catch (NullPointerException e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run()
						{
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive();
							MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"Open Pipeline", "Cannot open pipeline " + pipeline + ".\nCartridge " +
											cartridge + " must be imported as project.");
						}
					});
				}
			} else {
				// get cartridge from project
				Cartridge c = CartridgeManager.getInstance().getCartridge(cartridge);
				if(c == null)
				{
					Display.getDefault().asyncExec(new Runnable() {
						public void run()
						{
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive();
							MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"Open Template", "Cannot open cartridge " + cartridge + ".\nCartridge " +
											cartridge + " must be imported as project.");
						}
					});
					return;
				}
				
				// get template from registry
				CartridgeTemplateRegistry tr = (CartridgeTemplateRegistry) c.getTypedChildByName(
					CartridgeTemplateRegistry.class, "TemplateRegistry");
				String templateName = "";

				for (int i = 5; i < paths.length; i++) {
					templateName += paths[i];
					if (i < paths.length - 1) {
						templateName += "/";
					}
				}

				// get locale rendering
				object = tr.getCartridgeTemplateByTemplateRef(templateName).getLocaleDependFileElement(paths[4]);
			}
		}

		if (object != null) {
			showElement(object, start);
		}
	}

	private Object getStartNode(Object object, String start) {
		if (object != null) {
			if (object instanceof CartridgePipeline) {
				return ((CartridgePipeline) object).getStartNode(start);
			} else if (object instanceof Controller
					|| object instanceof DWScript
					|| object instanceof DWRequireScript) {
				return start;
			}
		}
		return null;
	}

	private void showElement(final Object beehiveElement, final Object start) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive();

					final IEditorPart part = EditorUtility.openInEditor(beehiveElement, true);
					if (start instanceof BeehiveElement) {
						EditorUtility.revealInEditor(part, (BeehiveElement) start);
					} else if (part instanceof AbstractTextEditor && start instanceof String) {
						IResource resource = null;
						String query = "";

						if (beehiveElement instanceof IResource) {
							resource = (IResource) beehiveElement;
						} else if (beehiveElement instanceof BeehiveElement) {
							resource = (IResource) ((BeehiveElement) beehiveElement).getAdapter(IResource.class);
							if (beehiveElement instanceof Controller) {
								// exports. in controllers for pipeline entry
								// selection
								query = "exports.";
							}
						}

						ISearchQuery searchQuery = null;
						if (resource != null) {
							final TextSearchQueryProvider prefer = TextSearchQueryProvider.getPreferred();
							try {
								searchQuery = prefer.createQuery(query + (String) start, new IResource[] { resource });
								searchQuery.getSearchResult().addListener(new ISearchResultListener() {
									public void searchResultChanged(SearchResultEvent e) {
										if (e instanceof MatchEvent)
										{
											final Match[] matches = ((MatchEvent) e).getMatches();
											if (matches != null && matches.length >= 1)
											{
												if (matches[0].getBaseUnit() == Match.UNIT_CHARACTER)
												{
													Display.getDefault().asyncExec(new Runnable() {
														public void run() {
															((AbstractTextEditor) part).selectAndReveal(matches[0].getOffset(), 0);
														}});
												}
											}
										}
									}
								});
								NewSearchUI.runQueryInBackground(searchQuery);
							} catch (CoreException e) {
								log(IStatus.ERROR, "An exception occurred while running search query", e, false);
							}
						}
					}
				} catch (WorkbenchException e) {
					log(IStatus.ERROR, "UX Studio could not open the requested target.", e, false);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
		try {
			if (httpProtocolHandler != null) {
				httpProtocolHandler.dispose();
				httpProtocolHandler = null;
			}
		} catch (Throwable e) {
		}
		ServerUtil.removeListener(this);
	}

	/**
	 * Make error dialog.
	 * 
	 * @param message
	 */
	public static void reportError(final String title,
			final String message, final String e) {
		try {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(Display.getDefault()
							.getActiveShell(), title, message,
							new Status(IStatus.ERROR,
									UrlhandlerPlugin.PLUGIN_ID, 100, e,
									null),
							IStatus.ERROR);
				}
			});
		} catch (Throwable e1) {
			// we tried :(
		}
	}
	
	/**
	 * Log to console.
	 * 
	 * @param severity
	 * @param message
	 * @param t
	 * @param showErrorDialogue
	 * @return Whether user wants to continue
	 */
	public static boolean log(int severity, String message, Throwable t, boolean showErrorDialogue)
	{
		if(message == null)
		{
			message = t.getMessage();
		}
		
		Status sts = new Status(severity, UrlhandlerPlugin.PLUGIN_ID, -1, message, t);

		UrlhandlerPlugin.getDefault().getLog()
				.log(sts);
		if (showErrorDialogue) {
			int res = ErrorDialog.openError(
					Display.getDefault().getActiveShell(),
					"Error Log", message, sts,
					IStatus.ERROR | IStatus.INFO | IStatus.WARNING);
			if (res == IDialogConstants.OK_ID) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.server.util.ServerUtil.ServerListener#serverCreated
	 * (org.eclipse.core.resources.IProject)
	 */
	@Override
	public void serverCreated(IProject project) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.server.util.ServerUtil.ServerListener#serverUpdated
	 * (org.eclipse.core.resources.IProject)
	 */
	@Override
	public void serverUpdated(IProject project) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.server.util.ServerUtil.ServerListener#serverOpened
	 * (org.eclipse.core.resources.IProject)
	 */
	@Override
	public void serverOpened(IProject project) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.server.util.ServerUtil.ServerListener#serverPreClose
	 * (org.eclipse.core.resources.IProject)
	 */
	@Override
	public void serverPreClose(IProject project) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.server.util.ServerUtil.ServerListener#serverClosed
	 * (org.eclipse.core.resources.IProject)
	 */
	@Override
	public void serverClosed(IProject project) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.server.util.ServerUtil.ServerListener#serverRemoved
	 * (org.eclipse.core.resources.IProject)
	 */
	@Override
	public void serverRemoved(IProject project) {
	}

	/**
	 * Returns the plugin logger.
	 * 
	 * @return
	 */
	public final static PluginLogger getLogger() {
		return getDefault().logger;
	}

	void setHttpProtocolHandler(HttpProtocolHandler protocolHandler) {
		this.httpProtocolHandler = protocolHandler;
	}

	/**
	 * Read stream in separate thread.
	 */
	static class StreamReader extends Thread {
		private final InputStream stream;
		private final StringWriter sw;

		StreamReader(InputStream stream) {
			this.stream = stream;
			this.sw = new StringWriter();
		}

		@Override
		public void run() {
			try {
				int c;
				while ((c = stream.read()) != -1)
					sw.write(c);
			} catch (IOException e) {
				// ignore
			}
		}

		String getResult() {
			return sw.toString();
		}
	}
}
