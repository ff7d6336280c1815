/*
 * Tab for choosing a reload service from a read-only combo and the cartridges it applies to from a
 * checked list of all known cartridges. The configuration stores the service as reloadPipelines or
 * reloadPipelets and the cartridges as a comma-separated list of identifying names.
 * doInitializeFrom parses that list back into checks and performApply rebuilds it. Any edit marks
 * the tab dirty and refreshes the dialog. The tab is valid only while at least one cartridge is
 * checked.
 */
package com.dralelor.studio.debug.ui.launching.tabs;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.common.ui.dialogfields.CheckedListDialogField;
import com.dralelor.studio.common.ui.dialogfields.ComboDialogField;
import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.ListAdapter;
import com.dralelor.studio.debug.ui.DebugUIImages;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RemoteMultiSiteServiceSettingsTab extends AbstractMultiSiteLaunchConfigurationTab {
	
	/**
	 * Set at the start and cleared at the end of both createControl and doInitializeFrom.
	 */
	boolean isInitializing;
	ComboDialogField services;
    CheckedListDialogField cartridgesTableViewer;
	
    /**
     * The configuration most recently loaded by doInitializeFrom.
     */
    ILaunchConfiguration initialConfiguration;
    
    
	public void createControl(Composite parent) {
		isInitializing = true;
		Font font = parent.getFont();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(font);
		composite.setLayout(new GridLayout());
		setControl(composite);

		final IDialogFieldListener listener = new IDialogFieldListener() {
	    	public void dialogFieldChanged(DialogField field) {
		        setDirty(true);
		        updateLaunchConfigurationDialog();
	    	}
	    };
	    
	    services = new ComboDialogField(SWT.READ_ONLY);
	    services.setLabelText("Service");
	    // Index 0 maps to reloadPipelines and index 1 to reloadPipelets in both doInitializeFrom
	    // and performApply, so this item order must stay in step with those methods.
	    services.setItems(new String[] { "Reload Pipelines", "Reload Pipelets" });
	    services.setDialogFieldListener(listener);
		
	    
		cartridgesTableViewer = new CheckedListDialogField(new ListAdapter(), new String[] {"Check All", "Uncheck All"}, new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY));
		// These indices point into the button label array above: 0 is Check All and 1 is Uncheck
		// All.
		cartridgesTableViewer.setCheckAllButtonIndex(0);
		cartridgesTableViewer.setUncheckAllButtonIndex(1);
		cartridgesTableViewer.setDialogFieldListener(listener);
		// The list is filled only here, from the cartridge manager's cartridges at the time the
		// control is built.
		List cartridges = Arrays.asList(CartridgeManager.getInstance().getCartridges());
		cartridgesTableViewer.addElements(cartridges);
		cartridgesTableViewer.setLabelText("Cartridges");

		LayoutUtil.doDefaultLayout(composite, new DialogField[] { services, cartridgesTableViewer }, false);
		LayoutUtil.setHorizontalGrabbing(cartridgesTableViewer.getListControl(composite));
		
		isInitializing = false;
	}
	
	
	protected void setDirty(boolean dirty) {
		super.setDirty(dirty);
	}
	
	
	protected void doInitializeFrom(ILaunchConfiguration config) {
		this.initialConfiguration = config;
		
		isInitializing = true;
		try { 
	        /* Init cartridgesTableViewer */
			String cartridgeList = config.getAttribute("com.dralelor.studio.debug.CARTRIDGE_LIST", "");
			// Every check is cleared first so that cartridges from an earlier configuration do not
			// stay checked.
			cartridgesTableViewer.checkAll(false);
			if (!"".equals(cartridgeList)) {
				// Tokens are not trimmed, so a stored value of "a, b" looks up "a" and " b" with a
				// leading space.
				StringTokenizer st = new StringTokenizer(cartridgeList, ",");
				while(st.hasMoreTokens()) {
					String cartridgeName = st.nextToken();
					cartridgesTableViewer.setChecked(CartridgeManager.getInstance().getCartridge(cartridgeName), true);
				}
			}
			

	        /* Init service */
			String serviceName = config.getAttribute("com.dralelor.studio.debug.SERVICE_NAME", "");
			// Any stored value other than reloadPipelets, including an empty or missing one,
			// selects Reload Pipelines.
			services.selectItem(serviceName.equals("reloadPipelets") ? 1 : 0);
		}
		catch (CoreException e) { }
		
		// Loading may have marked the tab dirty through the field listener, so the flag is cleared
		// to show a freshly loaded configuration as unchanged.
		setDirty(false);
		isInitializing = false;
	}
	
    
    public Image getImage() {
        return DebugUIImages.get("remote_dralelor_service.gif");
    }
    
    
    public String getName() {
        return "Service";
    }

	
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		List cartridges = cartridgesTableViewer.getCheckedElements();

		// Commas go only between names; for example, checked cartridges A and B produce A,B.
		String cartridgeList = "";
		Iterator cartridgeIterator = cartridges.iterator();
		while (cartridgeIterator.hasNext()) {
			Cartridge c = (Cartridge)cartridgeIterator.next();
			cartridgeList += c.getIdentifyingName();
			if (cartridgeIterator.hasNext()) {
				cartridgeList += ",";
			}
		}
				
		if (!cartridgeList.equals("")) {
			config.setAttribute("com.dralelor.studio.debug.CARTRIDGE_LIST", cartridgeList);
		}
		else {
			// With nothing checked, the attribute is set to null rather than to an empty string.
			config.setAttribute("com.dralelor.studio.debug.CARTRIDGE_LIST", (String)null);			
		}
		
		// Index 0 saves reloadPipelines and any other index saves reloadPipelets.
		config.setAttribute("com.dralelor.studio.debug.SERVICE_NAME", services.getSelectionIndex() == 0 ? "reloadPipelines" : "reloadPipelets");
	}

	
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		
	}


	protected void updateLaunchConfigurationDialog() {
		super.updateLaunchConfigurationDialog();
	}
	
	
	
    public boolean isValid(ILaunchConfiguration config) {
    	// Ignores the passed configuration and checks the live list, so having no cartridge
    	// checked blocks the launch.
    	return !cartridgesTableViewer.getCheckedElements().isEmpty();
    }

}
