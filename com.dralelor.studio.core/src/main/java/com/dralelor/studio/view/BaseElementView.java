/*
 * Shows, in a table, the elements of one describable class that fall inside a chosen scope: one
 * cartridge, the project cartridges, all cartridges, or a custom search context. The scope type
 * and current cartridge are kept in the view's dialog settings, and each change to them refreshes
 * the viewer and rewrites the content description. initViewer restores those settings with the
 * isInitializing flag set, so refreshScope stays silent until setup ends. It also registers the
 * view for server scope changes and element add or delete events, and dispose removes both
 * listeners. Subclasses supply the label provider, content provider, describable class and base
 * title.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.cartridge.INoCurrentCartridgeProvider;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveEditorInput;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.common.server.BeehiveServerScopeManager;
import com.dralelor.studio.core.common.server.IBeehiveServerScopeListener;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;
import com.dralelor.studio.view.action.BeehiveViewCCPDActionGroup;
import com.dralelor.studio.view.action.ElementViewScopeActionGroup;
import com.dralelor.studio.view.filter.HideInvisibleElementsFilter;
import com.dralelor.studio.view.filter.HideOverridenElementsFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.ShowInContext;

public abstract class BaseElementView extends BeehiveTableView
								implements INoCurrentCartridgeProvider, IBeehiveServerScopeListener,
								IBeehiveElementChangeListener
{
	/**
	 * Scope codes are written to the dialog settings as plain ints, so their values must stay
	 * stable across sessions; SCOPE_TYPE_CUSTOM_CONTEXT is never persisted.
	 */
	public static final int	SCOPE_TYPE_CARTRIDGE				= 1;
	public static final int	SCOPE_TYPE_CARTRIDGE_AND_REQUIRED	= 2;
	public static final int	SCOPE_TYPE_PROJECT					= 3;
	public static final int	SCOPE_TYPE_ALL_CARTRIDGES			= 4;
	public static final int	SCOPE_TYPE_CUSTOM_CONTEXT			= 5;

	private BeehiveTableLabelProvider					beehiveTableLabelProvider		= null;

	/**
	 * Default used when no stored scope type can be parsed.
	 */
	private int											scopeType						= SCOPE_TYPE_ALL_CARTRIDGES;

	private BeehiveElementSearchContext					customContext	;

	private Cartridge currentCartridge;

	/**
	 * Dialog settings keys; the cartridge is stored by its identifying name and looked up again
	 * through CartridgeManager on the next start.
	 */
	private static final String MEMENTO_CURRENT_CARTRIDGE		= "currentCartridge";
	private static final String MEMENTO_SCOPE_TYPE				= "scopeType";

	/**
	 * True only while initViewer runs; refreshScope does nothing while it is set, so restoring
	 * settings causes no extra refreshes.
	 */
	private boolean										isInitializing					= false;

	public BaseElementView()
	{
		super();
	}

	@Override
	protected void initViewer()
	{
		try
		{
			isInitializing = true;

			getViewer().setContentProvider(createContentProvider());

			IDialogSettings dialogSettings = getDialogSettings();
			try
			{
				// getInt throws NumberFormatException when the key is absent or not numeric, and
				// the catch then keeps the default scope.
				setScopeType(dialogSettings.getInt(MEMENTO_SCOPE_TYPE));
			}
			catch (NumberFormatException e)
			{
			}

			String cartridgeId = dialogSettings
							.get(MEMENTO_CURRENT_CARTRIDGE);
			// A stored cartridge name takes priority over the manager's current cartridge; a null
			// lookup result is ignored by setCurrentCartridge.
			if (cartridgeId != null)
			{
				setCurrentCartridge(CartridgeManager.getInstance()
						.getCartridge(cartridgeId));
			}
			else if (CartridgeManager.getInstance().getCurrentCartridge() != null)
			{
				setCurrentCartridge(CartridgeManager.getInstance()
					.getCurrentCartridge());
			}

			setColumnVisible(
					DescribableBaseElementTableLabelProvider.COLUMN_DESC_CARTRIDGE,
					false);

			setColumnVisible(DescribableBaseElementTableLabelProvider.COLUMN_DESC_DESCRIPTION,
							false);			

			// Resizes the table after the two columns above are hidden.
			getTableViewer().getTable().pack(true);

			// Setting an input makes the viewer fetch its rows from the content provider; the
			// input object itself is only a non-null placeholder.
			getTableViewer().setInput("");

			// Both listeners are removed again in dispose; registering them after setup keeps
			// early events from refreshing a half-built view.
			BeehiveServerScopeManager.getInstance()
						.addBeehiveServerScopeListener(this);
			BeehiveServer.getInstance().addElementChangeListener(this);
			
			// Still inside the try, so any refreshScope reached from the superclass setup is
			// suppressed as well.
			super.initViewer();
		}
		finally
		{
			// Reset in finally so a failed setup cannot leave refreshes switched off for good.
			isInitializing = false;
		}
	}
	
	@Override
	public boolean supportsDescriptionArea()
	{
		return true;
	}

	@Override
	public boolean supportsResourcesArea()
	{
		return true;
	}

	/**
	 * Returns the field <code>scopeType</code>
	 */
	public int getScopeType()
	{
		return scopeType;
	}

	/**
	 * Sets the field <code>scopeType</code> to the new
	 * value
	 */
	public void setScopeType(int scopeType)
	{
		if (this.scopeType != scopeType)
		{
			this.scopeType = scopeType;
			// A custom context is not persisted or refreshed here; setCustomContext does its own
			// refresh.
			if (SCOPE_TYPE_CUSTOM_CONTEXT != scopeType)
			{
				getDialogSettings().put(MEMENTO_SCOPE_TYPE, scopeType);
				refreshScope();
			}
			// The cartridge action is enabled only for the single-cartridge scopes, e.g.
			// SCOPE_TYPE_CARTRIDGE (1) gives false here, which enables the action.
			boolean cartridgeActionEnabled = SCOPE_TYPE_ALL_CARTRIDGES == this.scopeType ||
												SCOPE_TYPE_PROJECT == this.scopeType ||
												SCOPE_TYPE_CUSTOM_CONTEXT == this.scopeType; 
			setActionEnablement( "CartridgeInScopeAction", cartridgeActionEnabled == false );
			setScopeAsTitle();
		}
		else
		{
			// Called again with the unchanged value, for example from fillActionBars, only the
			// all-cartridges and project cases touch the action.
			if(SCOPE_TYPE_ALL_CARTRIDGES == this.scopeType || SCOPE_TYPE_PROJECT == this.scopeType)
			{
				setActionEnablement( "CartridgeInScopeAction", false );
			}
		}
	}

	/**
	 * Method is here to make sure the Ui is aligned with the current scope
	 */
	@Override
	protected void fillActionBars()
	{
		// always set the scope type to the current scope type
		super.fillActionBars();
		// Passes the unchanged value, which takes the else branch in setScopeType and brings the
		// now-created actions in line with the current scope.
		setScopeType(this.scopeType);
	}

	/**
	 * The given action will be enabled or disabled corresponding to the
	 * parameter
	 * 
	 * @param actionId
	 *            the action identifier to change
	 * @param enabled
	 *            <code>true</code> for enabling, <code>false</code> to disable
	 */
	protected void setActionEnablement(String actionId, boolean enabled)
	{
		IAction action = getAction(actionId);
		if (null != action)
		{
			action.setEnabled(enabled);
		}
	}

	@Override
	protected void editorActivated(IEditorPart editor)
	{
		// With linking off, the editor is still passed on to the superclass, but the cartridge
		// stays as it is.
		if (isLinkingEnabled())
		{
			Cartridge cartridge = null;
			// we only got the editor input.
			// what element of this editor input is selected/ favored?

			// this is a file editor input, analyze the BeehiveElement for the
			// project
			IEditorInput input = editor.getEditorInput();
			if (input instanceof BeehiveEditorInput)
			{
				BeehiveEditorInput beInput = (BeehiveEditorInput) input;
				BeehiveElement element = beInput.getElement();
				if (element != null)
				{
					cartridge = element.getCartridge();
				}
			}
			else if (input instanceof IFileEditorInput)
			{
				IFileEditorInput fileInput = (IFileEditorInput) input;
				IFile file = fileInput.getFile();
				if (file != null)
				{
					IProject project = file.getProject();
					// A plain file resolves its cartridge through the BeehiveElement adapter of
					// its project; files in projects without that adapter leave the cartridge
					// unchanged.
					BeehiveElement element = project
							.getAdapter(BeehiveElement.class);
					if (element != null)
					{
						cartridge = element.getCartridge();
					}
				}
			}
			if (cartridge != null)
			{
				setCurrentCartridge(cartridge);
			}
		}
		super.editorActivated(editor);
	}

	public void setCurrentCartridge(Cartridge currentCartridge)
	{
		// Null is ignored, so the previous cartridge and the stored name remain.
		if (currentCartridge != null)
		{
			// Stored before the checks below, so the name is saved even when the viewer does not
			// exist yet or the cartridge is the same.
			getDialogSettings().put(MEMENTO_CURRENT_CARTRIDGE,
							currentCartridge.getIdentifyingName());

			// Identity check: handing in the same instance causes no refresh, and the field only
			// changes once a viewer exists.
			if (getViewer() != null
					&& currentCartridge != this.currentCartridge)
			{
				this.currentCartridge = currentCartridge;

				refreshScope();

				setScopeAsTitle();
			}
		}
	}

	/**
	 * @return the currentCartridge
	 */
	public Cartridge getCurrentCartridge()
	{
		return this.currentCartridge;
	}

	/**
	 * Calculates the current search context for the view
	 */
	public BeehiveElementSearchContext getSearchContext()
	{
		// SCOPE_TYPE_CARTRIDGE_AND_REQUIRED, unknown codes, and SCOPE_TYPE_CARTRIDGE without a
		// current cartridge all reach the final null.
		if (SCOPE_TYPE_CUSTOM_CONTEXT == getScopeType())
		{
			return getCustomContext();
		}
		else if (SCOPE_TYPE_ALL_CARTRIDGES == getScopeType())
		{
			return BeehiveElementSearchEngine.createAllCartridgesSearchContext();
		}
		else if (SCOPE_TYPE_PROJECT == getScopeType())
		{
			return BeehiveElementSearchEngine.createProjectCartridgesSearchContext();
		}
		else if (SCOPE_TYPE_CARTRIDGE == getScopeType())
		{
			Cartridge currentCartridge = getCurrentCartridge();
			if (currentCartridge != null)
			{
				return BeehiveElementSearchEngine.createCartridgeSearchContext(currentCartridge);
			}
		}

		return null;
	}

	protected void setScopeAsTitle()
	{
		// The suffix is appended to getBaseTitle(), e.g. scope SCOPE_TYPE_CARTRIDGE with cartridge
		// name core gives the base title followed by " of 'core'".
		String title = ""; //$NON-NLS-1$
		switch (getScopeType())
		{
			case SCOPE_TYPE_ALL_CARTRIDGES :
				title = " of all Cartr."; //$NON-NLS-1$
				break;
			case SCOPE_TYPE_PROJECT :
				title = " of all Projects"; //$NON-NLS-1$
				break;
			// Shows the base title alone.
			case SCOPE_TYPE_CARTRIDGE_AND_REQUIRED :
				break;
			case SCOPE_TYPE_CARTRIDGE :
				if (getCurrentCartridge() != null)
				{
					title = " of '" + getCurrentCartridge().getIdentifyingName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				break;
			case SCOPE_TYPE_CUSTOM_CONTEXT:
				BeehiveElementSearchContext search = getCustomContext();
				if(search != null)
				{
					title = " of Site " + search.toUserDescription(); //$NON-NLS-1$
				}
				break;
		}
		title = getBaseTitle() + title;
		setContentDescription(title);
	}

	@Override
	protected void createActionGroups(List groups)
	{
		super.createActionGroups(groups);
		groups.add(new BeehiveViewCCPDActionGroup(this));
		groups.add(new ElementViewScopeActionGroup(this));
		groups.add(new org.eclipse.jdt.ui.actions.ProjectActionGroup(this));
		groups.add(new org.eclipse.jdt.ui.actions.RefactorActionGroup(this));
	}

	@Override
	protected BeehiveTableLabelProvider getLabelProvider()
	{
		// Created once on first request and reused on every later call.
		if (beehiveTableLabelProvider == null)
		{
			beehiveTableLabelProvider = this
							.createLabelProvider();
		}
		return beehiveTableLabelProvider;
	}

	protected abstract BeehiveTableLabelProvider createLabelProvider();

	protected abstract IContentProvider createContentProvider();

	/**
	 * If view is used as linking view and {@link CartridgeManager#getCurrentCartridge()} changes, @param currentCartridge
	 * will be displayed.
	 */
	public void currentCartridgeChanged(Cartridge old, Cartridge currentCartridge)
	{
		if (isLinkingEnabled())
		{
			setCurrentCartridge(currentCartridge);
		}
	}

	@Override
	public void selectBeehiveElement(BeehiveElement element)
	{
		// Selection can come in after the table is disposed; it is dropped then.
		if (getTableViewer() == null || getTableViewer().getControl().isDisposed())
			return;

		BeehiveElement describableElement = getDescribableElement(element);
		if (describableElement == null) 
			return;
			
		boolean contains = false;
		IContentProvider contentProvider = getTableViewer().getContentProvider();
		// Asks the content provider for the rows it serves now and compares them by identity with
		// the describable ancestor.
		Object[] rootObjects = ((IStructuredContentProvider) contentProvider).getElements(null);
		for(int i = 0; i < rootObjects.length; i++)
		{
			if (describableElement == rootObjects[i])
			{
				contains = true;
			}
		}

		// Scope does not contain the describable element,
		// thus make its cartridge the current cartridge
		if(!contains)
		{
			// Only the cartridge changes, not the scope type, so the view leaves its current
			// listing only in the single-cartridge scope.
			setCurrentCartridge(describableElement.getCartridge());
		}

		// The describable ancestor is selected, not the element that was passed in.
		super.selectBeehiveElement(describableElement);
	}

	protected abstract Class getDescribableClass();

	protected abstract String getBaseTitle();

	/**
	 * Here the view gets a refresh that reflected the current scope and context
	 */
	protected void refreshScope()
	{
		if (!isInitializing)
		{
			if (getViewer() != null)
			{
				// Display.getCurrent() is null off the UI thread, so the refresh is posted to the
				// default display; redraw is switched off around the refresh to repaint once.
				if (Display.getCurrent() == null)
				{
					Display.getDefault().asyncExec(new Runnable(){
						public void run()
						{
							getTableViewer().getControl().setRedraw(false);
							
							getViewer().refresh();
							
							getTableViewer().getControl().setRedraw(true);
						}});
				}
				else
				{
					getTableViewer().getControl().setRedraw(false);
					
					getViewer().refresh();
					
					getTableViewer().getControl().setRedraw(true);
				}
			}
		}
	}

	public void serverScopeChanged()
	{
		refreshScope();
	}

	/**
	 * A cartridge added to or removed from the server changes the registries that the scope
	 * covers. The refresh is posted, so it follows the operation that added or removed it.
	 */
	public void elementChange(IBeehiveElementChangeEvent event)
	{
		if (event.hasChildrenEventType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.DELETE))
		{
			Display.getDefault().asyncExec(new Runnable(){
				public void run()
				{
					// Checked when the runnable runs, since the view may be disposed before the
					// posted refresh executes.
					if (getTableViewer() != null && !getTableViewer().getControl().isDisposed())
					{
						refreshScope();
					}
				}});
		}
	}

	@Override
	public void dispose()
	{
		// Matches the two registrations made in initViewer.
		BeehiveServerScopeManager.getInstance().removeBeehiveServerScopeListener(this);
		BeehiveServer.getInstance().removeElementChangeListener(this);

		super.dispose();
	}

	/**
	 * @return the customContext
	 */
	public BeehiveElementSearchContext getCustomContext()
	{
		return customContext;
	}

	/**
	 * @param customContext the customContext to set
	 */
	public void setCustomContext(BeehiveElementSearchContext customContext)
	{
		this.customContext = customContext;
		// Assigns the field directly and skips setScopeType, so the custom scope is not stored in
		// the dialog settings and the cartridge action keeps its state.
		this.scopeType = SCOPE_TYPE_CUSTOM_CONTEXT;
		
		setScopeAsTitle();
		refreshScope();
	}

	@Override
	protected BeehiveElement getShowInElement(ShowInContext context)
	{
		// Referenced elements are checked first: the first one with a describable ancestor wins;
		// only if none has one is the element's own describable ancestor used.
		BeehiveElement element = super.getShowInElement(context);
		if(null != element)
		{
			BeehiveElement rc = null;
			Object [] beehiveElements = null;
			if(element instanceof IReferencesBeehiveElementInContext)
			{
				IReferencesBeehiveElementInContext ref = (IReferencesBeehiveElementInContext) element;
				// Context-aware references are resolved within the view's current search context,
				// which may be null for some scopes.
				beehiveElements = ref.getReferencedBeehiveElements(getSearchContext());
			} 
			else if(element instanceof IReferencesBeehiveElement)
			{
				IReferencesBeehiveElement ref = (IReferencesBeehiveElement) element;
				beehiveElements = ref.getReferencedBeehiveElements();
			}
			
			if(null != beehiveElements)
			{
				for(int i = 0; i < beehiveElements.length; i++)
				{
					BeehiveElement describable = AdapterTool.getAdaptedBeehiveElement(beehiveElements[i]);
					describable = getDescribableElement(describable);
					if(null != describable)
					{
						return describable;
					}
				}
			}
			
			rc = getDescribableElement(element);
			if(null != rc)
			{
				return rc;
			}
		}
		
		return null;
	}

	@Override
	protected List getViewerFilters()
	{
		List filters = new ArrayList ();
		// The separator labels the group that the two visibility filters belong to.
		filters.add(new Separator("Visibility Filters")); //$NON-NLS-1$
		filters.add(new HideOverridenElementsFilter());
		filters.add(new HideInvisibleElementsFilter());		
		return filters;
	}

	protected BeehiveElement getDescribableElement(BeehiveElement element)
	{
		// Walks up the parent chain from the element itself, e.g. a child whose parent is of the
		// describable class returns that parent; null when no ancestor matches or the input is
		// null.
		if (null != element)
		{
			BeehiveElement rc = element;
			while (rc != null)
			{
				if(getDescribableClass().isAssignableFrom(rc.getClass()))
				{
					return rc;
				}

				rc = rc.getParent();
			}
		}	
		return null;
	}
}
