package com.dralelor.studio.vpm;

import com.dralelor.studio.common.tools.MessageHandler;
import com.dralelor.studio.vpm.editor.PipelineEditorEditPartFactory;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator. Every static helper below goes through getInstance(), so they throw
 * NullPointerException until the platform has constructed this class.
 */
public class VPMPlugin extends AbstractUIPlugin {
    
    /**
     * These flags stay false unless start() runs in debug mode and reads the matching
     * "com.dralelor.studio.vpm/debug/..." option.
     */
    public static boolean DEBUG_EDIT_PART_EVENTS = false;
    public static boolean DEBUG_EDIT_PART_REFRESHES = false;
    public static boolean DEBUG_DISPOSING = false;
    public static boolean DEBUG_FIGURES = false;
    public static boolean DEBUG_EDIT_PART_FACTORY = false;
    public static boolean DEBUG_EDIT_PART_CONNECTION_CREATION = false;
    public static boolean DEBUG_SELECETION_ACTIVITIES = false;
    public static boolean DEBUG_COMMAND_CHECK_MODEL = false;

    public static final String PLUGIN_ID = "com.dralelor.studio.vpm";
    
    /**
     * Maps a trace id to a Stack of long[] frames, each holding {start millis, per-frame line
     * counter}. Nested beginTrace calls with the same id push further frames.
     */
    static Map currentTraces = new HashMap();
    
    private static VPMPlugin plugin;
    
    //Resource bundle.
    private ResourceBundle resourceBundle;
    private final MessageHandler messageHandler;

    /**
     * The constructor.
     */
    public VPMPlugin() {
        super();
        // Set in the constructor rather than in start(), so getInstance() already works while the
        // platform is still activating the bundle.
        plugin = this;
        // A missing message bundle is passed to MessageHandler as null rather than failing plug-in
        // construction.
        ResourceBundle res = null;
        try {
            res = ResourceBundle.getBundle("com.dralelor.studio.vpm.messages");
        }
        catch (MissingResourceException e) {
            // ignore
        }
        messageHandler = new MessageHandler(res);
        // A missing resource bundle leaves the field null instead of aborting construction.
        try {
            resourceBundle = ResourceBundle
                    .getBundle("com.dralelor.studio.vpm.VPMPluginResources");
        }
        catch (MissingResourceException x) {
            resourceBundle = null;
        }
    }

    public static final MessageHandler getMessageHandler() {
        return getInstance().messageHandler;
    }

    /**
     * Returns the shared instance.
     */
    public static VPMPlugin getInstance() {
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(String key) {
        // Falls back to the key itself when the bundle is absent or has no entry for it.
        ResourceBundle bundle = VPMPlugin.getInstance().getResourceBundle();
        try {
            return (bundle != null) ? bundle.getString(key) : key;
        }
        catch (MissingResourceException e) {
            return key;
        }
    }
    
    /**
     * Returns a formatted internationalized message.
     * 
     * @param key the message identifer.
     * @param arguments array with the arguments for the message.
     * @return A string with the formatted message.
     */
    public static String getMessage(String key, Object[] arguments) {
        return getMessageHandler().format(key, arguments);
    }
    
    /**
     * Returns a string without arguments using the MessageHandler.
     * 
     * @param key the message identifier.
     * @return A string representing the message.
     */
    public static String getMessage(String key) {
        // Passes an empty argument array rather than null, so the key is formatted with no
        // substitutions.
        return getMessage(key, new Object[0]);
    }
    
    /**
     * Returns the workspace instance.
     * 
     * @return The workspace instance.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }
    
    /**
     * Returns the plugin's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
    
    /**
     * Pushes a fresh timing frame for the id, creating the id's stack on first use. A null message
     * still records the start time but prints no start line.
     */
    public static void beginTrace(String id, String message) {
        if (!currentTraces.containsKey(id)) {
            currentTraces.put(id, new Stack());
        }
        Stack s = (Stack) currentTraces.get(id);
        // [0] = start time, [1] = trace counter
        long[] timing = new long[] { System.currentTimeMillis(), 0 };
        s.push(timing);
        if (message != null) {
            trace("(start " + id + ")" + message);
        }
    }

    /**
     * Pops the most recent frame for the id. If no frame exists, the end line is printed without
     * timing.
     */
    public static void endTrace(String id, String message) {
        long[] timing = null;
        if (currentTraces.containsKey(id)) {
            Stack s = ((Stack) currentTraces.get(id));
            if (!s.isEmpty()) {
                timing = (long[]) s.pop();
            }
            
            if (s.isEmpty()) {
                currentTraces.remove(id);
            }
        }
        
        // Elapsed time is measured from the matching beginTrace. For example, a start of 1000 and
        // a current time of 1250 prints "[250ms]".
        trace("(end " + id + ((timing != null) ? (" #" + (timing[1]++) + "[" + (System.currentTimeMillis() - timing[0]) + "ms]") : "") + ")" + message);
    }

    /**
     * This method will write the given String to System.out with [4] as prefix
     * where 4 stands for the IStatus.ERROR severity.
     */
    public static void log(String msg) {
        log(IStatus.ERROR, msg);
    }
    
    public static void logInfo(String msg) {
        log(IStatus.INFO, msg);
    }
    
    /**
     * This method will write the given String to System.out with the prefix
     * according to the severity.
     * 
     * @param severity the severity if the message.
     * @param message the message
     * @see IStatus
     */
    public static void log(int severity, String message) {
        System.out.println("[" + severity + "] BeehiveVPMPlugin: " + message);
        if (message == null)
            message = "[log error: unable to log null-message]";
        // A null message has already been replaced by this point, so the Status always carries
        // text.
        IStatus status = new Status(severity, getInstance().getBundle()
                .getSymbolicName(), -1, message, null);
        getInstance().getLog().log(status);
    }

    public static void log(Throwable e) {
        System.err.println("BeehiveVPMPlugin:");
        e.printStackTrace();
        // A Throwable with no message is logged as "[null]" so the Status text is never null.
        IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, -1, (e
                .getMessage() != null) ? e.getMessage() : "[null]", e);
        getInstance().getLog().log(status);
    }
    
