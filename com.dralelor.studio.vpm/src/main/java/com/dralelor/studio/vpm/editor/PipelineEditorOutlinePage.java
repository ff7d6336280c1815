/*
 * Presents one pipeline in three switchable pages of a page book: a tree of its elements, a scaled
 * thumbnail of the editor's graphical canvas, and a table listing its nodes. Selections made in
 * the tree or the table are passed on to this page's own listeners. When the synch preference is
 * set, a single element selected in the graphical editor is copied into both viewers. The
 * isProvidingSelection flag stops that copy while this page is firing its own event, which breaks
 * the loop between editor and outline. createControl must run before showPage or setFocus, and the
 * thumbnail is only built the first time the overview page is shown.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.ILocalizedStringConstants;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.ui.DelegateToPropertySourceCellModifier;
import com.dralelor.studio.ui.celleditor.DelegateToPropertySourceCellEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveElementSorter;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveTableContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;
import com.dralelor.studio.ui.viewsupport.DirectEditTreeViewer;
import com.dralelor.studio.view.BeehiveTableView;
import com.dralelor.studio.view.TableColumnDescription;
import com.dralelor.studio.view.action.BeehiveElementTransfer;
import com.dralelor.studio.view.dnd.BeehiveViewDragAdapter;
import com.dralelor.studio.vpm.VPMImages;
import com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class PipelineEditorOutlinePage extends Page implements IContentOutlinePage, ISelectionChangedListener, IAdaptable
{
	/**
	 * Page ids passed to showPage; any other value changes nothing, and the current page stays
	 * shown.
	 */
	static final int ID_OUTLINE = 0;
	static final int ID_OVERVIEW = 1;
	static final int ID_ELEMENT_TABLE = 2;

	private Canvas overview;
	private Control outline;
	Control elementTable;
	/**
	 * Set by initializeOverview so that showPage builds the thumbnail only on the first switch to
	 * the overview page.
	 */
	private boolean overviewInitialized;
	private PageBook pageBook;
	private IAction showOutlineAction;
	private IAction showOverviewAction;
	private IAction showElementTableAction;
	/**
	 * Null until the overview is first shown, and it stays null if the editor's root edit part is
	 * neither of the two scalable types.
	 */
	private Thumbnail thumbnail;
	/** the pipeline editor */
	private PipelineEditor pipelineEditor;
	/** underlying pipeline shown in this outline */
	private CartridgePipeline pipeline;
	/** selection change listeners */
	private ListenerList selectionChangedListeners = new ListenerList();
	private DirectEditTreeViewer treeViewer;
	BeehiveTableView tableViewer;

	public PipelineEditorOutlinePage(PipelineEditor pipelineEditor)
	{
		this.pipelineEditor = pipelineEditor;
		this.pipeline = pipelineEditor.getPipeline();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.add(listener);
	}

	/**
	 * Returns the zoom manager of the editor's scalable root edit part. Any other adapter class,
	 * or any other kind of root, gives null.
	 */
	public Object getAdapter(Class adapter)
	{
		if (adapter == ZoomManager.class) {
			RootEditPart rootEditPart = getPipelineEditor().getGraphicalViewer().getRootEditPart();
			if (rootEditPart instanceof ScalableFreeformRootEditPart)
				return ((ScalableFreeformRootEditPart)rootEditPart).getZoomManager();
			if (rootEditPart instanceof ScalableRootEditPart)
				return ((ScalableRootEditPart)rootEditPart).getZoomManager();
		}
		return null;
	}


	/**
	 * True only while fireSelectionChanged is notifying listeners. editorSelectionChanged reads it
	 * to ignore editor selection changes that this page caused itself.
	 */
	private boolean isProvidingSelection = false;
	protected void fireSelectionChanged(ISelection selection)
	{
		try {
			isProvidingSelection = true;
			SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
			// The listener array is taken before the loop, so a listener may add or remove
			// listeners while the event is being delivered.
			Object[] listeners = selectionChangedListeners.getListeners();
			for (int i = 0; i < listeners.length; ++i)
				((ISelectionChangedListener)listeners[i]).selectionChanged(event);
		} finally {
			// Reset in finally so that a listener that throws cannot leave editor synchronisation
			// switched off for good.
			isProvidingSelection = false;
		}
	}

	public Control getControl()
	{
		return pageBook;
	}

	public ISelection getSelection()
	{
		// Before createControl the tree does not exist, so an empty selection is returned. A
		// selection made in the table is not reported here.
		if (treeViewer == null)
			return StructuredSelection.EMPTY;
		return treeViewer.getSelection();
	}

	protected TreeViewer getTreeViewer(){
		return treeViewer;
	}

	/*
	 * @see IPage#createControl(Composite)
	 */
	public void createControl(Composite composite)
	{
		// The tree and table controls and the table view must exist before configureOutlineViewer
		// runs, because it sets up both viewers and ends by calling showPage with the outline
		// control.
		pageBook = new PageBook(composite, SWT.NONE);
		overview = new Canvas(pageBook, SWT.NO_BACKGROUND | SWT.NO_REDRAW_RESIZE);
		treeViewer = new DirectEditTreeViewer(pageBook, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);

		// Drag support is added only to the tree. The table gets none here.
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] {
				BeehiveElementTransfer.getInstance(),
				ResourceTransfer.getInstance(),
				FileTransfer.getInstance(),
				TextTransfer.getInstance() };

		treeViewer.addDragSupport(ops, transfers, new BeehiveViewDragAdapter(treeViewer));
		outline = treeViewer.getControl();
		
		// A table view with no action groups and no menus, which uses this page's node label
		// provider for its columns.
		tableViewer = new BeehiveTableView()
		{
			protected void createActionGroups(List actionGroups)
			{
			}

			protected void createMenus()
			{
			}

			protected BeehiveTableLabelProvider getLabelProvider()
			{
				return new PipelineElementElementTableLabelProvider();
			}

			protected String getViewID()
			{
				return "com.dralelor.studio.vpmpipelineEditorOutline"; //$NON-NLS-1$
			}
		
		};
		elementTable = tableViewer.createAndGetViewerArea(pageBook);

		configureOutlineViewer();
		hookOutlineViewer();
		initializeOutlineViewer();
		// The stored preference picks the page shown at start. An empty or unknown value leaves
		// the tree page that configureOutlineViewer already shows.
		String preference = VPMPreferences.getPreferenceStore().getString("com.dralelor.studio.vpm.preferences.outline.page"); //$NON-NLS-1$
		if ("overview".equals(preference)) //$NON-NLS-1$
			showPage(ID_OVERVIEW);
		else if ("tree".equals(preference)) //$NON-NLS-1$
			showPage(ID_OUTLINE);
		else if ("table".equals(preference)) //$NON-NLS-1$
			showPage(ID_ELEMENT_TABLE);
	}

	/**
	 * Configure the viewer
	 */
	protected void configureOutlineViewer()
	{
		getTreeViewer().setContentProvider(new BeehiveContentProvider());
		getTreeViewer().setLabelProvider(new BeehiveLabelProvider(BeehiveLabelProvider.UPDATE_ON_ELEMENT_CHANGES));
		getTreeViewer().setSorter(new BeehiveElementSorter());
		getTreeViewer().addSelectionChangedListener(this);
		// The tree hides join nodes. The table below hides join nodes and also every element that
		// is not a pipeline node.
		getTreeViewer().addFilter(HIDE_JOIN_NODES);
		((DirectEditTreeViewer)getTreeViewer()).setCellEditor(new DelegateToPropertySourceCellEditor(null, getTreeViewer().getTree()));
		List l = new ArrayList();
		l.add("edit"); //$NON-NLS-1$
		((DirectEditTreeViewer)getTreeViewer()).setCellModifier(new DelegateToPropertySourceCellModifier(l, "edit")); //$NON-NLS-1$

		this.tableViewer.getTableViewer().setContentProvider(new NodesTableContentProvider(getPipeline()));
		this.tableViewer.getTableViewer().addSelectionChangedListener(this);
		this.tableViewer.getTableViewer().addFilter(HIDE_JOIN_NODES);
		this.tableViewer.getTableViewer().addFilter(HIDE_NON_NODES);

		// getSite is used here, so the page must already be initialised with its site before
		// createControl. Because showPage checks exactly one of the three actions, the buttons act
		// as a radio group.
		IToolBarManager tbm = getSite().getActionBars().getToolBarManager();
		showOutlineAction = new Action()
			{
				public void run()
				{
					showPage(ID_OUTLINE);
				}
			};
		showOutlineAction.setImageDescriptor(VPMImages.DESC_OUTLINE_16);
		showOutlineAction.setToolTipText("Show Execution Tree");
		tbm.add(showOutlineAction);
		
		showElementTableAction = new Action()
		{
			public void run()
			{
				showPage(ID_ELEMENT_TABLE);
			}
		};
		showElementTableAction.setImageDescriptor(VPMImages.DESC_TABLE_OUTLINE_16);
		showElementTableAction.setToolTipText("Show Elements Table");
		tbm.add(showElementTableAction);

		showOverviewAction = new Action()
			{
				public void run()
				{
					showPage(ID_OVERVIEW);
				}
			};
		showOverviewAction.setImageDescriptor(VPMImages.DESC_OVERVIEW_16);
		showOverviewAction.setToolTipText("Show Overview");
		tbm.add(showOverviewAction);

		// showPage needs all three actions, so it can only run once every one of them has been
		// created.
		showPage(ID_OUTLINE);
	}

	private ISelectionChangedListener editorSelectionListener;
	protected void hookOutlineViewer()
	{
		// The listener is stored in a field so that dispose can remove it from the editor's
		// graphical viewer.
		editorSelectionListener = new ISelectionChangedListener()
			{
				public void selectionChanged(SelectionChangedEvent event)
				{
					editorSelectionChanged();
				}
			};
		pipelineEditor.getGraphicalViewer().addSelectionChangedListener(editorSelectionListener);
	}
	
	protected void editorSelectionChanged()
	{
		if (!isProvidingSelection) {
			IPreferenceStore prefStore = VPMPreferences.getPreferenceStore();
			boolean synch = prefStore.getBoolean("com.dralelor.studio.vpm.preferences.outline.page.synch"); //$NON-NLS-1$
			if (synch) {
				List list = getPipelineEditor().getGraphicalViewer().getSelectedEditParts();
				// Only a selection of exactly one edit part that wraps an element is copied. An
				// empty selection, a multiple selection or another kind of part leaves both
				// viewers as they are.
				if (list.size() == 1 && (list.get(0) instanceof IBeehiveElementEditPart))
				{
					BeehiveElement e = ((IBeehiveElementEditPart)list.get(0)).getBeehiveElement();
					if (tableViewer != null)
						tableViewer.getTableViewer().setSelection(new StructuredSelection(e));
					if (getTreeViewer() != null)
						getTreeViewer().setSelection(new StructuredSelection(e), true);
				}
			}
		}
	}

	/**
	 * Initialize the outline viewer
	 */
	protected void initializeOutlineViewer()
	{
		getTreeViewer().setInput(getPipeline());
		// Level 2 shows the pipeline together with its direct children.
		getTreeViewer().expandToLevel(2);
		tableViewer.getTableViewer().setInput(getPipeline());
	}

	/**
	 * Initialize the overview thumbnail
	 */
	protected void initializeOverview()
	{
		// The lightweight system draws into the overview canvas. The thumbnail follows the root
		// figure's viewport and renders the printable layers, so it tracks what the editor shows.
		LightweightSystem lws = new LightweightSystem();
		lws.setControl(overview);
		RootEditPart rep = getPipelineEditor().getGraphicalViewer().getRootEditPart();
		if (rep instanceof ScalableFreeformRootEditPart) {
			ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart)rep;
			thumbnail = new ScrollableThumbnail((Viewport)root.getFigure());
			thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
			lws.setContents(thumbnail);
		}
		else if (rep instanceof ScalableRootEditPart) {
			ScalableRootEditPart root = (ScalableRootEditPart)rep;
			thumbnail = new ScrollableThumbnail((Viewport)root.getFigure());
			thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
			lws.setContents(thumbnail);
		}
		// The background colours are set even when no thumbnail was created, so the canvas is
		// still painted blank.
		lws.getRootFigure().setBackgroundColor(ColorConstants.listBackground);
		lws.getRootFigure().setForegroundColor(ColorConstants.listBackground);
		
		overviewInitialized = true;
	}

	/**
	 * Show a page 
	 * @param id the page id ID_OUTLINE || ID_OVERVIEW || ID_ELEMENT_TABLE
	 */
	protected void showPage(int id)
	{
		if (id == ID_OUTLINE)
		{
			showOutlineAction.setChecked(true);
			showOverviewAction.setChecked(false);
			showElementTableAction.setChecked(false);
			pageBook.showPage(outline);
			// The thumbnail is made visible only while the overview page is active and hidden for
			// the other two pages.
			if (thumbnail != null)
				thumbnail.setVisible(false);
		}
		else if (id == ID_OVERVIEW)
		{
			if (!overviewInitialized)
				initializeOverview();
			showOutlineAction.setChecked(false);
			showOverviewAction.setChecked(true);
			showElementTableAction.setChecked(false);
			pageBook.showPage(overview);
			if (thumbnail != null)
				thumbnail.setVisible(true);
		}
		else if (id == ID_ELEMENT_TABLE)
		{
			showOutlineAction.setChecked(false);
			showOverviewAction.setChecked(false);
			showElementTableAction.setChecked(true);
			pageBook.showPage(elementTable);
			if (thumbnail != null)
				thumbnail.setVisible(false);
			
		}
	}
	
	/**
	 * Set the underlying pipeline to show
	 */
	public void setPipeline(CartridgePipeline pipeline)
	{
		// Compared by identity, so setting the same pipeline again does nothing. The thumbnail is
		// rebuilt only if the overview had already been built.
		if (this.pipeline != pipeline) {
			this.pipeline = pipeline;
			if (treeViewer != null)
				treeViewer.setInput(pipeline);
			if (tableViewer != null)
				tableViewer.getTableViewer().setInput(pipeline);
			if (thumbnail != null) {
				thumbnail.deactivate();
				initializeOverview();
			}
		}
	}

	public void dispose()
	{
		// Removes the listener from the editor and deactivates the thumbnail before the page
		// itself is disposed.
		if (editorSelectionListener != null) {
			pipelineEditor.getGraphicalViewer().removeSelectionChangedListener(editorSelectionListener);
			editorSelectionListener = null;
		}
		if (thumbnail != null) {
			thumbnail.deactivate();
			thumbnail = null;
		}
		super.dispose();
	}

	/**
	 * The tree and the table both register this page as their listener, so a selection in either
	 * one reaches the page's listeners.
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		fireSelectionChanged(event.getSelection());
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.remove(listener);
	}

	/**
	 * The same selection is applied to the tree and the table. Elements that a viewer's filters
	 * hide cannot be selected there.
	 */
	public void setSelection(ISelection selection)
	{
		if (treeViewer != null)
			treeViewer.setSelection(selection);
		if (tableViewer != null)
			tableViewer.getViewer().setSelection(selection);
	}

	public void setFocus()
	{
		// Focus always goes to the tree control, even when another page is showing. Calling this
		// before createControl fails because treeViewer is null.
		treeViewer.getControl().setFocus();
	}

	/**
	 * Get the pipeline editor
 	 * @return the pipeline editor
	 */
	public PipelineEditor getPipelineEditor()
	{
		return pipelineEditor;
	}

	/**
	 * Get the underlying pipeline for this outline.
	 * @return the underlying pipeline.
	 */
	public CartridgePipeline getPipeline()
	{
		return pipeline;
	}
	
	private ViewerFilter HIDE_JOIN_NODES = new HideJoinNodesFilter();
	class HideJoinNodesFilter extends ViewerFilter
	{
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// Each element is adapted to a Beehive element before its type is checked, so wrapped
			// join nodes are hidden as well.
			Object o = AdapterTool.getAdaptedBeehiveElement(element);
			if (o instanceof CartridgePipelineJoinNode)
				return false;
			return true;
		}
	}
	
	private ViewerFilter HIDE_NON_NODES = new HideNonNodes();
	class HideNonNodes extends ViewerFilter
	{
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			Object o = AdapterTool.getAdaptedBeehiveElement(element);
			// Keeps only elements that adapt to a pipeline node. Everything else is removed from
			// the table.
			if (o instanceof CartridgePipelineNode)
				return true;
			return false;
		}
	}
	
	class PipelineElementElementTableLabelProvider extends BeehiveTableLabelProvider implements ILocalizedStringConstants
	{
		public static final int COLUMN_NAME = 0;
		public static final int COLUMN_LOCATION = 1;
		public static final int COLUMN_TYPE = 2;
		public static final int COLUMN_DESCRIPTION = 3;
		
		PipelineElementElementTableLabelProvider()
		{
			super(UPDATE_ON_ELEMENT_CHANGES);
		}
		
		/**
		 * For pipeline nodes: the name column returns the node itself, location is formatted as
		 * "x, y" (for example x 120 and y 45 give "120, 45"), type is the metadata name or an
		 * empty string when there is no metadata, and the last column holds the description. Other
		 * elements and column indexes are handled by the superclass.
		 */
		protected Object getColumnElement(Object element, int columnIndex)
		{
			if (element instanceof CartridgePipelineNode)
			{
				CartridgePipelineNode node = (CartridgePipelineNode)element;
				switch (columnIndex)
				{
					case COLUMN_NAME:
						return node;
						
					case COLUMN_LOCATION:
					{
						DPoint location = node.getLocation();
						return ""+location.getX()+", "+location.getY(); //$NON-NLS-1$ //$NON-NLS-2$ 
					}
					
					case COLUMN_TYPE:
					{
						BElement metaDataDPO = node.getMetaData();
						return (metaDataDPO != null)
							? metaDataDPO.getName()
							: ""; //$NON-NLS-1$
					}
					
					case COLUMN_DESCRIPTION:
						return AdapterTool.getDescription(node);
				}
			}
			
			return super.getColumnElement(element, columnIndex);
		}
		
		public TableColumnDescription[] getColumnDescriptions()
		{
			// The descriptions are listed in the same order as the COLUMN_ constants, which
			// getColumnElement relies on to match its column index.
			return new TableColumnDescription[]
			{
				new TableColumnDescription
				(
					"name", //$NON-NLS-1$
					"Name",
					null,
					true,
					80,
					30,
					3
				),
				
				new TableColumnDescription
				(
					"location", //$NON-NLS-1$
					"Location",
					null,
					true,
					20,
					10,
					0
				),
				
				new TableColumnDescription
				(
					"type", //$NON-NLS-1$
					"Type",
					null,
					true,
					40,
					20,
					0
				),
				
				new TableColumnDescription
				(
					"Description", //$NON-NLS-1$
					"Description",
					null,
					true,
					100,
					30,
					2
				)
			};
		}
		
		protected boolean isAffected(IBeehiveElementChangeEvent event)
		{
			// An event counts as affecting the labels when hasType accepts the combined CHANGE and
			// NO_LABEL_CHANGE mask.
			return event.hasType(IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.NO_LABEL_CHANGE);
		}
		
		protected boolean ensureSingleLineInText(){return true;}
	}

	class NodesTableContentProvider extends BeehiveTableContentProvider
	{
		boolean isRetrieving = false;
		
		public NodesTableContentProvider(CartridgePipeline p)
		{
			super(p);
		}
		
		/**
		 * Ignores the element it is given and always returns the nodes of the viewer's current
		 * input, which must be a CartridgePipeline. With no input it returns an empty array.
		 * isRetrieving is true only during this call and is reset in finally.
		 */
		public Object[] getChildren(Object element)
		{
			try
			{
				isRetrieving = true;
				if (getViewer().getInput() != null)
					return ((CartridgePipeline)getViewer().getInput()).getNodes();
				
				return new Object[0];
			}
			finally
			{
				isRetrieving = false;
			}
		}

		/**
		 * Always true, whatever the element, so the provider always asks getChildren for the node
		 * list.
		 */
		public boolean hasChildren(Object element)
		{
			return true;
		}

		protected Control getShowListenerControl()
		{
			// The element table control is used as the show-listener control for this provider.
			return elementTable;
		}
		
		protected int getInterestedInEventMask()
		{
			return 1031;
		}
		
	}
}
