/*
 * Shows the dictionary accesses (reads and writes of object paths) made by the elements currently
 * in scope, as a tree that is either flat or grouped by owning node or by Java type. When linking
 * is enabled, selections from the workbench or the active editor set elementsInScope.
 * refreshViewer then restarts a delayed background job, which asks the access-set manager for the
 * accesses, builds root elements in the chosen grouping and hands them to the viewer on the UI
 * thread. The grouping mode is kept in the dialog settings, so the view reopens in the same
 * layout.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.BeehiveStatus;
import com.dralelor.studio.common.ui.utils.SWTUtil;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.IRefreshable;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;
import com.dralelor.studio.core.common.SimpleWorkbenchAdapter;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessHistoryItem;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryAccessSetManager;
import com.dralelor.studio.core.dictionary.IDictionaryProvider;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;
import com.dralelor.studio.core.pipeline.node.IObjectPath;
import com.dralelor.studio.core.pipeline.node.IPipelineNode;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveElementSorter;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.view.action.DictionaryViewActionGroup;
import com.dralelor.studio.view.action.ReferencedJavaElementActionGroup;
import com.dralelor.studio.view.filter.HideDictionaryReadAccessesFilter;
import com.dralelor.studio.view.filter.HideDictionaryWriteAccessesFilter;
import com.dralelor.studio.view.filter.HideSystemDictionaryAccessesFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class DictionaryView
extends BeehiveTreeView
implements IHelpAssigned
{
    public final static String DICTIONARY_VIEW_ID = "com.dralelor.studio.ui.views.dictionaryView";
    
    /**
     * Grouping modes for the tree; run treats any value other than SHOW_OWNERS or SHOW_TYPES as
     * flat, and setShowingType stores the chosen value in the dialog settings under showType.
     */
    public static final int SHOW_FLAT = 0;
    public static final int SHOW_OWNERS = 1;
    public static final int SHOW_TYPES = 2;
    
    public static final String HELP_ID = "com.dralelor.studio.core.dictionaryView";
    
    private static final String MEMENTO_SHOWING_TYPE = "showType";
    protected int showingType = SHOW_FLAT;
    
    
    /**
     * Beehive elements that provide a dictionary and whose accesses are shown;
     * refreshViewerForElements replaces the whole list rather than changing it, and the refresh
     * job reads it from its own thread.
     */
    protected List elementsInScope = new ArrayList();
    
    /**
     * Created lazily by refreshViewer and then reused, so refreshes of this view all go through
     * this one job instance.
     */
    protected DictionaryRefreshJob dictionaryRefreshJob;
    
    @Override
    protected void initViewer()
    {
        super.initViewer();
        showBusyForViewFamily();
        
        getViewer().setLabelProvider( new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY) );
        getViewer().setContentProvider( new BeehiveContentProvider() {
            
            // The input is the list of roots built by the refresh job.
            @Override
            public Object[] getElements(Object inputElement)
            {
                return ((List) inputElement).toArray();
            }
            
            @SuppressWarnings("unchecked")
            @Override
            public Object getParent(Object element)
            {
                // In a grouped mode a top-level variable has no parent of its own, so its group is
                // found by scanning each root's children; a variable shared by two owners resolves
                // to the first group in the input that lists it. Every root is cast to
                // AccessesByOwner, which holds because the grouped modes only put such groups into
                // the input.
                if ((DictionaryView.this.getShowingType() != DictionaryView.SHOW_FLAT) &&
                    (element instanceof ObjectPathVariable) &&
                    (((ObjectPathVariable)element).getParent() == null))
                {
                    List roots = (List) getViewer().getInput();
                    Iterator rootIter = roots.iterator();
                    while (rootIter.hasNext()) {
                        AccessesByOwner abo = (AccessesByOwner) rootIter.next();
                        Object[] children = abo.getChildren( abo );
                        for (int i = 0; i < children.length; i++) {
                            if (element.equals( children[i] )){ 
                                return abo;
                            }
                        }
                    }
                }
                return super.getParent( element );
            }
        
        });
        getViewer().setSorter( new BeehiveElementSorter() {
                    
            public int compare( Viewer viewer, Object e1, Object e2 )
            {
                int sort = super.compare( viewer, e1, e2 );
                
                if ((e1 instanceof ObjectPathVariable) && (e2 instanceof ObjectPathVariable)) {
                    ObjectPathVariable opv1 = (ObjectPathVariable) e1;
                    ObjectPathVariable opv2 = (ObjectPathVariable) e2;
                    // Write accesses sort before read accesses, and the base sorter's order
                    // decides only when both variables have the same kind; e.g. a write to b comes
                    // before a read of a.
                    if (opv1.getAccess().isWriteAccess() == opv2.getAccess().isWriteAccess()) {
                        return sort;
                    } else {
                        return opv1.getAccess().isWriteAccess() ? -1 : 1; 
                    }
                }
                return sort;
            }
            
        });
        
        // The viewer matches elements through this comparer when it restores expansion and
        // selection, so after a refresh a new IObjectPath instance with the same object path
        // counts as the same tree item; other elements fall back to their own equals and hashCode.
        getViewer().setComparer(new IElementComparer() {
			public boolean equals(Object a, Object b) {
				if ((a instanceof IObjectPath) && (b instanceof IObjectPath)) {
					return ((IObjectPath)a).getObjectPath().equals(((IObjectPath)b).getObjectPath());
				}
				return a.equals(b);
			}
			public int hashCode(Object element) {
				if(element instanceof IObjectPath) {
					return ((IObjectPath)element).getObjectPath().hashCode();
				}
				return element.hashCode();
			}
		});
        
        
        final IDialogSettings dialogSettings = this.getDialogSettings();
        // getInt throws NumberFormatException when no value is stored yet, so a first start falls
        // back to flat mode; since showingType starts as SHOW_FLAT, a stored 0 triggers no refresh
        // here.
        try {
            setShowingType( dialogSettings.getInt( MEMENTO_SHOWING_TYPE ) );
        }
        catch ( NumberFormatException nfe ) {
            setShowingType( SHOW_FLAT );
        }
        
        // if linking is enabled and we have a selection..use that to present
        if (isLinkingEnabled() && getSite() != null) {
            final ISelectionProvider selProvider = getSite().getSelectionProvider();
            if (selProvider != null) {
                ISelection selection = selProvider.getSelection();
                if (selection instanceof IStructuredSelection) {
                    this.refreshViewerForElements( ((IStructuredSelection)selection).toArray() );
                }
            }
        }
    }
    
    @Override
    protected void editorActivated( IEditorPart editor )
    {
        if (isLinkingEnabled()) {
            final ISelectionProvider selProvider = editor.getEditorSite().getSelectionProvider();
            if (selProvider != null) {
                ISelection selection = selProvider.getSelection();
                // A structured editor selection goes through the same path as a global selection;
                // for any other selection the editor itself is tried as a BeehiveElement, so the
                // view can still be scoped to the edited element.
                if (selection instanceof IStructuredSelection) {
                    this.handleGlobalSelection( (IStructuredSelection)selection );
                } else {
                    BeehiveElement belement = editor.getAdapter( BeehiveElement.class );
                    if (belement != null) {
                        this.refreshViewerForElements( new BeehiveElement[]{ belement } );
                    }
                }
            }
        }
    }
    
    public boolean supportsDescriptionArea() {
    	return true;
    }
    
    protected void handleGlobalSelection( IStructuredSelection ss )
    {
        if (isLinkingEnabled()) {
            this.refreshViewerForElements( ss.toArray() );
        }
    }
    
    /**
     * Keeps only the elements that adapt to a BeehiveElement offering an IDictionaryProvider, in
     * selection order; if none qualify, scopeNow stays null and the previous scope and tree are
     * kept.
     */
    protected void refreshViewerForElements( Object[] elements ) {
        List scopeNow = null;
        for (int i = 0; i < elements.length; i++) {
            BeehiveElement selElement = AdapterTool.getAdaptedBeehiveElement( elements[i] );
            if (selElement != null) {
                if (selElement.getAdapter( IDictionaryProvider.class ) != null) {
                    if (scopeNow == null) scopeNow = new ArrayList();
                    scopeNow.add( selElement );
                }
            }
        }
        // List equality is order-sensitive: reselecting the same two nodes in the same order
        // causes no refresh, but swapping their order does.
        if ((scopeNow != null) && (!scopeNow.equals( elementsInScope ))){
            elementsInScope = scopeNow;
            this.refreshViewer();
        }
    }
    
    
    @Override
    protected void createActionGroups( List actionGroups )
    {
        super.createActionGroups( actionGroups );
        
        actionGroups.add( new DictionaryViewActionGroup( this ) );
        actionGroups.add( new ReferencedJavaElementActionGroup( getSite() ) );
    }

    
    @Override
    protected List getViewerFilters()
    {
        List filters = new ArrayList(2);
        filters.add( new HideDictionaryReadAccessesFilter() );
        filters.add( new HideSystemDictionaryAccessesFilter() );
        filters.add( new HideDictionaryWriteAccessesFilter() );
        return filters;
    }

    /**
     * Each call cancels any pending run and restarts the 300 ms delay, so a burst of selection
     * changes produces one refresh after the last of them.
     */
    protected void refreshViewer() {
        if (dictionaryRefreshJob == null) {
            dictionaryRefreshJob = new DictionaryRefreshJob( "Determine Dictionary" );
            dictionaryRefreshJob.setPriority( Job.LONG );
        }
        dictionaryRefreshJob.cancel();
        dictionaryRefreshJob.schedule( 300 );
    }
    
    
    protected String getViewID()
    {
        return DICTIONARY_VIEW_ID;
    }
    
    
    
    /**
     * Tree group for one owner (a history owner or a DictionaryAccessType) and the variables it
     * accesses; label, image and parent come from the owner's workbench adapter, and the children
     * are the same fixed array whatever element is passed.
     */
    public class AccessesByOwner
    extends PlatformObject
    implements IWorkbenchAdapterExtension, IPipelineNode
    {
        Object owner;
        ObjectPathVariable[] accesses;
        IWorkbenchAdapter adapter;
        
        AccessesByOwner( Object owner, ObjectPathVariable[] accesses, IWorkbenchAdapter adapter ) {
            this.owner = owner;
            this.accesses = accesses;
            this.adapter = adapter;
        }
        
        /**
         * Answers IWorkbenchAdapter with itself so the owner-based methods below are used for
         * display; any other request is delegated to the owner, and a non-adaptable owner yields
         * null.
         */
        public Object getAdapter( Class searchClass )
        {
            if (searchClass == IWorkbenchAdapter.class) {
                return this;
            }
            if (owner instanceof IAdaptable) {
                return ((IAdaptable)owner).getAdapter( searchClass );
            }
            return null;
        }

        public String getDescription( Object element )
        {
            return AdapterTool.getDescription( owner );
        }
        
        public String getFormatedDescription( Object o ) {
            return this.getDescription( o );
        }

        public Object[] getChildren( Object element )
        {
            return accesses;
        }
        
        /**
         * True if at least one child is a read access; an empty group has neither reads nor
         * writes.
         */
        public boolean hasReadAccesses() 
        {
            for (int i = 0; i < accesses.length; i++) {
                if (!accesses[i].getAccess().isWriteAccess()) {
                    return true;
                }
            }
            return false;
        }
        
        
        public boolean hasWriteAccesses() 
        {
            for (int i = 0; i < accesses.length; i++) {
                if (accesses[i].getAccess().isWriteAccess()) {
                    return true;
                }
            }
            return false;
        }
        
       
        public ImageDescriptor getImageDescriptor( Object object )
        {
            return adapter != null ? adapter.getImageDescriptor( owner ) : null;
        }

        
        public Object getOwner()
        {
            return this.owner;
        }
        
        public String getLabel( Object o )
        {
            // Without an adapter the label falls back to the owner's string form, and
            // String.valueOf turns a null owner into "null" instead of failing.
            return adapter != null ? adapter.getLabel( owner ) : String.valueOf( owner );
        }

        
        public Object getParent( Object o )
        {
            return adapter != null ? adapter.getParent( owner ) : null;
        }

    }
    
    /**
     * A workbench adapter presenting the Java type that dictionary accesses are grouped by.
     */
    class DictionaryAccessType extends SimpleWorkbenchAdapter implements IAdaptable {
    
        private final String typeName;
        private final IJavaProject javaProject;
            
        DictionaryAccessType( IJavaProject javaProject, String typeName ) {
            this.javaProject = javaProject;
            this.typeName = typeName;
        }
        
        /**
         * Cuts the name at its first '[' before lookup, e.g. "java.lang.String[][]" becomes
         * "java.lang.String"; a '[' at index 0 is left in place. A Java model failure is swallowed
         * and, like a missing project or an unknown type, gives null.
         */
        public IType getType() {
            if (javaProject != null) {
                String signature = typeName;
                if (signature.indexOf( "[" ) > 0) {
                    signature = signature.substring( 0, signature.indexOf( "[" ) );
                }
                try {
                    return javaProject.findType( signature );
                } catch ( JavaModelException e ) {
                }
            }
            return null;
        }
        
        /**
         * Appends one "[]" per array dimension to the resolved type's label, so
         * "java.lang.String[][]" shows the type's label plus "[][]"; an unresolved type shows the
         * raw name, brackets included.
         */
        public String getLabel( Object o ) {
            IType type = getType();
            if (type != null) {
                String label = AdapterTool.getLabel( type );
                String arrays = "";
                for (int i = 0; i < this.getArrayCount(); i++) arrays += "[]";
                return label + arrays;
            }
            return typeName;
        }
        
        /**
         * Without a project no lookup is possible, so a generic class icon is used; with a
         * project, a type that does not resolve gets the unknown icon instead.
         */
        public ImageDescriptor getImageDescriptor( Object object ) {
            if (javaProject != null) {
                return getType() != null ? AdapterTool.getImage( getType() ) : BeehivePlugin.getImageDescriptor( "unknown.gif" );
            } else {
                return BeehivePlugin.getImageDescriptor( "class.gif" );
            }
        }
        
        /**
         * createTypeSignature turns "java.lang.String[][]" into "[[Ljava.lang.String;", whose
         * leading brackets getArrayCount counts as 2; a name without brackets gives 0.
         */
        public int getArrayCount() {
           String ts = Signature.createTypeSignature( typeName, true);
           return Signature.getArrayCount( ts );
        }
        
        /**
         * Returns itself for IWorkbenchAdapter; other adapters come from the resolved IType, and
         * the result is null when the type does not resolve.
         */
        public Object getAdapter( Class adapter ) {
            if (IWorkbenchAdapter.class == adapter) return this;
            IType type = getType();
            if (type != null) {
                return type.getAdapter( adapter );
            }
            return null;
        }
        
        /**
         * Equality and hash use only typeName and ignore javaProject, so the same name from two
         * projects gives equal elements.
         */
        public int hashCode() {
            return typeName.hashCode();
        }
        
        public boolean equals( Object other ) {
            if (other instanceof DictionaryAccessType) {
                return typeName.equals( ((DictionaryAccessType)other).typeName );
            }
            return false;
        }
    }
    
    
    
    
    /**
     * Background job that rebuilds the tree input from elementsInScope; it does all computation
     * off the UI thread and touches the viewer only through asyncExec.
     */
    class DictionaryRefreshJob
    extends Job
    {
        
        public DictionaryRefreshJob(String title) {
            super(title);
        }
        
       
        protected IStatus run( IProgressMonitor pm )
        {
            try {
                pm.beginTask( "Determine dictionary...", IProgressMonitor.UNKNOWN  );
                
                // An empty scope is passed as an empty array; a null result leaves the access list
                // empty, so every grouping produces no roots.
                final DictionaryAccessSet access = DictionaryAccessSetManager.getInstance().getAccessSet( (BeehiveElement[]) elementsInScope.toArray( new BeehiveElement[0] ), pm );

                final RefreshForcingArrayList inputElements = new RefreshForcingArrayList();
                
                List accesses = new ArrayList();
                if (access != null) {
                    accesses.addAll( Arrays.asList(access.getReadAccesses()) );
                    accesses.addAll( Arrays.asList(access.getWriteAccesses()) );
                }
                
                
                if (SHOW_OWNERS == getShowingType()) {
                    computeGroupedByOwnerElements( inputElements, accesses, access, pm );
                } else if (SHOW_TYPES == getShowingType()) { 
                    computeGroupedByTypeElements( inputElements, accesses, access, pm );
                } else {
                    computeFlatElements( inputElements, accesses, access, pm );
                }
                
                // A run cancelled by refreshViewer while it was computing returns here without
                // touching the viewer.
                if (pm.isCanceled()) return Status.CANCEL_STATUS;
                SWTUtil.asyncExec( new Runnable() {
                    public void run() {
                        // Redraw is off while the input is swapped so the tree is not repainted
                        // halfway. Expansion and selection are captured before the swap and
                        // restored after it, matched by object path through the comparer, because
                        // replacing the input would otherwise lose them.
                        getViewer().getControl().setRedraw( false );
                        
                        Object[] expanded = getTreeViewer().getExpandedElements();
                        ISelection selection = getTreeViewer().getSelection(); 
                        getViewer().setInput( inputElements );
                        getTreeViewer().setExpandedElements( expanded );
                        getTreeViewer().setSelection( selection );
                        
                        getViewer().getControl().setRedraw( true );
                    }
                } );
            } catch (CoreException e) {
                // A failure while computing the access set is reported as an error status with
                // code 12 instead of updating the tree.
                return BeehiveStatus.createError( "com.dralelor.studio.core", 12, "", e );
            } finally {
                pm.done();
            }
            return Status.OK_STATUS;
        }

        /**
         * The job belongs to the family of this view instance, so family-based job queries made
         * with the view find it.
         */
        public boolean belongsTo( Object family )
        {
            return family.equals( DictionaryView.this );
        }
        
        
            
        
        /**
         * Tree input that is also IRefreshable; refreshing it reschedules the job, which then
         * builds a fresh input list instead of updating this one.
         */
        class RefreshForcingArrayList 
        extends ArrayList 
        implements IRefreshable
        {
            private static final long serialVersionUID = 3977865063983755832L;
            
            
            public void refresh()
            throws BeehiveCoreException
            {
                refreshViewer();
            }
            
        }
        
    }
    
    /**
     * Groups variables by the type name of their access, and a HashSet drops a variable reached by
     * several accesses of the same type. access is dereferenced only when at least one group
     * exists, which needs a non-null access set, and each group's owner is a DictionaryAccessType
     * bound to that set's Java project.
     */
    protected void computeGroupedByTypeElements( List inputElements, List accesses, DictionaryAccessSet access, IProgressMonitor pm ) {
        Map elements = new HashMap();
        Iterator iter = accesses.iterator();
        while (iter.hasNext()) {
            DictionaryAccess pathAccess = (DictionaryAccess)iter.next();
            
            String type = pathAccess.getTypeName();
            if (!elements.containsKey( type )) { 
                elements.put( type, new HashSet() );
            }
            Set typeElements = (Set) elements.get( type );
            typeElements.add( pathAccess.getObjectPathVariable() );
        }
            
        Iterator elIter = elements.entrySet().iterator();
        while (elIter.hasNext()) {
            Map.Entry entry = (Map.Entry) elIter.next();
            DictionaryAccessType dat = new DictionaryAccessType( access.getJavaProject(), String.valueOf(entry.getKey()) );
            inputElements.add( new AccessesByOwner(dat, (ObjectPathVariable[])((Set)entry.getValue()).toArray(new ObjectPathVariable[0]), AdapterTool.getWorkbenchAdapter( dat ))
                );
        }
    }
    
    /**
     * Adds an access's variable to the group of every owner in its history, so one variable can
     * appear under several owners, and an access with an empty history appears in no group. An
     * owner without a workbench adapter is shown with a fixed Pipeline Engine label, icon and
     * description.
     */
    protected void computeGroupedByOwnerElements( List inputElements, List accesses, DictionaryAccessSet access, IProgressMonitor pm ) {
        Map elements = new HashMap();
        Iterator iter = accesses.iterator();
        while (iter.hasNext()) {
            DictionaryAccess pathAccess = (DictionaryAccess)iter.next();
            Iterator histIter = pathAccess.getHistory().iterator();
            while (histIter.hasNext()) {
                DictionaryAccessHistoryItem historyItem = (DictionaryAccessHistoryItem) histIter.next();
                
                // group by owner..i.e. the nodes..in case of a subpipeline...the subpipeline..and in that sub-pipeline invidvually.
                if (!elements.containsKey( historyItem.getOwner() )) { 
                    elements.put( historyItem.getOwner(), new HashSet(2) );
                }
                Set ownerElements = (Set) elements.get( historyItem.getOwner() );
                ownerElements.add( pathAccess.getObjectPathVariable() );
            }
        }
            
        Iterator elIter = elements.entrySet().iterator();
        while (elIter.hasNext()) {
            Map.Entry entry = (Map.Entry) elIter.next();
            
            IWorkbenchAdapter adapter = AdapterTool.getWorkbenchAdapter( entry.getKey() );
            if (adapter == null) {
                adapter = new SimpleWorkbenchAdapter( "Pipeline Engine", BeehivePlugin.getImageDescriptor( "element/pipeline_engine.gif" ), "Standard variables that are provided by the system." ); 
            }
            inputElements.add( new AccessesByOwner( entry.getKey(), (ObjectPathVariable[])((Set)entry.getValue()).toArray(new ObjectPathVariable[0]), adapter )
                );
        }
    }

    
    /**
     * Keeps one write entry per key: a mandatory write replaces any earlier entry, while an
     * optional write only fills an empty key, so a mandatory write to k wins over an optional one
     * in either order.
     */
    protected void computeFlatElements( List inputElements, List accesses, DictionaryAccessSet access, IProgressMonitor pm ) {
        // find effective elements referenced by a node
        Map effectiveReadElements = new HashMap();
        Map effectiveWriteElements = new HashMap();
        Iterator iter = accesses.iterator();
        while (iter.hasNext()) {
            DictionaryAccess pathAccess = (DictionaryAccess)iter.next();
           
            if (pathAccess.isWriteAccess()) {
                if (!pathAccess.isOptional()) {
                    effectiveWriteElements.put( pathAccess.getKey(), pathAccess.getObjectPathVariable() );
                } else {
                    if (!effectiveWriteElements.containsKey( pathAccess.getKey() )) {
                        effectiveWriteElements.put( pathAccess.getKey(), pathAccess.getObjectPathVariable() );
                    }
                }
            } else {
                // For reads, an optional access always replaces the entry under the plain key;
                // e.g. mandatory reads r1, r2, r3 of k leave r1 under k and r3 under "###k", and a
                // later optional read of k would replace r1.
                if (pathAccess.isOptional()) {
                    effectiveReadElements.put( pathAccess.getKey(), pathAccess.getObjectPathVariable() );
                } else {
                    // a repeated mandatory read access is kept under a separate key
                    if (!effectiveReadElements.containsKey( pathAccess.getKey() )) {
                        effectiveReadElements.put( pathAccess.getKey(), pathAccess.getObjectPathVariable() );
                    } else {
                        effectiveReadElements.put( "###" + pathAccess.getKey(), pathAccess.getObjectPathVariable() );
                    }
                }
            }
        }
        // Read entries come before write entries in the input; order within each comes from
        // HashMap iteration and is left to the sorter.
        inputElements.addAll( effectiveReadElements.values() );
        inputElements.addAll( effectiveWriteElements.values() );
    }
    

    public int getShowingType()
    {
        return showingType;
    }
    
    /**
     * Setting the current mode again does nothing; a new mode is saved in the dialog settings and
     * triggers a rebuild of the tree in that grouping.
     */
    public void setShowingType( int showingType )
    {
        if (this.showingType != showingType) {
            getDialogSettings().put( MEMENTO_SHOWING_TYPE, showingType );
            this.showingType = showingType;
            this.refreshViewer();
        }
    }
    
    public String getHelpID()
    {
        return HELP_ID;
    }
    

}
