package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.common.tools.PluginLogger;
import com.dralelor.studio.demandscript.editor.util.DSColorProvider;
import com.dralelor.studio.demandscript.editor.util.DSDocPartitionScanner;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin singleton. The static instance is set in the constructor and cleared in stop, so
 * getDefault returns null after stop.
 */
public class DemandScriptEditorPlugin extends AbstractUIPlugin {
	
	public static final String DS_EDITOR_DEFAULT = new String("__ds_default");

	private static DemandScriptEditorPlugin plugin;
    private DSDocPartitionScanner partitionScanner;
    private DSColorProvider colorProvider;
    private DSCodeScanner codeScanner;
    private PluginLogger logger;
    
    public static final String PLUGIN_ID = "com.dralelor.studio.demandscript.editor";
    
    /**
	 * The constructor.
	 */
	public DemandScriptEditorPlugin() {
		super();
		plugin = this;
		logger = new PluginLogger(PLUGIN_ID);
	}
	
	/** 
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static DemandScriptEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
    public static String getPluginId() {
        return PLUGIN_ID;
    }
    
    /**
     * Marker ids are derived from the plugin id, e.g.
     * "com.dralelor.studio.demandscript.editor.syntax_error_marker".
     */
    public static String getSyntaxErrorMarkerId() {
        return PLUGIN_ID + ".syntax_error_marker";
    }
    
    public static String getSoftErrorMarkerId() {
        return PLUGIN_ID + ".softerror_marker";
    }
    
    /**
     * Created on first use and then shared by every caller, including each document set up by
     * DSDocumentSetupParticipant.
     */
    public DSDocPartitionScanner getDocPartitionScanner() {
        if (partitionScanner == null) {
            partitionScanner = new DSDocPartitionScanner();
        }
        return partitionScanner;
    }
    
    public DSCodeScanner getCodeScanner() {
        if (codeScanner == null) {
            // Uses the shared color provider, creating it first if needed.
            codeScanner = new DSCodeScanner(getColorProvider());
        }
        return codeScanner;
    }
    
    public DSColorProvider getColorProvider() {
        if (colorProvider == null) {
            colorProvider = new DSColorProvider();
        }
        return colorProvider;
    }

    /**
     * Goes through getDefault, so this is callable only while the plugin instance is set.
     */
    public final static PluginLogger getLogger() {
        return getDefault().logger;
    }
}
