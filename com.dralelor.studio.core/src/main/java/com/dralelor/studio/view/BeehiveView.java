package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveEditorInput;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.ui.viewsupport.BeehiveElementComparer;
import com.dralelor.studio.ui.viewsupport.IBeehiveWorkbenchPart;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.action.BeehiveElementSearchActionGroup;
import com.dralelor.studio.view.action.BeehiveElementTransfer;
import com.dralelor.studio.view.action.BeehiveViewDefaultActionGroup;
import com.dralelor.studio.view.action.BeehiveViewNavigationActionGroup;
import com.dralelor.studio.view.action.IActionOwner;
import com.dralelor.studio.view.dnd.BeehiveViewDragAdapter;
import com.dralelor.studio.view.dnd.BeehiveViewDropAdapter;
import com.dralelor.studio.view.filter.BeehiveViewFilter;
import com.dralelor.studio.view.part.ShowDescriptionPart;
import com.dralelor.studio.view.propertysheet.DescribablePropertySheetPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.ui.actions.NavigateActionGroup;
import org.eclipse.jdt.ui.actions.ProjectActionGroup;
import org.eclipse.jdt.ui.actions.RefactorActionGroup;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * Abstract base class for Beehive views specifying the "how" for the definition
 * of a view part.
 */
public abstract class BeehiveView extends ViewPart implements IBeehiveWorkbenchPart {


	private static final String SETTING_RESOURCE_PART_WEIGHTS= "resourcePartWeights";	//$NON-NLS-1$
	private static final String SETTING_DESCRIPTION_PART_WEIGHTS= "descriptionPartWeights";	//$NON-NLS-1$
	private static final String SETTING_SHOW_DESCRIPTION= "showDescription";								//$NON-NLS-1$
	private static final String SETTING_SHOW_RESOURCE_PART= "showResourcePart";							//$NON-NLS-1$

	public static final String MEMENTO_SELECTION_TYPE= "selected";
	private StructuredViewer viewer= null;
	// the last state for the workbench part
	IMemento memento= null;

	ShowDescriptionPart descriptionTextField= null;

	SashForm viewerDescriptionSashForm= null;
	SashForm viewerResourcePartSashForm= null;

	protected ResourcesTableViewer resourcesTableViewer;
	private ISelectionProvider selectionProvider;

	private ISelectionListener selectionListener= null;
	private ISelectionListener postSelectionListener= null;
	private List viewerFilters= null;
	private List filterActions= new ArrayList();

	private ActionGroup[] actionGroups= null;

	boolean isLinkingEnabled;

	/**
	 * The last editor part that was activated
	 */
	protected IEditorPart lastActivatedEditorPart= null;

	private Job updateDescriptionAreaJob= null;

	/**
	 * The activation state listener is responsible for activating the menu contribution when its
	 * workbench part is active and deactivating when its part is hidden.
	 */
	private IPartListener2 activationStateListener= new ViewPartActivationStateListener(this) {
		@Override
		protected void activated()
		{
			viewPartActivated();
		}

		@Override
		protected void deactivated()
		{
			viewPartDeActivated();
		}
	};

	/**
	 * The editor part activation listener.
	 */
	private IPartListener2 editPartActivationListener= new SavePartListener() {
		@Override
		protected void handlePartActivated(IWorkbenchPart part)
		{
			if (part instanceof IEditorPart)
			{
				// The editor is recorded even when linking is off, so enabling linking later can
				// sync to it.
				lastActivatedEditorPart= (IEditorPart)part;
				editorActivated((IEditorPart)part);
			}
		}

		@Override
		protected void handlePartClosed(IWorkbenchPart part)
		{
			if (lastActivatedEditorPart == part)
			{
				// Clears the reference when that editor closes, so setLinkingEnabled never replays
				// a closed editor.
				lastActivatedEditorPart= null;
			}
		}
	};

