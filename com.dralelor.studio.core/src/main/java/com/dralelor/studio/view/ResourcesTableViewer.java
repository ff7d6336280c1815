/*
 * Shows, in a two-column table, the workspace resources behind the Beehive elements selected in
 * another view. When the element's project has a Java project, resources under the cartridge's
 * Java source directory are mapped to Java elements. Each selection change schedules a delayed
 * background job and cancels the previous one. The job compares the new element set with the last
 * completed one and, if it differs, sets it as table input on the UI thread. That makes the
 * content provider rebuild its rows, checking the job's monitor between items so a newer selection
 * can cut the work short. Opening a row opens an editor, and rows can be dragged out.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.ui.viewsupport.TableSorter;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.action.BeehiveElementTransfer;
import com.dralelor.studio.view.dnd.BeehiveViewDragAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Viewer for the Resource Table on the BeehiveView.
 */
public class ResourcesTableViewer implements ISelectionChangedListener {

    /**
     * May be null; then every selection change updates the table, otherwise only while the view
     * reports its resource part as shown.
     */
    private final BeehiveView beehiveView;
    
    TableViewer resourcesTable;
    
    /**
     * Element set last applied as input and fully loaded, compared with each new selection to skip
     * redundant reloads. Starting as the empty set means an initial empty selection leaves the
     * table untouched. It is null after a cancelled load, which never equals a selection set and
     * so forces the next reload.
     */
    private Set elementsContext=Collections.EMPTY_SET;

    /**
     * Monitor of the job currently running selectionChanged, read by testMonitor; null when no job
     * is updating, and then nothing is ever cancelled.
     */
    private IProgressMonitor progressMonitor;

	/**
	 * Most recently scheduled update job; cancelled when a newer selection arrives or the
	 * composite is disposed.
	 */
	private Job selectionUpdateJob;
    
