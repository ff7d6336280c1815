/*
 * Builds, on first request, a set of the Java elements in the pipelet registry's project whose
 * names fit the pattern "*Pipe*Constants", then follows Java model changes for that project. The
 * constructor registers the instance with JavaCore, so elementChanged runs on every Java model
 * change from then on. Until getConstantContainingTypes has filled the set, events are ignored.
 * After that, the delta child for the registry's project is walked recursively by processDelta. It
 * passes added and removed compilation units to getPipelineConstantsType and adds or removes any
 * type returned.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveOperationManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchResultCollector;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.ISearchPattern;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class PipeletConstantContainingTypesListener implements IElementChangedListener {

    protected CartridgePipeletRegistry pipeletRegistry;

    /**
     * Stays null until getConstantContainingTypes first runs. elementChanged reads null as "not
     * built yet" and skips every delta, so no changes are tracked before the first request.
     */
    protected Set              constantContainingTypes = null;

    public PipeletConstantContainingTypesListener( CartridgePipeletRegistry pipeletRegistry )
    {
        this.pipeletRegistry = pipeletRegistry;

        // Registering here makes the listener live as soon as the object exists, and nothing in
        // this class removes it.
        JavaCore.addElementChangedListener( this );
    }

    public void elementChanged( ElementChangedEvent event )
    {
        if ( constantContainingTypes != null ) {
            IJavaElementDelta delta = event.getDelta();

            IJavaElementDelta[] affectedElements = delta.getChangedChildren();

            for ( int i = 0 ; i < affectedElements.length ; i++ ) {
                IJavaProject elementProject = affectedElements[ i ].getElement().getJavaProject();

                // The null check covers elements with no Java project. The method returns after
                // the first child that belongs to the registry's project, so at most one project
                // delta is processed per event.
                if ( elementProject != null && pipeletRegistry.getJavaProject().equals( elementProject ) ) {
                    processDelta( affectedElements[ i ] );
                    return;
                }
            }
        }
    }

    /**
     * Handles one delta level: added and removed compilation units are checked first, then every
     * affected child is processed recursively, descending the delta tree toward compilation units.
     */
    protected void processDelta( IJavaElementDelta delta )
    {
        // handle added elements
        IJavaElementDelta[] addedChildren = delta.getAddedChildren();

        for ( int i = 0 ; i < addedChildren.length ; i++ ) {
            if ( addedChildren[ i ].getElement() instanceof ICompilationUnit ) {
                IType configType = getPipelineConstantsType( ( ICompilationUnit ) addedChildren[ i ].getElement() );

                if ( configType != null ) {
                    constantContainingTypes.add( configType );
                }
            }
        }

        // handle removed elements
        IJavaElementDelta[] removedChildren = delta.getRemovedChildren();

        for ( int i = 0 ; i < removedChildren.length ; i++ ) {
            if ( removedChildren[ i ].getElement() instanceof ICompilationUnit ) {
                IType configType = getPipelineConstantsType( ( ICompilationUnit ) removedChildren[ i ].getElement() );

                if ( configType != null ) {
                    constantContainingTypes.remove( configType );
                }
            }
        }

        // handle affected elements
        IJavaElementDelta[] affectedChildren = delta.getAffectedChildren();
        
        for ( int i = 0 ; i < affectedChildren.length ; i++ ) {
            processDelta( affectedChildren[ i ] );
        }
    }

    protected IType getPipelineConstantsType( ICompilationUnit unit )
    {
        return null;
    }

    /**
     * Synchronized so two first callers do not both run the search. The field itself is returned,
     * so callers see later changes made by processDelta.
     */
    public synchronized Set getConstantContainingTypes()
    {
        if ( constantContainingTypes == null ) {
            constantContainingTypes = fillConstantsContainingTypes();
        }
        return constantContainingTypes;
    }

    protected Set fillConstantsContainingTypes()
    {
        // Final so the anonymous runnable and collector can fill it. It is returned even when the
        // search fails or is cancelled, and whatever it holds is then cached by
        // getConstantContainingTypes.
        final HashSet constantsContainingTypes = new HashSet();

        try {
            BeehiveOperationManager.getInstance().run( true, true, new IRunnableWithProgress() {

                public void run( final IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
                {
                    SearchEngine engine = new SearchEngine();

                    // The scope is limited to the registry's Java project, so elements from other
                    // projects never enter the set.
                    IJavaSearchScope scope = SearchEngine.createJavaSearchScope( new IJavaElement[] {
                        pipeletRegistry.getJavaProject() } );

                    // Case-insensitive wildcard name: it matches names containing "Pipe" and
                    // ending in "Constants", for example PipeletConstants ("Pipe", then "let",
                    // then "Constants") or MyPipelineConstants.
                    ISearchPattern searchPattern = SearchEngine.createSearchPattern( "*Pipe*Constants", 0, 0, false );

                    try {
                        engine.search( BeehivePlugin.getWorkspace(), searchPattern, scope, new IJavaSearchResultCollector() {

                            public void aboutToStart()
                            {
                            }

                            public void done()
                            {
                            }

                            public IProgressMonitor getProgressMonitor()
                            {
                                return monitor;
                            }

                            public void accept( IResource resource, int start, int end, IJavaElement element, int accuracy ) throws CoreException
                            {
                                // Every match is added as reported, with no check of accuracy or
                                // element kind. The HashSet drops duplicates.
                                constantsContainingTypes.add( element );
                            }
                        } );
                    }
                    catch ( JavaModelException e1 ) {
                        // Wrapped so the failure can leave run through its declared exception and
                        // be logged by the outer catch.
                        throw new InvocationTargetException( e1 );
                    }

                }

            } );
        }
        catch ( InvocationTargetException x ) {
            // A search failure is only logged. The possibly empty set is still returned and
            // cached, so the search is not retried.
            BeehivePlugin.log( x );
        }
        catch ( InterruptedException x ) {
            // user clicked cancel
        }

        return constantsContainingTypes;
    }

}
