/*
 * Editor action for pipelet source editors that shows an information popup at the caret and
 * inserts code reaching a chosen pipelet property. setActiveEditor makes a working copy of the
 * editor's pipelet and installs one InformationPresenter per editor. Presenters are kept in
 * registeredEditors and uninstalled by a part listener when their editor closes. run shows the
 * presenter only where the registry's Java tools allow configuration access at the selection
 * offset. The presenter's provider then builds a PipeletPropertyAccessInformation for the popup.
 * handlePropertySelected takes a chosen property and either writes an existing field or local
 * variable name over the selection or has the Java tools generate a new access.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.core.pipelet.java.CartridgePipeletJavaTools;
import com.dralelor.studio.core.pipelet.java.DictionaryAccessCreationContext;
import com.dralelor.studio.util.BeehiveCompilationUnit;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.action.ActionTools;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class AccessPipelineDictionaryAction implements IEditorActionDelegate, IHelpAssigned {

    public static final String HELP_ID         = "com.dralelor.studio.core.accessPipelineDictionaryAction";

    /**
     * Maps each editor part to its presenter. An entry is removed when its editor is closed.
     */
    protected Map              registeredEditors     = new HashMap();

    /**
     * The editor from the last setActiveEditor call that showed a pipelet. It is null otherwise or
     * after that editor closes. run and handlePropertySelected get their viewer from it.
     */
    protected IEditorPart      targetEditor          = null;

    /**
     * Presenter belonging to targetEditor, fetched again from registeredEditors on each activation
     * of an editor.
     */
    protected InformationPresenter presenter = null;

    /**
     * A working copy made anew on every activation of a pipelet editor. The information provider
     * and getPipelet hand it out.
     */
    protected CartridgePipelet cartridgePipelet      = null;
    
    /**
     * True only while handlePropertySelected runs, including when it returns early or throws.
     */
    protected boolean          isHandlingAction      = false;

    public void setActiveEditor( IAction action, IEditorPart targetEditor )
    {
        // Help is attached on every editor change, before the pipelet check, so it applies even
        // when the action ends disabled.
        ActionTools.handleActionHelp( action, this );

        BeehiveElement beehiveElement = SelectionUtils.getBeehiveElementFromWorkbenchPart( targetEditor );

        if ( beehiveElement instanceof CartridgePipelet ) {
            try {
                this.targetEditor = targetEditor;
                // If createWorkingCopy throws, the catch clears the pipelet and disables the
                // action, but targetEditor keeps the new editor.
                cartridgePipelet = ( CartridgePipelet ) ( ( CartridgePipelet ) beehiveElement ).createWorkingCopy();

                // A presenter is created at most once per editor; later activations of the same
                // editor reuse the mapped one.
                if ( !registeredEditors.containsKey( targetEditor ) ) {
                    Object viewerObject = targetEditor.getAdapter( ITextOperationTarget.class );

                    // Only editors that adapt ITextOperationTarget to a SourceViewer get a
                    // presenter. For any other editor nothing is registered and the action is
                    // disabled below.
                    if ( viewerObject instanceof SourceViewer ) {
                        SourceViewer targetViewer = ( SourceViewer ) viewerObject;

                        presenter = new InformationPresenter( new IInformationControlCreator() {
    
                            public IInformationControl createInformationControl( Shell parent )
                            {
                                // Each control created is handed this action instance.
                                return new AccessPipelineDictionaryInformationControl( AccessPipelineDictionaryAction.this, parent );
                            }
                        } );
                        presenter.setAnchor( AbstractInformationControlManager.ANCHOR_GLOBAL );
                        IInformationProvider provider = new PipeletPropertiesInformationProvider();
                        // Registered for the default content type only, so the provider answers
                        // only inside partitions of that type.
                        presenter.setInformationProvider( provider, IDocument.DEFAULT_CONTENT_TYPE );
                        // 40 character widths by 20 lines, enforced as a minimum size and not as a
                        // maximum.
                        presenter.setSizeConstraints( 40, 20, true, false );
    
                        presenter.install( targetViewer );
    
                        registeredEditors.put( targetEditor, presenter );
                        // Needed so the map entry and the installed presenter are released when
                        // the editor closes. Without it, closed editors would stay keys in the
                        // map.
                        uninstallOnClose( targetEditor, presenter );
                    }
                }

                // Checked again because the creation branch above may have registered nothing.
                if ( registeredEditors.containsKey( targetEditor ) ) {
                    presenter = ( InformationPresenter ) registeredEditors.get( targetEditor );
                    action.setEnabled( true );
                }
                else {
                    action.setEnabled( false );
                }
            }
            catch( CoreException t ) {
                cartridgePipelet = null;
                action.setEnabled( false );                
            }
        }
        else {
            this.targetEditor = null;
            cartridgePipelet = null;
            action.setEnabled( false );
        }
    }

    public void run( IAction action )
    {
        // All three must be set. Each one can be cleared by setActiveEditor or by the close
        // listener.
        if ( targetEditor != null && presenter != null && cartridgePipelet != null ) {
            Object viewerObject = targetEditor.getAdapter( ITextOperationTarget.class );

            if ( viewerObject instanceof SourceViewer ) {
                SourceViewer targetViewer = ( SourceViewer ) viewerObject;

                ISelection selection = targetViewer.getSelection();

                if ( selection instanceof TextSelection ) {
                    TextSelection textSelection = ( TextSelection ) selection;
    
                    CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(cartridgePipelet);

                    // Only configuration access gates the popup here. Whether dictionary
                    // properties may be offered is worked out later by the provider for the same
                    // offset.
                    if ( registry.getPipeletJavaTools().canAccessConfiguration( cartridgePipelet, textSelection.getOffset() ) ) {
                        presenter.showInformation();
                    }
                }
            }
        }
    }

    public void selectionChanged( IAction action, ISelection selection )
    {
    }

    private void uninstallOnClose( final IEditorPart editor, final InformationPresenter installed )
    {
        final IWorkbenchPage page = editor.getSite().getPage();
        page.addPartListener( new IPartListener() {

            public void partClosed( IWorkbenchPart part )
            {
                // Compared by identity with the editor the presenter was installed in, so other
                // parts closing are ignored. The listener removes itself, so this runs once.
                if ( part == editor ) {
                    page.removePartListener( this );
                    installed.uninstall();
                    registeredEditors.remove( editor );
                    // The active fields are cleared only when the closing editor is still the
                    // target, so the state of another active editor is kept.
                    if ( targetEditor == editor ) {
                        targetEditor = null;
                        presenter = null;
                    }
                }
            }

            public void partActivated( IWorkbenchPart part )
            {
            }

            public void partBroughtToTop( IWorkbenchPart part )
            {
            }

            public void partDeactivated( IWorkbenchPart part )
            {
            }

            public void partOpened( IWorkbenchPart part )
            {
            }
        } );
    }

    public CartridgePipelet getPipelet()
    { 
        return cartridgePipelet;
    }

    class PipeletPropertiesInformationProvider implements IInformationProvider, IInformationProviderExtension {

        public String getInformation( ITextViewer textViewer, IRegion subject )
        {
            Object obj = getInformation2( textViewer, subject );

            // Plain-text form of the same information, for callers that use the older interface.
            return ( obj != null ) ? obj.toString() : null;
        }

        public IRegion getSubject( ITextViewer textViewer, int offset )
        {
            // A zero-length region at the caret, so the information depends on the offset alone.
            return new Region( offset, 0 );
        }

        public Object getInformation2( ITextViewer textViewer, IRegion subject )
        {
            if ( cartridgePipelet != null ) {
                // Built anew on each showing from the current working copy.
                CartridgePipeletJavaTools tool = CartridgePipeletRegistry.getCartridgePipeletRegistry( cartridgePipelet ).getPipeletJavaTools();
                
                PipeletPropertyAccessInformation info = new PipeletPropertyAccessInformation();
    
                info.pipelet = cartridgePipelet;
                // Example: an offset where configuration access is allowed but dictionary access
                // is not gives allowConfigProperties true and allowDictionaryProperties false.
                info.allowConfigProperties = tool.canAccessConfiguration( cartridgePipelet, subject.getOffset() );
                info.allowDictionaryProperties = tool.canAccessDictionary( cartridgePipelet, subject.getOffset() );
    
                return info;
            }
            else {
                return null;
            }
        }
    }

    class PipeletPropertyAccessInformation {
        protected CartridgePipelet  pipelet;

        protected boolean           allowConfigProperties;

        protected boolean           allowDictionaryProperties;

        protected boolean           allowSessionProperties;
    }

    /**
     * Inserts code for the chosen property at the target editor's current selection. A null
     * property does nothing. When needsCreation is true, the descriptor is saved before any text
     * is touched.
     */
    public void handlePropertySelected( CartridgePipeletProperty property, boolean needsCreation )
    {
        try {
            isHandlingAction = true;
    
            if ( property != null ) {
                if ( needsCreation ) {
                    // save the descriptor with the new property
                    try {
                        // A new property is saved before any code is inserted. On failure the
                        // descriptor is reloaded and the error is reported, and no code is
                        // inserted.
                        property.getPipelet().save();
                    }
                    catch ( CoreException x ) {
                        try {
                            // After a failed save, the descriptor is reloaded from storage. A
                            // reload failure is only logged, so the user still sees the save
                            // error.
                            property.getPipelet().load();
                        }
                        catch ( BeehiveCoreException e ) {
                            BeehivePlugin.log( e );
                        }
    
                        ExceptionHandler.handle( x, "Descriptor unsaved", new StringBuilder( "Could not add property " ).append( property.getIdentifyingName() ).append( "." ).toString() );
                        return;
                    }
                }
    
                // create the value accessor in the target editor
                try {
                    // Once obtained, the compilation unit is disposed in the finally below on
                    // every path.
                    final BeehiveCompilationUnit cu = property.getPipelet().getCompilationUnit();
                    try {
        
                        Object viewerObject = targetEditor.getAdapter( ITextOperationTarget.class );
        
        
                        if ( viewerObject instanceof SourceViewer ) {
                            final SourceViewer targetViewer = ( SourceViewer ) viewerObject;
                            ISelection selection = targetViewer.getSelection();
                        
                            if ( selection instanceof TextSelection ) {
                                TextSelection textSelection = ( TextSelection ) selection;
        
                                CartridgePipeletRegistry pipeletRegistry = CartridgePipeletRegistry.getCartridgePipeletRegistry( property );
                                
                                // first, let's have a check what we have to insert
                                final CartridgePipeletJavaTools tool = pipeletRegistry.getPipeletJavaTools(); 
        
                                try {
                                    boolean addNewVariable = true;
                                    
                                    String variableName = null;
                                
                                    // The unit's primary type is the scope for the field and local
                                    // variable lookups below.
                                    IType config = cu.ensurePrimaryType();
        
                                    // check if there is an instance variable already configured
                                    if ( ( property.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_CONFIG ) != 0 ) {
                                        // A config property reuses its field's name if a field is
                                        // found. A new variable is still requested when the field
                                        // is missing, does not exist or is not initialized, so
                                        // both the name and a new access can be inserted.
                                        IField field = tool.getAssociatedField( null, property, config );
        
                                        addNewVariable = field == null || !field.exists() || !tool.configPropertyIsInitialized( property, config );
                                        
                                        variableName = field != null ? field.getElementName() : null;
                                    }
                                    else {
                                        // search for a local variable that might be used as the return value
                                        variableName = tool.getAssociatedLocalVariableName( property, config, textSelection.getOffset() );
        
                                        addNewVariable = variableName == null;
                                    }
        
                                    // we have something we can use
                                    if ( variableName != null ) {
                                        // Overwrites the selected text with the name and moves the
                                        // caret past it. Example: offset 120, selection length 3
                                        // and name "count" replace those 3 characters and put the
                                        // caret at 125.
                                        cu.getBuffer().replace( textSelection.getOffset(), textSelection.getLength(), variableName );
                                        targetViewer.setSelection( new TextSelection( textSelection.getOffset() + variableName.length(), 0 ), true );
                                    }
        
                                    // we have to add things by ourselves now
                                    if ( addNewVariable ) {
                                        // The context carries the selection into the generation
                                        // step and may return a suggested selection. It is
                                        // disposed in the finally whether or not generation
                                        // succeeds.
                                        DictionaryAccessCreationContext creationContext = DictionaryAccessCreationContext.getAccessCreationContext( property );
        
                                        try {
                                            creationContext.setSelectedText( textSelection );
                                            // choosing the property asks for its access, whatever the context's default
                                            creationContext.setDoNotCreate( false );
        
                                            tool.createPipeletPropertyAccess( property );
        
                                            // Uses the suggested selection when one was set;
                                            // otherwise it only scrolls the viewer to the current
                                            // selection.
                                            if ( creationContext.getSuggestedSelection() != null ) {
                                                targetViewer.setSelection( creationContext.getSuggestedSelection(), true );
                                            }
                                            else {
                                                Point range = targetViewer.getSelectedRange();
                                                if ( range != null ) {
                                                    targetViewer.revealRange( range.x, range.y );
                                                }
                                            }
        
                                            // Focus goes back to the editor text so typing can
                                            // continue after the popup.
                                            targetViewer.getControl().setFocus();
                                        }
                                        finally {
                                            creationContext.dispose();
                                        }                                    
                                    }
                                }
                                catch ( BeehiveCoreException e ) {
                                    // Errors from the Java tools are reported here. Any other
                                    // exception reaches the outer catch after the compilation unit
                                    // has been disposed.
                                    ExceptionHandler.handle( e, "Problem", "Could not insert statement." );
                                }
                            }
                        }
                    }
                    finally {
                        if ( cu != null ) {
                            cu.dispose();
                        }
                    }
                }
                catch ( Exception e ) {
                    ExceptionHandler.handle( e, "Problem", "Could not insert statement." );
                }
            }
        }
        finally {
            // Reset in finally so the flag clears on every return and exception.
            isHandlingAction = false;
        }
    }

	public String getHelpID() {		
		return HELP_ID;
	}

}
