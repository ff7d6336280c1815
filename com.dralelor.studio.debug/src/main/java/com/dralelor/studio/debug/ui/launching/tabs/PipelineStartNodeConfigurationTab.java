/*
 * Tab for choosing a pipeline start node, stored in the configuration under the pipelineRef
 * attribute. The Select button searches for pipelines with at least one public start node. The
 * search is limited to the context element's cartridge and its required cartridges when a context
 * exists. A browse dialog then offers the public start nodes, and the chosen node's reference goes
 * into the text field. Text changes mark the tab dirty and refresh the dialog. performApply saves
 * the trimmed text and doInitializeFrom restores it.
 */
package com.dralelor.studio.debug.ui.launching.tabs;

import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.IStringButtonAdapter;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.StringButtonDialogField;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.common.search.ISearchCollector;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.ui.DebugUIImages;
import com.dralelor.studio.view.dialog.PipelineStartNodeBrowseDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class PipelineStartNodeConfigurationTab extends AbstractMultiSiteLaunchConfigurationTab {

	/**
	 * Created in createControl, so doInitializeFrom and performApply rely on createControl having
	 * run first.
	 */
	StringButtonDialogField startNodeField;
	
	
	protected void doInitializeFrom(ILaunchConfiguration config) {
		try {
			// An empty or absent value leaves the field's current text as it is instead of
			// clearing it.
			String pipelineRef = config.getAttribute("pipelineRef", "");
			if (pipelineRef.length() > 0) {
				startNodeField.setText(pipelineRef);
			}
		}
		catch (CoreException e) {
			DebugCore.getLogger().log(e);
        }				
	}
	
    
	public void createControl(final Composite parent) {
		Composite rootControl = new Composite(parent, SWT.NULL);
		setControl(rootControl);
		
		startNodeField = new StringButtonDialogField(new IStringButtonAdapter() {
			public void changeControlPressed(final DialogField field) {
				// Filled by the search collector below and passed to the browse dialog; each
				// matching pipeline is added once, at its first public start node.
				final List pipelines = new ArrayList();
				Object selectedPipeline = null;
				BeehiveElementSearchContext searchContext;

				// limit to search context if available
				BeehiveElement context = getContext();
				// With no context element the search covers every cartridge.
				if (context != null) {
					searchContext = BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(context.getCartridge());
				}
				else {
					searchContext = BeehiveElementSearchEngine.createAllCartridgesSearchContext();						
				}

				// The search reports progress through this dialog, and the finally block resets
				// the runnable context so it is not left pointing at this dialog.
				BeehiveOperationManager.getInstance().setRunnableContext(new ProgressMonitorDialog(parent.getShell()));
				try {
					BeehiveElementSearchCriteria searchCriteria = BeehiveElementSearchEngine.createSearchCriteria();
					searchCriteria.setSearchedForClass(CartridgePipeline.class);
					searchCriteria.setConsiderContextAsParent(false);

					BeehiveElementSearchEngine.getInstance().search(searchContext, searchCriteria, new ISearchCollector() {
						public void start() { }
						public boolean match(Object object) {
							CartridgePipeline currentPipeline = (CartridgePipeline)object;
							// A pipeline is kept only if it has a public start node. For example,
							// with nodes private then public, the pipeline is added and match
							// returns true at the second node.
							BeehiveElement nodes[] = currentPipeline.getTypedNodes(CartridgePipelineStartNode.class);
							for (int i = 0; i < nodes.length; i ++) {
								if (((CartridgePipelineStartNode)nodes[i]).isPublic()) {
									pipelines.add(currentPipeline);						
									return true;
								}
							}
							return false;
						}
						public void done() { }
					}, BeehiveOperationManager.STATUS_CANCELABLE);
				}
				finally {
					BeehiveOperationManager.getInstance().setRunnableContext(null);
				}
								

				try {
					// Within the dialog the viewer filter offers only start nodes whose isPublic
					// is true.
					PipelineStartNodeBrowseDialog dialog = new PipelineStartNodeBrowseDialog(parent.getShell(), pipelines, new ViewerFilter() {
						public boolean select(Viewer arg0, Object arg1, Object arg2) {
							return ((CartridgePipelineStartNode)arg2).isPublic();
						}
					});
					if (dialog.open() == IDialogConstants.OK_ID) { 
						selectedPipeline = dialog.getFirstResult();
						// The node is stored as its pipeline reference string, the same form that
						// performApply writes and doInitializeFrom reads back.
						startNodeField.setText(((CartridgePipelineStartNode)selectedPipeline).toPipelineRef());
					}
				} catch (Exception e) {
					// A failure while browsing is only logged and is not shown to the user.
					DebugCore.getLogger().log(e);
				}					
				
			}
		}, false);
		startNodeField.setLabelText("Pipeline Start Node:");
		startNodeField.setButtonLabel("Select...");
		startNodeField.setText("");
		startNodeField.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				setDirty(true);
				updateLaunchConfigurationDialog();
			}
		});
		
		LayoutUtil.doDefaultLayout(rootControl, new DialogField[] { startNodeField }, true);
		LayoutUtil.setHorizontalGrabbing(startNodeField.getTextControl(rootControl));
		
		// Cleared after setup so that building the controls does not leave the tab marked as
		// changed.
		setDirty(false);
		updateLaunchConfigurationDialog();
	}

	
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
	}

	
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Surrounding whitespace is trimmed. An empty field stores an empty string, which
		// doInitializeFrom then ignores.
		config.setAttribute("pipelineRef", startNodeField.getText().trim());
	}

	
	public String getName() {
		return "Pipeline Start Node";
	}
	
	
    public Image getImage() {
        return DebugUIImages.get("pipeline.gif");
    }

}