    public ResourcesTableViewer(Composite tableComposite, BeehiveView beehiveView, ISelectionProvider selectionProvider) {
        this.beehiveView = beehiveView;
        
		resourcesTable = new TableViewer(tableComposite);
        TableColumn nameColumn = new TableColumn(resourcesTable.getTable() ,SWT.NONE);
        nameColumn.setText("Name");
        TableColumn pathColumn = new TableColumn(resourcesTable.getTable() ,SWT.NONE);
        pathColumn.setText("Path");

        // layout
        TableLayout layout = new TableLayout();
        // The columns share spare width 60:40 with minimum widths of 100 and 200 pixels; with 600
        // pixels to share that gives 360 for Name and 240 for Path.
        layout.addColumnData(new ColumnWeightData(60, 100));
        layout.addColumnData(new ColumnWeightData(40, 200));
        resourcesTable.getTable().setLayout(layout);	
        resourcesTable.getTable().setHeaderVisible(true);	
        
        resourcesTable.setLabelProvider(new ResourceTableLabelProvider());
        resourcesTable.setSorter(new TableSorter(resourcesTable));
        resourcesTable.setContentProvider(new ResourcesTableContentProvider());
        // Listens to the other view's selection; the dispose listener below removes it again.
        selectionProvider.addSelectionChangedListener(this);
        
        
        resourcesTable.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                final IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                // The editor is opened later through asyncExec rather than inside the open event;
                // the selection is taken first so the deferred run uses the rows that were opened.
                resourcesTable.getControl().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        SelectionUtils.openEditorForSelection(BeehivePlugin.getActivePage(), selection);
                    }
                });
            }
        });
                
        // Rows can be dragged with copy or move semantics, offered to BeehiveViewDragAdapter
        // through these four transfer types.
        int ops= DND.DROP_COPY | DND.DROP_MOVE;
        Transfer[] transfers= new Transfer[] {
            BeehiveElementTransfer.getInstance(), 
            ResourceTransfer.getInstance(),
            FileTransfer.getInstance(),
            TextTransfer.getInstance()
        };
        resourcesTable.addDragSupport(ops, transfers, new BeehiveViewDragAdapter(resourcesTable));
        
        // On dispose, stop listening and cancel any pending job so no update is started for the
        // closed table.
        tableComposite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                selectionProvider.removeSelectionChangedListener(ResourcesTableViewer.this);
                if (selectionUpdateJob!=null) {
                    selectionUpdateJob.cancel();
                }
            }
        });
    }

    public void setMenu(Menu menu) {
        if (resourcesTable!=null) {
        	resourcesTable.getControl().setMenu(menu);
        }
    }

    public TableViewer getResourceTable() {
        return resourcesTable;
    }
    
    /**
     * Rebuilds its rows on every input change; getElements only returns what the last refresh
     * collected, so input must be set before elements are asked for.
     */
    class ResourcesTableContentProvider implements IStructuredContentProvider {
        /**
         * Table rows: Java elements where a resource maps to one, otherwise the resources
         * themselves.
         */
        Set<Object> associatedResources = new HashSet<Object>();
        /**
         * Every resource found for the selection, before any mapping to Java elements.
         */
        Set<Object> shownResources = new HashSet<Object>();
        /**
         * Current input, the set of selected Beehive elements; while null, refresh leaves both
         * sets empty.
         */
        Set selectedBeehiveElements = null;
        
        public Object[] getElements(Object parent) {
            return associatedResources.toArray();
        }
        
        public void dispose() {
        }
        
        /**
         * Both sets are cleared first so old rows never mix with new ones, even when the run is
         * cancelled.
         */
        protected void refresh() {
            associatedResources.clear();
            shownResources.clear();
            if (selectedBeehiveElements!=null) {
	            // Containers contribute their children as well as themselves; the hash set drops
	            // duplicates, so a container selected together with one of its children yields
	            // that child once.
	            Set set = new HashSet(selectedBeehiveElements.size());
	            for(Object obj: selectedBeehiveElements) {
	            	if (obj instanceof IBeehiveElementContainer) {
	            		set.addAll(Arrays.asList(((BeehiveElement)obj).getChildrenElements()));
	            	}
					set.add(obj);
				}
	            for(Object beehiveElementFromSelection: set) {
	            	// Throws OperationCanceledException once the update job is cancelled,
	            	// abandoning the refresh; inputChanged catches it.
	            	testMonitor(); // canceled ?

	            	// Each object is re-resolved through SelectionUtils as a one-element
	            	// selection; objects resolving to null are skipped by the check below.
	            	beehiveElementFromSelection = SelectionUtils.getBeehiveElementFromSelection(new StructuredSelection(beehiveElementFromSelection));
                    BeehiveElement beehiveElement = (BeehiveElement)beehiveElementFromSelection;
	            	BeehiveProject p = beehiveElement != null ? (BeehiveProject)beehiveElement.getAdapter(BeehiveProject.class) : null;
                    
                    if (beehiveElementFromSelection!=null) {
                    IJavaProject javaProject = null;
                    if (p!=null) {
                        javaProject = p.getJavaProject();
                    }
                    
                        IResource []resources = beehiveElement.getAssociatedResources();
                        // An element with no resources of its own falls back to the resources the
                        // resource manager holds for its openable element.
                        if (resources.length == 0){
                            BeehiveElement elem = (BeehiveElement) beehiveElement.getOpenableBeehiveElement();
                            if (elem != null){
                                resources = BeehiveResourceManager.getInstance().getResources(elem);
                            }
                        }
                        
                        shownResources.addAll(Arrays.asList(resources));
                        
                        if (javaProject==null) {
                            associatedResources.addAll(Arrays.asList(resources));
                        } else {
                            for(int i=0; i<resources.length; i++) {
                                testMonitor(); // canceled ?
                                try {
                                    CartridgeDescriptor descriptor = CartridgeManager.getInstance().getCartridgeDescriptor(resources[i].getProject());
                                    IPath resourcePath = resources[i].getFullPath();
                                    IJavaElement javaElement = null;
                                    // With source directory /proj/src, the file
                                    // /proj/src/com/x/A.java gives the relative path com/x/A.java
                                    // for findElement, while /proj/src itself leaves no segments
                                    // and becomes its package fragment root.
                                    if (descriptor.getJavaSourceDirectory().isPrefixOf(resourcePath)) {
                                        // java resource
                                        IPath relPath = resourcePath.removeFirstSegments(descriptor.getJavaSourceDirectory().segmentCount());
                                        if (relPath.segmentCount()>0) 
                                            javaElement = javaProject.findElement(relPath);
                                        else 
                                            javaElement = javaProject.findPackageFragmentRoot(resources[i].getFullPath());                                
                                    } else if (1==resourcePath.segmentCount()) {
                                        // A one-segment path such as /proj is a project, shown as
                                        // the Java project.
                                        javaElement = javaProject;
                                    }

                                    if (javaElement!=null) {
                                        associatedResources.add(javaElement);
                                    } else {
                                        associatedResources.add(resources[i]);
                                    }
                                } catch (JavaModelException e) {
                                    // A Java model failure drops only this resource; the loop goes
                                    // on with the next one.
                                    BeehivePlugin.log(e);
                                }
                            }
                        }
	                }
	            }
            }
        }
        
        /**
         * The input must be a Set. A cancellation leaves the rows partly filled and is only
         * swallowed here; selectionChanged notices it through the monitor.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            selectedBeehiveElements = (Set)newInput;
            try {
                refresh();
            } catch (OperationCanceledException ex) {
                // new operation
            }
        }
    }
    
    class ResourceTableLabelProvider extends BeehiveLabelProvider implements ITableLabelProvider {
        
        /**
         * Column 0 shows the element's resource and column 1 its parent container, or the
         * workspace root when the element has no resource.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            if (columnIndex==0) {
                return getImage(getResource(element));
            } else {
                return getImage(getPath(element));
            }
        }
        public String getColumnText(Object element, int columnIndex) {
            if (columnIndex==0) {
                return getText(getResource(element));
            } else {
                // For /proj/src/A.java this prints /proj/src; for the workspace root it prints
                // "/".
                return getPath(element).getFullPath().toString();
            }
        }
        
        /**
         * Any property change relabels the element.
         */
        public boolean isLabelProperty(Object element, String property) {
            return true;
        }
        
        /**
         * Java elements are shown through their underlying resource; a Java model error or any
         * other element type gives null.
         */
        private IResource getResource(Object element) {
            if (element instanceof IResource) {
                return (IResource)element;
            } else if (element instanceof IJavaElement) {
                IResource resource = null;
                try {
                    resource = ((IJavaElement)element).getUnderlyingResource();
                } catch (JavaModelException e) {
                }
                return resource;
            } 
            return null;
        }
        
        private IResource getPath(Object element) {
            IResource resource  = getResource(element);
            if (resource != null) {
                return resource.getParent();
            } 
            return BeehivePlugin.getWorkspace().getRoot();
        }
        
    }

    /**
     * Work is deferred to a job so that a burst of selections loads only the last one.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        if (beehiveView==null || beehiveView.isResourcePartShown()) {
        	if (selectionUpdateJob!=null) {
        		selectionUpdateJob.cancel();
        	}
        	selectionUpdateJob = new Job("Update Resource Part...") {
				protected IStatus run(IProgressMonitor monitor) {
					selectionChanged(monitor, (IStructuredSelection)event.getSelection());
					return Status.OK_STATUS;
				}
        	};
        	// A selection arriving within these 600 ms cancels this job before it starts.
        	selectionUpdateJob.schedule(600);
        }
    }

	/**
	 * Publishes the monitor for testMonitor, then, only if the element set differs from the last
	 * completed one, hands it to the table and records whether loading finished.
	 */
	void selectionChanged(IProgressMonitor monitor, IStructuredSelection event) {
		try {
			// -1 is IProgressMonitor.UNKNOWN, an indeterminate task.
			monitor.beginTask("Update Resources Part", -1);
			progressMonitor = monitor;
	        Set selection = SelectionUtils.getAllBeehiveElementsFromSelection(event);
	        if (!selection.equals(elementsContext)) {
	        	final Set selectedElements = selection;
	        	// syncExec blocks the job until setInput, and so the whole refresh, has finished,
	        	// so the cancel check below sees its outcome.
	        	Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The job may run after the view has closed.
						if (!resourcesTable.getControl().isDisposed()) {
							resourcesTable.setInput(selectedElements);
						}
					}
	        	});
	        	
	            // Recorded after setInput returns. Cleared when refresh was cut short, because
	            // inputChanged swallows the cancellation and the table may be incomplete.
	            elementsContext = monitor.isCanceled() ? null : selection;
	        }
		} finally {
			monitor.done();
			// Clearing the field stops testMonitor from consulting a finished job's monitor.
			progressMonitor = null;
		}
	}
    
    /**
     * Called between items of the refresh; does nothing outside a running update job.
     */
    protected void testMonitor() {
        if (progressMonitor!=null && progressMonitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
}