    public static void log(IStatus status) {
        System.err.println("BeehiveVPMPlugin:" + status.getMessage());
        if (status.getException() != null) {
            status.getException().printStackTrace(System.err);
        }
        getInstance().getLog().log(status);
    }

    /**
     * Peeks without popping, so the frame stays open for endTrace. Each call increments the
     * frame's counter, numbering intermediate lines #0, #1, #2... with the elapsed time since
     * beginTrace.
     */
    public static void trace(String marker, String msg) {
        long[] timing = null;
        if (currentTraces.containsKey(marker)) {
            Stack s = ((Stack) currentTraces.get(marker));
            if (!s.isEmpty()) {
                timing = (long[]) s.peek();
            }
        }
        trace("("
                + marker
                + ((timing != null) ? (" #" + (timing[1]++) + "["
                        + (System.currentTimeMillis() - timing[0]) + "ms]")
                        : "") + ") " + msg);
    }

    public static void trace(String msg) {
        System.out.println("**BeehiveVPMPlugin**:" + msg);
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        
        // Debug options are read only when the platform runs this plug-in in debug mode. Otherwise
        // every flag keeps its false default.
        if (isDebugging()) {
            DEBUG_EDIT_PART_FACTORY = getBooleanDebugOption("beehive_edit_part/factory");
            DEBUG_EDIT_PART_EVENTS = getBooleanDebugOption("beehive_edit_part/events");
            DEBUG_EDIT_PART_REFRESHES = getBooleanDebugOption("beehive_edit_part/refreshes");
            DEBUG_EDIT_PART_CONNECTION_CREATION = getBooleanDebugOption("beehive_edit_part/connections_creation");
            DEBUG_DISPOSING = getBooleanDebugOption("disposing");
            DEBUG_FIGURES = getBooleanDebugOption("figures");
            DEBUG_SELECETION_ACTIVITIES = getBooleanDebugOption("selection_activities");
            DEBUG_COMMAND_CHECK_MODEL = getBooleanDebugOption("check_model");
        }
        // initialize preference defaults
        VPMPreferences.initializeDefaultValues(getPreferenceStore());
        // This registration is paired with unregisterFrom in stop(). Both must use the same
        // adapter manager.
        PipelineEditorEditPartFactory.getEditPartFactory().registerTo(
                Platform.getAdapterManager());
    }

    private boolean getBooleanDebugOption(String key) {
        String result = Platform.getDebugOption("com.dralelor.studio.vpm/debug/" + key);
        if (result == null)
            return false;
        // Only "true", ignoring case and surrounding whitespace, enables an option. An absent
        // option or any other value yields false.
        return result.trim().equalsIgnoreCase("true");
    }

    @Override
    protected ImageRegistry createImageRegistry() {
        return VPMImages.getImageRegistry();
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        // Unregisters before super.stop() so no adapters are handed out by a stopping plug-in.
        PipelineEditorEditPartFactory.getEditPartFactory().unregisterFrom(
                Platform.getAdapterManager());
        super.stop(context);
    }
    
    /**
     * Return the active workbench page.
     * 
     * @return the active workbench page or <code>null</code>.
     */
    public static IWorkbenchPage getActivePage() {
        return getInstance().internalGetActivePage();
    }
    
    /**
     * Return the active workbench window object
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return getInstance().getWorkbench().getActiveWorkbenchWindow();
    }
    
    public static Shell getActiveWorkbenchShell() {
        // Returns null when there is no active workbench window, for example when called off the
        // UI thread.
        return (getActiveWorkbenchWindow() != null) ? getActiveWorkbenchWindow().getShell() : null;
    }
    
    /**
     * Determine the active workbench page.
     * 
     * @return the active page or <code>null</code> if no window is active.
     */
    private IWorkbenchPage internalGetActivePage() {
        // Returns null instead of throwing when no workbench window is active.
        if(getWorkbench().getActiveWorkbenchWindow() == null)
            return null;
        
        return getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }
    
    /**
     * @return The standard displays used for the event handlers.
     */
    public static Display getStandardDisplay() {
        return PlatformUI.getWorkbench().getDisplay();
    }
}