	private IDialogSettings dialogSettings= null;

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent)
	{
		viewerDescriptionSashForm= new SashForm(parent, SWT.VERTICAL);

		createViewerArea(viewerDescriptionSashForm);

		createDescriptionArea(viewerDescriptionSashForm);

		// These default weights are overwritten when the description area is shown and stored
		// weights exist.
		viewerDescriptionSashForm.setWeights(new int[] { 80, 20 });

		// Must follow creation of both the viewer area and the description area, because the
		// selection provider collects their viewers.
		prepareSelectionProvider();

		// Attaches listeners and drag and drop to the viewer, so the viewer must already exist.
		initViewer();

		IDialogSettings dialogSettings= getDialogSettings();

		// A missing settings section or an absent key yields false, so both areas start hidden on
		// first use.
		boolean showDescription= (dialogSettings != null && dialogSettings.getBoolean(SETTING_SHOW_DESCRIPTION));

		boolean showResourcePart= (dialogSettings != null && dialogSettings.getBoolean(SETTING_SHOW_RESOURCE_PART));

		showDescriptionArea(showDescription);
		showResourcePart(showResourcePart);

		createActions();

		// A subclass may return null from createStatusBarUpdater to have no status line updates.
		StatusBarUpdater statusBarUpdater= createStatusBarUpdater(getViewSite().getActionBars()
				.getStatusLineManager());
		if (statusBarUpdater != null)
		{
			getViewer().addSelectionChangedListener(statusBarUpdater);
		}
	}

	/**
	 * Determines if the View supports a resources area
	 * @return <code>true</code> if it supports it, <code>false</code> if not.
	 */
	public boolean supportsResourcesArea()
	{
		return false;
	}

	/**
	 * Determines if the View supports a description area
	 * @return <code>true</code> if it supports it, <code>false</code> if not.
	 */
	public boolean supportsDescriptionArea()
	{
		return false;
	}

	/**
	 * Determines if the View supports a link with editor
	 * @return <code>true</code> if it supports it, <code>false</code> if not.
	 */
	public boolean supportsLinkWithEditor()
	{
		return true;
	}

	public void showDescriptionArea(boolean show)
	{
		if (viewerDescriptionSashForm != null && !viewerDescriptionSashForm.isDisposed()
				&& descriptionTextField != null && !descriptionTextField.getDescriptionTextField().isDisposed())
		{
			IDialogSettings settings= getDialogSettings();
			if (!show)
			{
				// Hiding maximizes child 0, the viewer area created first in createPartControl,
				// and does nothing if a control is already maximized.
				if (viewerDescriptionSashForm.getMaximizedControl() == null)
				{
					viewerDescriptionSashForm.setMaximizedControl(viewerDescriptionSashForm.getChildren()[0]);
				}
			}
			else
			{
				// The form must be un-maximized before the stored weights can take effect.
				viewerDescriptionSashForm.setMaximizedControl(null);
				restoreSashFormWeights(settings, SETTING_DESCRIPTION_PART_WEIGHTS, viewerDescriptionSashForm);
			}
			// Refreshes from the current selection. updateDescriptionArea does nothing while the
			// area is hidden.
			updateDescriptionArea(SelectionUtils.getBeehiveElementFromSelection(getViewer().getSelection()));
			if (settings != null)
			{
				settings.put(SETTING_SHOW_DESCRIPTION, show);
				// While hidden the form is maximized, so saveSashFormWeights keeps the last
				// visible split instead of overwriting it.
				saveSashFormWeights(settings, SETTING_DESCRIPTION_PART_WEIGHTS, viewerDescriptionSashForm);
			}
		}
	}

	public boolean isDescriptionAreaShown()
	{
		// Assumes the sash form exists whenever descriptionTextField does; both are created in
		// createPartControl.
		if (descriptionTextField != null && viewerDescriptionSashForm.getMaximizedControl() == null)
		{

			return true;
		}

		return false;
	}

	public void updateDescriptionArea(final Object bElement)
	{
		if (descriptionTextField != null && viewerDescriptionSashForm.getMaximizedControl() == null){
			
			// Cancelling the pending job and scheduling the next one 100 ms later means rapid
			// selection changes usually end with only the last element being shown. A job that has
			// already started still runs to completion.
			if (updateDescriptionAreaJob != null){
				updateDescriptionAreaJob.cancel();
			}
			
			updateDescriptionAreaJob = new Job("descriptionAreaUpdateJob") {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
			
					descriptionTextField.updateDescriptionArea(bElement);
					return Status.OK_STATUS;
				}
			};
			updateDescriptionAreaJob.schedule(100);
		}

	}

	public ShowDescriptionPart getDescriptionControl()
	{
		return descriptionTextField;
	}

	public void showResourcePart(boolean show)
	{
		if (viewerResourcePartSashForm != null && !viewerResourcePartSashForm.isDisposed()
				&& resourcesTableViewer != null && resourcesTableViewer.getResourceTable() != null
				&& !resourcesTableViewer.getResourceTable().getControl().isDisposed())
		{
			IDialogSettings settings= getDialogSettings();
			if (!show)
			{
				if (viewerResourcePartSashForm.getMaximizedControl() == null)
				{
					viewerResourcePartSashForm.setMaximizedControl(viewerResourcePartSashForm.getChildren()[0]);
				}
			}
			else
			{
				viewerResourcePartSashForm.setMaximizedControl(null);
				restoreSashFormWeights(settings, SETTING_RESOURCE_PART_WEIGHTS, viewerResourcePartSashForm);
			}
			if (settings != null)
			{
				settings.put(SETTING_SHOW_RESOURCE_PART, show);
				saveSashFormWeights(settings, SETTING_RESOURCE_PART_WEIGHTS, viewerResourcePartSashForm);
			}
		}
	}

	/**
	 * Restores the sash weights for the given sash form from dialog settings
	 *
	 * @param settings
	 *            dialog settings
	 * @param key
	 *            key for the sash form weights to save
	 * @param form
	 *            sash form instance for which to restore the weights
	 */
	private static void restoreSashFormWeights(IDialogSettings settings, String key, SashForm form)
	{
		if (settings == null || key == null || form == null)
		{
			return;
		}
		// The stored format is semicolon-separated integers, e.g. "80;20" becomes {80, 20}.
		String bits= settings.get(key);
		if (bits == null)
		{
			return;
		}
		try
		{
			StringTokenizer tok= new StringTokenizer(bits, ";"); //$NON-NLS-1$
			int[] weights= new int[tok.countTokens()];
			for (int i= 0; i < weights.length; i++)
			{
				weights[i]= Integer.parseInt(tok.nextToken());
			}
			form.setWeights(weights);
		}
		catch (NumberFormatException e)
		{
		}
	}

	/**
	 * Saves the sash weights for the given sash form
	 *
	 * @param settings
	 *            dialog settings
	 * @param key
	 *            key for the sash form weights to save
	 * @param form
	 *            sash form instance to save
	 */
	private static void saveSashFormWeights(IDialogSettings settings, String key, SashForm form)
	{
		if (settings == null || key == null || form == null)
		{
			return;
		}
		// don't save if control is maximized
		if (form.getMaximizedControl() != null)
		{
			return;
		}
		// For example, weights {70, 30} are stored as "70;30".
		int[] weights= form.getWeights();
		StringBuffer bits= new StringBuffer();
		for (int i= 0; i < weights.length; i++)
		{
			if (i > 0)
			{
				bits.append(';');
			}
			bits.append(weights[i]);
		}
		settings.put(key, bits.toString());
	}

	public boolean isResourcePartShown()
	{
		// Returns false when the view has no resource sash form, i.e. the resources area is
		// unsupported.
		if (viewerResourcePartSashForm != null && viewerResourcePartSashForm.getMaximizedControl() == null)
		{

			return true;
		}

		return false;
	}

	/**
	 * Set up a viewer area (plus an area for config resources if configured for this viewer).
	 */
	protected void createViewerArea(Composite parent)
	{
		//create resource part if needed
		if (supportsResourcesArea())
		{
			// The main viewer is created first so it is child 0, the control maximized when the
			// resource part is hidden.
			viewerResourcePartSashForm= new SashForm(parent, SWT.VERTICAL);
			viewerResourcePartSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

			viewer= createViewer(viewerResourcePartSashForm);
			resourcesTableViewer= new ResourcesTableViewer(viewerResourcePartSashForm, this, viewer);
		}
		else
		{
			viewer= createViewer(parent);
		}
		// Every viewer compares elements through BeehiveElementComparer, which affects selection,
		// reveal and refresh matching.
		viewer.setComparer(new BeehiveElementComparer());
	}

	/**
	 * Creates the selection provider for the view description. If view supports description area
	 * and/or resource part
	 */
	protected void prepareSelectionProvider()
	{
		// selection provider that is available for the context menu
		if (getSite() != null)
		{
			// With extra areas, the site's selection provider is built from the main viewer first,
			// then the resource table and the description text viewer when present.
			if (supportsDescriptionArea() || supportsResourcesArea())
			{
				List viewers= new ArrayList();
				viewers.add(viewer);
				if (supportsResourcesArea() && resourcesTableViewer != null)
				{
					viewers.add(resourcesTableViewer.getResourceTable());
				}
				if (supportsDescriptionArea() && descriptionTextField != null)
				{
					viewers.add(descriptionTextField.getTextViewer());
				}
				selectionProvider=
						new SelectionProviderMediator((Viewer[])viewers.toArray(new Viewer[viewers.size()]));
			}
			else
			{
				// Without extra areas the main viewer is the site's selection provider directly.
				selectionProvider= viewer;
			}
			getSite().setSelectionProvider(selectionProvider);
		}
	}

	/**
	 * Set up description area for this view
	 *
	 * @param parent
	 */
	protected void createDescriptionArea(Composite parent)
	{
		descriptionTextField= new ShowDescriptionPart(parent);
	}

	/**
	 * Create the context menu actions and context menu for this view
	 */
	protected void createActions()
	{
		List actionGroupList= new ArrayList();
		createActionGroups(actionGroupList);
		if (!actionGroupList.isEmpty())
		{
			// actionGroups stays null when no groups are created; getAction, fillActionBars and
			// fillContextMenu then return early.
			actionGroups = (ActionGroup[]) actionGroupList.toArray(new ActionGroup[0]);
			fillActionBars();
		}

		createMenus();

		if (resourcesTableViewer != null){
			// The resource table gets its own context menu, with the table viewer as its selection
			// source.
			createContextMenu(resourcesTableViewer.resourcesTable);
		}
	}

	/**
	 * Needs to be called from implementors to initialize the viewer completely.
	 */
	protected void initViewer()
	{
		IDialogSettings settings= getDialogSettings();
		if (settings != null)
		{
			// An absent "linking" key reads as false, so linking starts off.
			isLinkingEnabled= settings.getBoolean("linking");
		}

		initDragAndDrop();

		if (getSite() != null)
		{
			selectionListener= new BeehiveViewSelectionListener();
			// Both selection listeners and the part listeners are removed again in dispose.
			getSite().getPage().addSelectionListener(selectionListener);
			postSelectionListener= new BeehiveViewPostSelectionListener();
			getSite().getPage().addPostSelectionListener(postSelectionListener);
		}
		viewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				handleDoubleClick(event);
			}
		});
		viewer.addOpenListener(new IOpenListener()
		{

			public void open(OpenEvent event)
			{
				handleOpen(event);
			}
		});

		if (getSite() != null)
		{
			getSite().getPage().addPartListener(editPartActivationListener);
			getSite().getPage().addPartListener(activationStateListener);
		}

		// setup help - we use the viewer's help
		if (this instanceof IHelpAssigned)
		{
			String helpID= ((IHelpAssigned)this).getHelpID();
			if (helpID != null)
			{
				PlatformUI.getWorkbench().getHelpSystem().setHelp(getViewer().getControl(), helpID);
			}
		}

		// restore the state
		if (memento != null)
		{
			// State restore runs later in the UI thread, once part creation has finished.
			// belongsTo(this) ties the job to the family passed to showBusyForFamily, so the view
			// shows busy until it runs.
			Job job= new UIJob("Restore State of View " + getTitle()) //$NON-NLS-1$
			{
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					restoreState(memento);
					return Status.OK_STATUS;
				}

				@Override
				public boolean belongsTo(Object family)
				{
					if (BeehiveView.this == family)
					{
						return true;
					}
					return false;
				}
			};

			showBusyForViewFamily();
			job.schedule();
		}

		hideCreationModeElements();
	}

	/**
	 * Creates all action groups of this viewer
	 */
	protected void createActionGroups(List actionGroupList)
	{
		actionGroupList.add(new BeehiveViewDefaultActionGroup(getSite()));
		actionGroupList.add(new BeehiveViewNavigationActionGroup(this));
		actionGroupList.add(new BeehiveElementSearchActionGroup(getSite()));

		// setup actions for java element
		actionGroupList.add(new NavigateActionGroup(this));
		actionGroupList.add(new ProjectActionGroup(this));
		actionGroupList.add(new RefactorActionGroup(this));
	}

	/**
	 * Return the action with the given id. If there is no action with this id this method returns
	 * <code>null</code>
	 *
	 * @param actionID
	 * @return
	 */
	protected IAction getAction(String actionID)
	{
		// Returns null for a null id or when no action groups exist. The first match in group
		// order wins.
		if (actionID == null || actionGroups == null)
		{
			return null;
		}

		for (int actionGroup= 0; actionGroup < actionGroups.length; actionGroup++)
		{
			if (actionGroups[actionGroup] instanceof IActionOwner)
			{
				IAction[] groupActions= ((IActionOwner)actionGroups[actionGroup]).getActions();
				if (groupActions != null)
				{
					for (int action= 0; action < groupActions.length; action++)
					{
						// Actions without an id are never matched.
						if (groupActions[action].getId() != null && actionID.equals(groupActions[action].getId()))
						{
							return groupActions[action];
						}
					}
				}
			}
		}
		return null;
	}

	protected void fillActionBars()
	{
		if (actionGroups == null || getViewSite() == null)
		{
			return;
		}
		IActionBars actionBars = getViewSite().getActionBars();

		for (int i = 0; i < actionGroups.length; i++)
		{
			actionGroups[i].fillActionBars(actionBars);
		}
	}

	/**
	 * Returns the Viewer of this view.
	 *
	 * @return
	 */
	public StructuredViewer getViewer()
	{

		return viewer;
	}

	public abstract StructuredViewer createViewer(Composite parent);

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose()
	{
		super.dispose();

		if (this.getViewer() != null)
		{
			if (this.getViewer().getLabelProvider() != null)
			{
				this.getViewer().getLabelProvider().dispose();
			}
			if (this.getViewer().getContentProvider() != null)
			{
				getViewer().getContentProvider().dispose();
			}
		}

		if (getSite() != null)
		{
			getSite().getPage().removeSelectionListener(selectionListener);
			getSite().getPage().removePostSelectionListener(postSelectionListener);
			getSite().getPage().removePartListener(editPartActivationListener);
			getSite().getPage().removePartListener(activationStateListener);
		}

		if (actionGroups != null)
		{
			for (int i= 0; i < actionGroups.length; i++)
			{
				actionGroups[i].dispose();
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus()
	{
		viewer.getControl().setFocus();
	}

	protected void createMenus()
	{
		IViewSite site= getViewSite();

		if (site == null)
		{
			return;
		}

		IMenuManager menu= site.getActionBars().getMenuManager();

		// This local list may mix Separator entries with BeehiveViewFilter instances. The field
		// filled below keeps only the filters, so its indices line up with filterActions.
		List viewerFilters= getViewerFilters();

		if (viewerFilters != null && !viewerFilters.isEmpty())
		{
			IMenuManager filterMenu= new MenuManager("Filters");
			menu.add(filterMenu);
			this.viewerFilters= new ArrayList();
			IDialogSettings filtersSettings= null;
			IDialogSettings settings= getDialogSettings();
			if (settings != null)
			{
				// Filter states are keyed by label, so two filters with the same label share one
				// stored flag.
				filtersSettings= settings.getSection("filters");
			}

			for (int i= 0; i < viewerFilters.size(); i++)
			{
				if (viewerFilters.get(i) instanceof Separator)
				{
					filterMenu.add((Separator)viewerFilters.get(i));
				}
				else
				{
					this.viewerFilters.add(viewerFilters.get(i));
					Action filterAction= new Action(((BeehiveViewFilter)viewerFilters.get(i)).getLabel())
					{
						@Override
						public void run()
						{
							updateFilters();
						}
					};
					filterActions.add(filterAction);
					filterMenu.add(filterAction);
					//if settings are stored then use them
					if (filtersSettings != null)
					{
						// A stored state takes precedence over isAppliedAsDefault. A filter with
						// no saved key reads as false, so a filter added after settings were first
						// saved starts unchecked.
						filterAction.setChecked(filtersSettings
								.getBoolean(((BeehiveViewFilter)viewerFilters.get(i)).getLabel()));
					}
					else
					{
						filterAction.setChecked(((BeehiveViewFilter)viewerFilters.get(i)).isAppliedAsDefault());
					}
				}
			}

			// Applies the initial checked states to the viewer and writes them back to the
			// settings.
			updateFilters();
		}

		createContextMenu(getViewer());
	}

	private void createContextMenu(final Viewer viewer)
	{
		MenuManager manager= new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds all groups every
		// time.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				BeehiveView.this.fillContextMenu(manager, viewer);
			}
		});

		Menu menu = manager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering the menu lets contributions target the group ids added in fillContextMenu.
		getSite().registerContextMenu(manager, viewer);
	}

	/**
	 * Returns true if the menu action entries that allow the creation of objects should be hidden
	 * from the context menu
	 *
	 * @return
	 */
	protected boolean hideCreationModeElements()
	{
		//default is true, override to change behavior
		return true;
	}

	protected List getViewerFilters()
	{
		return null;
	}

	protected void updateFilters()
	{
		// filterActions and the viewerFilters field are parallel lists built together in
		// createMenus, so index i names the same filter in both. Each pass writes every filter's
		// checked state to the "filters" settings section, not only the one that was toggled.
		for (int i= 0; i < filterActions.size(); i++)
		{
			List viewerFiltersList= Arrays.asList(viewer.getFilters());
			IDialogSettings settings= getDialogSettings();
			if (settings != null)
			{
				IDialogSettings filterSettings= settings.getSection("filters");
				if (filterSettings == null)
				{
					filterSettings= settings.addNewSection("filters");
				}
				filterSettings.put(((BeehiveViewFilter)viewerFilters.get(i)).getLabel(),
						((Action)filterActions.get(i)).isChecked());
			}
			if (((Action)filterActions.get(i)).isChecked())
			{
				if (!viewerFiltersList.contains(viewerFilters.get(i)))
				{
					viewer.addFilter((ViewerFilter)viewerFilters.get(i));
				}
			}
			else
			{
				if (viewerFiltersList.contains(viewerFilters.get(i)))
				{
					viewer.removeFilter((ViewerFilter)viewerFilters.get(i));
				}
			}
		}
	}

	/*
	 * (non Javadoc) Allows subclasses to perform a special processing for the "DoubleClick" event
	 * in the composite viewer
	 */
	protected void handleDoubleClick(DoubleClickEvent event)
	{
		return;
	}

	/*
	 * (non Javadoc) Allows subclasses to perform a special processing for the "open" event 
	 * in the composite viewer
	 */
	protected void handleOpen(OpenEvent event)
	{
		final IStructuredSelection selection= (IStructuredSelection)event.getSelection();

		if (getViewSite() != null)
		{
			// Opening the editor is deferred until the open event has been handled.
			this.getViewer().getControl().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					SelectionUtils.openEditorForSelection(getViewSite().getPage(), selection);
				}
			});
		}
	}

	/*
	 * (non Javadoc) Allows subclasses to perform a special processing for the "handleGlobalSelection" event
	 * in the composite viewer
	 */
	protected void handleGlobalSelection(IStructuredSelection selection)
	{
		//implement if needed
	}

	/*
	 * (non Javadoc) Allows subclasses to perform a special processing for selection events 
	 * in the composite viewer
	 */
	protected void handleSelection(IStructuredSelection selection)
	{
		//implement if needed
	}

	/**
	 * Handle the activation of the editor part
	 */
	protected void editorActivated(IEditorPart part)
	{
		// With linking off, editor activation never changes this view's selection.
		if (!isLinkingEnabled())
		{
			return;
		}

		IEditorInput editorInput= part.getEditorInput();
		BeehiveElement elementToSelect= null;
		if (editorInput instanceof IFileEditorInput)
		{
			IFile inputAsFile= ((IFileEditorInput)editorInput).getFile();

			// maybe the resource is already the selected item in this view
			elementToSelect= inputAsFile.getAdapter(BeehiveElement.class);
			if (elementToSelect != null)
			{
				IStructuredSelection sel= (IStructuredSelection)getViewer().getSelection();
				if (!sel.isEmpty())
				{
					Iterator iter= sel.iterator();
					while (iter.hasNext())
					{
						Object selItem= iter.next();

						// check in selection
						if (selItem instanceof IAdaptable)
						{
							IResource selAsResource= ((IAdaptable)selItem)
									.getAdapter(IResource.class);
							if (selItem != null && inputAsFile.equals(selAsResource))
							{
								getViewer().reveal(selItem);
								return;
							}
						}
					}
				}
			}
		}
		else if (editorInput instanceof BeehiveEditorInput)
		{
			elementToSelect= ((BeehiveEditorInput)editorInput).getElement();
			if(elementToSelect != null)
			{
				IStructuredSelection sel= (IStructuredSelection)getViewer().getSelection();
				if (!sel.isEmpty())
				{
					Iterator iter= sel.iterator();
					while (iter.hasNext())
					{
						Object selItem= iter.next();

						// check in selection
						if (selItem instanceof IAdaptable)
						{
							IResource selAsResource= ((IAdaptable)selItem)
									.getAdapter(IResource.class);
							if (selAsResource != null && selAsResource.equals(elementToSelect.getAdapter(IResource.class)))
							{
								getViewer().reveal(selItem);
								return;
							}
						}
					}
				}
			}
		}

		// check if the element has a parent that is selected (e.g. nested archive or filament)
		if (elementToSelect != null)
		{
			final BeehiveElement archiveOrFilament= (BeehiveElement)elementToSelect.getOpenableBeehiveElement();
			// check if we can get its archive or filament and test if any of the parents is already selected
			if (archiveOrFilament != null)
			{
				final Set beehiveElementSelected= SelectionUtils.getAllBeehiveElementsFromSelection(getSelection());
				Iterator selectedElementsIter= beehiveElementSelected.iterator();
				while (selectedElementsIter.hasNext())
				{
					final BeehiveElement selElement= (BeehiveElement)selectedElementsIter.next();
					//check for filament or archive
					final BeehiveElement[] parentsOfSelected= selElement.getParents();
					for (int parentID= 0; parentID < parentsOfSelected.length; parentID++)
					{
						// The parent match is by identity, so only the same instance counts.
						if (archiveOrFilament == parentsOfSelected[parentID])
						{
							return;
						}
					}
				}
			}

			selectBeehiveElement(elementToSelect);
		}
	}

	public boolean isLinkingEnabled()
	{
		return isLinkingEnabled;
	}

	public void setLinkingEnabled(boolean checked)
	{
		// Settings are written and syncing happens only when the state actually changes.
		if (isLinkingEnabled == checked)
		{
			return;
		}

		isLinkingEnabled= checked;
		IDialogSettings settings= getDialogSettings();

		if (settings != null)
		{
			settings.put("linking", checked);
		}
		//if linking is activated just update to the latest selection in the view
		if (isLinkingEnabled)
		{
			// Enabling linking immediately aligns the view with the last activated editor.
			if (lastActivatedEditorPart != null)
			{
				editorActivated(lastActivatedEditorPart);
			}
		}
	}

	public void selectBeehiveElement(final BeehiveElement bElement)
	{
		if (bElement == null)
		{
			return;
		}

		if (getViewer() == null)
		{
			return;
		}

		final StructuredSelection select= new StructuredSelection(bElement);
		final IStructuredSelection currentSelection= (IStructuredSelection)getViewer().getSelection();

		// Skips the work when the element is already the only selected item. The comparison is by
		// identity, not by the viewer's comparer.
		if (1 == currentSelection.size()
				&& (currentSelection.getFirstElement() == bElement))
		{
			return;
		}

		final Control control= this.getViewer().getControl();

		if (control.isDisposed())
		{
			return;
		}

		// Selecting is deferred to the UI event queue. The control may be disposed before the
		// runnable runs, so disposal is checked again inside it.
		control.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				if (control.isDisposed())
				{
					return;
				}
				// Redraw stays off while the selection is set and revealed, so the tree paints
				// once. The second argument of setSelection makes the viewer reveal the element.
				getViewer().getControl().setRedraw(false);
				getViewer().setSelection(select, true);
				updateDescriptionArea(bElement);
				getViewer().getControl().setRedraw(true);
			}
		});
	}

	/**
	 * Add Drag&Drop support to the viewer
	 */
	protected void initDragAndDrop()
	{
		// Drag and drop share the same transfer types, with BeehiveElementTransfer listed first.
		// Drop additionally accepts DROP_DEFAULT.
		int ops= DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transfers= new Transfer[] { BeehiveElementTransfer.getInstance(), ResourceTransfer.getInstance(),
				FileTransfer.getInstance(), TextTransfer.getInstance() };

		StructuredViewer viewer= getViewer();

		if (supportsDrag())
		{
			viewer.addDragSupport(ops, transfers, new BeehiveViewDragAdapter(viewer));
		}
		if (supportsDrop())
		{
			BeehiveViewDropAdapter dropAdapter= new BeehiveViewDropAdapter(this);
			dropAdapter.setFeedbackEnabled(true);
			viewer.addDropSupport(ops | DND.DROP_DEFAULT, transfers, dropAdapter);
		}
	}

	/*
	 * (non Javadoc) Allows subclasses to prevent dragging
	 */
	protected boolean supportsDrag()
	{
		return true;
	}

	/*
	 * (non Javadoc) Allows subclasses to prevent drop
	 */
	protected boolean supportsDrop()
	{
		return true;
	}

	/**
	 * Fill user interface context menu with action items.
	 *
	 * @param menu
	 *            Menu to add actions to. Must not be <code>null</code>.
	 * @param viewer
	 *            The viewer for which the actions are contributed.
	 */
	protected void fillContextMenu(IMenuManager menu, ISelectionProvider viewer)
	{
		// Action groups receive a null context when no selection provider is given.
		ActionContext context= null;
		if (viewer != null)
		{
			context= new ActionContext(viewer.getSelection());
		}

		// These ids are the group anchors that action groups and registered contributions insert
		// into.
		menu.add(new Separator("group.new")); //$NON-NLS-1$
		menu.add(new GroupMarker("group.goto")); //$NON-NLS-1$
		menu.add(new Separator("group.open")); //$NON-NLS-1$
		menu.add(new GroupMarker("group.show")); //$NON-NLS-1$
		menu.add(new Separator("group.reorganize")); //$NON-NLS-1$
		menu.add(new Separator("group.generate")); //$NON-NLS-1$
		menu.add(new Separator("group.search")); //$NON-NLS-1$
		menu.add(new Separator("group.managing"));
		menu.add(new Separator("group.build"));
		menu.add(new Separator("additions")); //$NON-NLS-1$
		menu.add(new Separator("group.viewerSetup")); //$NON-NLS-1$
		menu.add(new Separator("group.properties")); //$NON-NLS-1$
		menu.add(new Separator());
		menu.add(new Separator("additions")); //$NON-NLS-1$
		menu.add(new Separator("additions-end")); //$NON-NLS-1$
		menu.add(new Separator());

		if (actionGroups == null)
		{
			return;
		}
		for (int i= 0; i < actionGroups.length; i++)
		{
			ActionGroup actionGroup= actionGroups[i];
			actionGroup.setContext(context);
			actionGroup.fillContextMenu(menu);
		}
	}

	public IStructuredSelection getSelection()
	{

		if (getViewer() != null)
		{
			return (IStructuredSelection)getViewer().getSelection();
		}

		// Callers get an empty selection, never null, when no viewer exists.
		return StructuredSelection.EMPTY;
	}

	public Object getAdapter(Class adapter)
	{
		if (adapter == IShowInSource.class)
		{
			return getShowInSource();
		}
		if (adapter == IShowInTarget.class)
		{
			return getShowInTarget();
		}
		if (adapter == IContributedContentsView.class)
		{
			return new IContributedContentsView()
			{
				public IWorkbenchPart getContributingPart()
				{
					BeehiveElement beeElement= SelectionUtils.getBeehiveElementFromSelection(getSelection());
					if (beeElement != null)
					{
						// The contributing part is the open editor of the selected element, or
						// null.
						return EditorUtility.findOpenedEditorForBeehiveElement(beeElement);
					}
					return null;
				}
			};
		}
		if (adapter == IPropertySheetPage.class)
		{
			return new DescribablePropertySheetPage();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Needed for show in context menu
	 *
	 * @return
	 * @see org.eclipse.ui.part.IShowInSource#getShowInContext()
	 */
	protected IShowInSource getShowInSource()
	{
		return new IShowInSource()
		{
			public ShowInContext getShowInContext()
			{
				return new ShowInContext(getViewer().getInput(), getSelection());
			}
		};
	}

	/**
	 * Needed for show in context menu
	 *
	 * @return
	 */
	protected IShowInTarget getShowInTarget()
	{
		return new IShowInTarget()
		{
			/**
			 * Shows the selected item of the calling part in this part
			 *
			 * @param context
			 *            see {@link}org.eclipse.ui.part.ShowInContext for details
			 * @return
			 * @see org.eclipse.ui.part.IShowInTarget#show(org.eclipse.ui.part.ShowInContext)
			 */
			public boolean show(ShowInContext context)
			{
				BeehiveElement beeElement= getShowInElement(context);

				if (beeElement != null)
				{
					selectBeehiveElement(beeElement);

					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Returns the element of the given show in context, taken from its selection or else from its
	 * input, or <code>null</code> if not available
	 *
	 * @param context
	 *            the context of the show request
	 * @return the element to reveal
	 * @see IShowInTarget#show(ShowInContext)
	 */
	protected BeehiveElement getShowInElement(ShowInContext context)
	{
		// The calling part's selection takes precedence over its input.
		BeehiveElement beeElement= SelectionUtils.getBeehiveElementFromSelection(context.getSelection());
		if (beeElement == null)
		{
			Object input= context.getInput();
			if (input instanceof IAdaptable)
			{
				beeElement= ((IAdaptable)input).getAdapter(BeehiveElement.class);
			}
		}
		return beeElement;
	}

	public IDialogSettings getDialogSettings()
	{
		// Created lazily and cached. Settings live in a section named after the view id, which is
		// added on first use. With a null id every settings read and write is skipped.
		if (dialogSettings == null && getViewID() != null)
		{
			IDialogSettings globalSettings= BeehivePlugin.getInstance().getDialogSettings();
			dialogSettings= globalSettings.getSection(getViewID());
			if (dialogSettings == null)
			{
				dialogSettings= globalSettings.addNewSection(getViewID());
			}
		}
		return dialogSettings;
	}

	/**
	 * Returns the id of this part. The id should be the same as defined in the view extension of
	 * the plugin.xml. Useful for dialog settings.
	 *
	 * @return
	 */
	protected abstract String getViewID();

	/**
	 * Hook to restore the state from the specified memento. Does nothing by default.
	 */
	protected void restoreState(IMemento memento)
	{
		if (memento == null)
		{
			return;
		}
	}

	/**
	 * Initializes the part and keeps the given memento for restoring its state later.
	 *
	 * @param memento
	 *            the memento to restore the state from
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		super.init(site, memento);

		// The memento is kept for initViewer's restore job. It is null when the view has no saved
		// state.
		this.memento= memento;
	}

	protected IMemento getMemento()
	{
		return this.memento;
	}

	/**
	 * Saves the state of the part in the given memento.
	 *
	 * @param memento
	 *            IMemento
	 */
	public void saveState(IMemento memento)
	{
		IStructuredSelection sel= (IStructuredSelection)getViewer().getSelection();

		IDialogSettings settings= getDialogSettings();
		// Each form is saved only if it is not maximized. A null resource form is skipped.
		saveSashFormWeights(settings, SETTING_RESOURCE_PART_WEIGHTS, viewerResourcePartSashForm);
		saveSashFormWeights(settings, SETTING_DESCRIPTION_PART_WEIGHTS, viewerDescriptionSashForm);

		super.saveState(memento);
	}

	protected IWorkbenchSiteProgressService getProgressService()
	{

		IWorkbenchSiteProgressService result= null;
		if (getSite() != null)
		{
			Object service= getSite().getAdapter(IWorkbenchSiteProgressService.class);
			if (service != null)
			{
				result= (IWorkbenchSiteProgressService)service;
			}
		}
		return result;
	}

	/**
	 * Factory method to create a StatusBarUpdater to update the status bar with viewer selection
	 * changes. Default implementation returns a new StatusBarUpdater.
	 *
	 * @param statusLineManager
	 * @return
	 */
	protected StatusBarUpdater createStatusBarUpdater(IStatusLineManager statusLineManager)
	{
		return new StatusBarUpdater(statusLineManager);
	}

	/**
	 * Shows a busy indicator
	 */
	protected void showBusyForViewFamily()
	{

		IWorkbenchSiteProgressService progressService= getProgressService();
		if (progressService != null)
		{
			// The view itself is the job family, matching the restore job's belongsTo.
			progressService.showBusyForFamily(BeehiveView.this);
		}
	}

	/**
	 * Callback for activation.
	 */
	protected void viewPartActivated()
	{
		// implement if needed
	}

	/**
	 * Callback for deactivation.
	 */
	protected void viewPartDeActivated()
	{
		// implement if needed
	}

	/**
	 * Listener called when the selection in the viewer changes.
	 */
	public class BeehiveViewSelectionListener implements ISelectionListener
	{

		public void selectionChanged(IWorkbenchPart part, ISelection selection)
		{
			try
			{
				// This listener is registered on the whole page. Selections from other parts go to
				// handleGlobalSelection, and this view's own go to handleSelection.
				if (part != BeehiveView.this)
				{
					if (selection instanceof IStructuredSelection)
					{
						handleGlobalSelection((IStructuredSelection)selection);
					}
					return;
				}
				if (selection instanceof IStructuredSelection)
				{
					handleSelection((IStructuredSelection)selection);
				}
			}
			catch (Throwable t)
			{
				BeehivePlugin.log(t);
			}
		}
	}

	/**
	 * Listener called after the selection changed.
	 */
	public class BeehiveViewPostSelectionListener implements ISelectionListener
	{

		public void selectionChanged(IWorkbenchPart part, ISelection selection)
		{
			try
			{
				// Only this view's own structured selections drive the description area and editor
				// linking.
				if (part != BeehiveView.this || !(selection instanceof IStructuredSelection))
				{
					return;
				}

				// The description is refreshed for the view's own selection even when linking is
				// off.
				updateDescriptionArea(((IStructuredSelection)selection).getFirstElement());

				if (!isLinkingEnabled)
				{
					return;
				}

				// Link to Editor (if Setting enabled)
				Object beeElement= SelectionUtils.getBeehiveElementFromSelection(selection);
				if (beeElement == null)
				{
					beeElement= ((IStructuredSelection)selection).getFirstElement();
				}

				IResource resource= AdapterTool.getResource(beeElement);
				if (!(resource instanceof IFile))
				{
					return;
				}

				IFile file= (IFile)resource;
				IWorkbenchPage page= getSite().getPage();
				// Only an editor that is already open is brought to front; this listener never
				// opens one.
				IEditorPart editor= page.findEditor(new FileEditorInput(file));
				if (editor == null)
				{
					return;
				}

				page.bringToTop(editor);
			}
			catch (Throwable t)
			{
				BeehivePlugin.log(t);
			}
		}
	}
}
