package com.dralelor.studio.view;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.BeehiveOptionsListener;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveElementSorter;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.view.action.BeehiveViewCCPDActionGroup;
import com.dralelor.studio.view.filter.CurrentCartridgeFilter;
import com.dralelor.studio.view.filter.HideInvisibleElementsFilter;
import com.dralelor.studio.view.filter.HideOverridenElementsFilter;
import com.dralelor.studio.view.filter.PipelineJoinNodeFilter;
import com.dralelor.studio.view.filter.PipelineTransitionNodeFilter;
import com.dralelor.studio.view.filter.SubPipelineFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkingSetFilterActionGroup;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * This view displays Cartridge Elements and allows manipulating them
 *
 */

public class CartridgeView extends BeehiveTreeView
	implements ISelectionChangedListener, ISetSelectionTarget, IHelpAssigned
{
	/**
	 * Constant defining the ID of the Cartridge View
	 */
	public static final String CARTRIDGE_VIEW_ID = "com.dralelor.studio.ui.views.cartridgeView";
	public static final String HELP_ID = "com.dralelor.studio.core.cartridgeExplorer";
	
	protected SashForm composite;
	/**
	 * This caches the instance returned by findCartridgeView.
	 */
	private static CartridgeView cartridgeView;
	
	/**
	 * Listens to changes of the options "com.dralelor.studio.options.cartridgeExplorer.expand.pipelets" 
	 * and "com.dralelor.studio.options.cartridgeExplorer.expand.pipelines" in order to update 
	 * the content provider in case of change
	 */
	private final BeehiveOptionsListener optionsListener = new BeehiveOptionsListener() {
		protected void optionChanged(String key, Object oldValue, Object newValue){
			// Changing either expand option replaces the whole content provider, so that the
			// option takes effect.
			if("com.dralelor.studio.options.cartridgeExplorer.expand.pipelets".equals(key) || "com.dralelor.studio.options.cartridgeExplorer.expand.pipelines".equals(key))
				setContentProvider(getTreeViewer());
		}
	};
	
	/**
	 * @return the current instance of this view
	 */
	public static CartridgeView findCartridgeView(){
		
		// The view is looked up only while nothing is cached. Once it has been found, later calls
		// return the same instance until that view is disposed.
		if(null == cartridgeView){
		  cartridgeView = (CartridgeView)((Workbench)PlatformUI.getWorkbench()).getActiveWorkbenchWindow().getActivePage().findView(CARTRIDGE_VIEW_ID);
		}// if view is not open, will return null
		 return cartridgeView;
	}
	
	protected void initViewer() {
		TreeViewer viewer = getTreeViewer();
		// The providers and sorter are set before setInput, so the input is first read through
		// them. super.initViewer then configures cell editing on the prepared viewer.
		setContentProvider(viewer);
		viewer.setSorter(new BeehiveElementSorter());
		viewer.setLabelProvider(new BeehiveLabelProvider());
		viewer.setInput(BeehiveServer.getInstance());
		viewer.addSelectionChangedListener(this);
		
		super.initViewer();
		
		// This listener is removed again in dispose().
		BeehiveOptions.addOptionsListener(optionsListener);
	}

	/**
	 * Overridden to store no state for this view
	 */
	public void saveState(IMemento memento) {
		
	}
	
	/**
	 * Sets a content provider that does not expand pipelets or pipelines
	 * unless the corresponding options are enabled.
	 *
	 * @param viewer
	 */
	void setContentProvider(TreeViewer viewer)
	{
		// A null viewer is ignored.
		if(viewer != null){
			// check options
			ArrayList<Class<?>> expandTypes = new ArrayList<Class<?>>(2);
			// Each disabled option adds its type to the list passed to the content provider. When
			// both are enabled, null is passed instead of an empty array.
			if (!BeehiveOptions.getBoolean("com.dralelor.studio.options.cartridgeExplorer.expand.pipelets"))
				expandTypes.add(CartridgePipelet.class);
			if (!BeehiveOptions.getBoolean("com.dralelor.studio.options.cartridgeExplorer.expand.pipelines")) {
				expandTypes.add(CartridgePipeline.class);
			}

			// set content provider
			viewer.setContentProvider(
					new BeehiveContentProvider(
							3,
							expandTypes.isEmpty() ? null : expandTypes.toArray(new Class<?>[expandTypes.size()])
							)
					);
		}
	}
	
	
	protected void createActionGroups(List actionGroups) {
			// The base groups come first, so the navigation group replacement happens before the
			// groups below are appended.
			super.createActionGroups(actionGroups);
			actionGroups.add(new BeehiveViewCCPDActionGroup(this));
			// Creating the updater adds its filter to the viewer, so the viewer must already exist
			// when action groups are created.
			BeehiveViewWorkingSetUpdater workingSetFilterUpdater= new BeehiveViewWorkingSetUpdater(this);
			WorkingSetFilterActionGroup actionGroup = new WorkingSetFilterActionGroup(getSite().getShell(), workingSetFilterUpdater);
			// This restores the working set stored in the dialog settings from the last session,
			// if it still exists.
			IWorkingSet workingSet= workingSetFilterUpdater.getInitialWorkingSet();
			if (workingSet != null)
				actionGroup.setWorkingSet(workingSet);
			actionGroups.add(actionGroup);
		}
	
	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(
	 *        org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {}
	
	protected List getViewerFilters() {
		List filters = new ArrayList();
		// Separators mark the groups, so each filter must follow the separator of its group.
		filters.add(new Separator("Cartridge Filters"));
		filters.add(new CurrentCartridgeFilter());
		filters.add(new Separator("Pipeline Filters"));
		filters.add(new SubPipelineFilter());
		filters.add(new PipelineTransitionNodeFilter());
		filters.add(new PipelineJoinNodeFilter());
		filters.add(new Separator("Visibility Filters"));
		filters.add(new HideOverridenElementsFilter());
		filters.add(new HideInvisibleElementsFilter());
		
		return filters;
	}
	
	/**
	 * The goal is to enable that other views active that listening to the
	 * cartridge explorer can send request for a proper navigation.
	 */
	public void selectReveal(ISelection selection) {
		BeehiveElement beehiveElement = null;
		
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			// Only a selection of exactly one adaptable element is revealed. Anything else is
			// ignored.
			if(
				!structuredSelection.isEmpty() &&
				structuredSelection.size() == 1 &&
	   			structuredSelection.getFirstElement() instanceof IAdaptable
		    ) {
				// Elements that do not adapt to BeehiveElement are not revealed.
				beehiveElement = ((IAdaptable)structuredSelection.getFirstElement()).getAdapter(BeehiveElement.class);
				if(beehiveElement != null) {
					selectBeehiveElement(beehiveElement);
				}
			}
		}
	}
	
	public boolean supportsDescriptionArea(){
		return true;
	}
	
	public boolean supportsResourcesArea(){
		return true;
	}
	
	/**
	 * Unique Identifier for this View.
	 */
	protected String getViewID(){
		return CARTRIDGE_VIEW_ID;
	}
	
	public String getHelpID(){
		return HELP_ID;
	}
	
	public void dispose() {
		// remove listener on Beehive options
		BeehiveOptions.removeOptionsListener(optionsListener);
		if (cartridgeView == this)
			cartridgeView = null;
		
		super.dispose();
	}
}
