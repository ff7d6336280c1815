/*
 * Provides an editor for DemandScript source that keeps a parsed syntax tree of the open document
 * and feeds it to an outline page and to workspace problem markers. It also answers offset-based
 * queries for dotted-name resolution and breakpoint placement. Edits call pendingEdit(), which
 * bumps a counter and a timestamp. A low-priority background thread polls every 200 ms and, once
 * more than a second has passed since the last edit, asks the syntax checker to rebuild the tree.
 * setSyntaxTree stores a new tree, replaces the file's markers in one workspace operation, and
 * refreshes the outline on the display thread. A single static resource listener, shared by all
 * editor instances, evicts cached file scopes when script files change or are removed.
 */
package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.server.BeehiveServerScopeManager;
import com.dralelor.studio.core.common.server.IBeehiveServerScopeListener;
import com.dralelor.studio.core.script.CartridgeScriptRegistry;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.demandscript.ast.FileScope;
import com.dralelor.studio.demandscript.ast.GlobalScope;
import com.dralelor.studio.demandscript.ast.SyntaxTreeNode;
import com.dralelor.studio.demandscript.editor.util.DSSyntaxChecker;
import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceLine;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.metadata.DralelorMetadataPlugin;
import com.dralelor.studio.metadata.IFunction;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedObject;
import com.dralelor.studio.metadata.INamedType;
import com.dralelor.studio.metadata.IVariable;
import com.dralelor.studio.metadata.ScopeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.text.JavaPairMatcher;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Registered as a server scope listener in the constructor and removed in dispose; a scope change
 * only schedules a reparse through pendingEdit().
 */
public class DemandScriptEditor extends TextEditor implements IBeehiveServerScopeListener {

	/** The editor ID */
	public static final String EDITOR_ID = "com.dralelor.studio.demandscript.editor.DemandScriptEditor";
	public static final String CONTEXT_ID_SCRIPT_EDITOR = "com.dralelor.studio.demandscript.editor.context"; 
	
	/**
	 * Interval in milliseconds between two polls of the pending-edits thread.
	 */
	static final long OUTLINE_UPDATE_THREAD_SLEEP = 200;
	/**
	 * Quiet period in milliseconds: the tree is rebuilt only when now exceeds lastModifyTime by
	 * more than this. For example, an edit at t=0 is first picked up by a poll after t=1000, so at
	 * roughly 1000 to 1200 ms.
	 */
	static final long OUTLINE_UPDATE_THRESHOLD_MILLIS = 1000;
	
	/**
	 * Set only when the input is a FileEditorInput and null otherwise, so getEditedResource
	 * returns null for any other input.
	 */
	private FileEditorInput fileEditorInput;
	/**
	 * Built from the path of the file input in doSetInput; it keeps its old value when a non-file
	 * input is set.
	 */
	protected String scriptFileName;
	/**
	 * Created lazily in getAdapter, so it stays null until an outline is requested and every use
	 * checks it for null first.
	 */
	private DSEditorOutlinePage dsEditorOutlinePage;
	
	/**
	 * Latest tree passed to setSyntaxTree; null until the first one arrives.
	 */
	protected SyntaxTree syntaxTree;
	/**
	 * Set to true at the start of dispose, before the preference listeners are removed.
	 */
	protected boolean isDisposed;
	/**
	 * One DSEditorPrefsListener instance is registered with both the editor plugin's preferences
	 * and the JDT preferences in createPartControl. It is removed from both and nulled in dispose.
	 */
	protected Preferences.IPropertyChangeListener preferencesListener;
	
	// Flag indicating if syntax checker was initialised is required
	// because initSyntaxChecker() is called from the following calls:
	// - doSetInput(Input)
	// - doSave(...)
	// - doSaveAs(...)
	// Infinitive attempts reseting of the syntax checker may cause memory leakage
	// So we have to control the attempts using this field
	private boolean syntaxCheckerInit          = false;	
		
	/** Syntax checker used to assist input validation and syntax highlighting.  */
	private DSSyntaxChecker syntaxChecker;
	
	/** Global scope that makes all libraries available */
	protected GlobalScope globalScope = new GlobalScope(DralelorMetadataPlugin.getMetadataProviders());

	/**
	 * Keys used both to register defaults in the preference store and to name the settings read by
	 * the matching character painter.
	 */
	protected static final String MATCHING_BRACKETS = "matchingBrackets";
	protected static final String MATCHING_BRACKETS_COLOR = "matchingBracketsColor";
	
	/**
	 * Pairs of opening and closing characters, each opener directly followed by its closer, as
	 * passed to JavaPairMatcher; angle brackets are matched too.
	 */
	protected static final char BRACKETS[] = { '{', '}', '(', ')', '[', ']', '<', '>' };

	/**
	 * Time in milliseconds of the latest edit, save or revert; the pending-edits thread compares
	 * it with the current time.
	 */
	protected long lastModifyTime = 0;
	/**
	 * Edits counted since the last reparse was started. The thread zeroes it before calling
	 * updateSyntaxTree, so edits that arrive during a reparse raise it again and cause another
	 * round.
	 */
	protected int pendingEdits = 0;
	/**
	 * Started in the constructor and interrupted in dispose.
	 */
	private Thread pendingEditsThread;
	/**
	 * Static and shared by every editor instance; only the first editor constructed creates it and
	 * adds it to the workspace.
	 */
	private static FileScopeListener scopeListener;
	
	/**
	 * Filled in init from the scriptBreakpointMarkerManager extension point and notified after
	 * each save.
	 */
	private List<IBreakpointMarkerManager> managers = new ArrayList<IBreakpointMarkerManager>();
	
	public DemandScriptEditor() {
		 super();
		 
		 // Registers the default so doScriptValidation returns true unless the preference has been
		 // set to false.
		 DemandScriptEditorPlugin.getDefault().getPreferenceStore().setDefault("Validator.enable", true);

		 // The checker gets this editor so it can call back into it.
		 syntaxChecker = new DSSyntaxChecker( this);
		 		 
		 // The thread starts before any input is set; it does no work until pendingEdits becomes
		 // non-zero.
		 pendingEditsThread = new Thread(new PendingEditsRunnable(this), "Syntax Checker");
		 pendingEditsThread.setPriority(Thread.MIN_PRIORITY);
		 pendingEditsThread.start();
		 
		 // The null check on the static field keeps the workspace from getting one listener per
		 // editor.
		 if( scopeListener == null) {
			 scopeListener = new FileScopeListener();
			 ResourcesPlugin.getWorkspace().addResourceChangeListener( scopeListener);
		 }
		 
		 BeehiveServerScopeManager.getInstance().addBeehiveServerScopeListener(this);
	}
	
	/**
	 * Gets the global scope that makes all libraries available
	 *
	 * @return the global scope that makes all libraries available
	 */
	public GlobalScope getGlobalScope()	{
		return globalScope;
	}
	
	/**
	 * Retrieve the qualified file name of the script.
	 *
	 * @return the qualified file of the script
	 */
	public String getScriptFileName() {
		return scriptFileName;
	}
	
	@Override
	protected void initializeEditor() {
        super.initializeEditor();
        // The configuration gets this editor so its parts can reach the syntax checker and the
        // resolution methods.
        setSourceViewerConfiguration(new DSEditorConfiguration( this));
	}
	
	@Override
	protected boolean affectsTextPresentation(PropertyChangeEvent event) {
		// Returning true makes every preference change invalidate the text presentation, so style
		// changes are repainted.
		return true;
	}
	
	@Override
	public void init( IEditorSite site, IEditorInput input) throws PartInitException {
		super.init( site, input);

		// Activating the script editor context enables key bindings declared for it while this
		// editor is active.
		IContextService contextService = getSite().getService( IContextService.class);
		contextService.activateContext( CONTEXT_ID_SCRIPT_EDITOR);
		
		IExtensionRegistry registry= Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint= registry.getExtensionPoint( "com.dralelor.studio.demandscript.editor", "scriptBreakpointMarkerManager");
		// Without the extension point, the manager list stays empty and saves notify no one.
		if (extensionPoint == null)
			return;
		IExtension[] extensions = extensionPoint.getExtensions();
		for (IExtension extension : extensions){
			for (IConfigurationElement e: extension.getConfigurationElements()){
				// Only elements named breakpointMarkerManager are used; their class attribute is
				// instantiated, and a failure is logged and that element skipped.
				if(e.getName().equals("breakpointMarkerManager")){
					try{
						IBreakpointMarkerManager manager = (IBreakpointMarkerManager)e.createExecutableExtension("class");
						managers.add(manager);
					}catch(CoreException err){
						DemandScriptEditorPlugin.getLogger().log(new StringBuilder("An error occurred creating breakpoint marker manager: ").append(err.getMessage()).toString());
					}
				}
			}
		}
	}
	
    @Override
	public void createPartControl(Composite parent) {
    	super.createPartControl( parent);
    	{
    		// The same listener is attached to both stores; the null checks create it at most once
    		// even when only one store is present.
    		Preferences pluginPreferences= DemandScriptEditorPlugin.getDefault().getPluginPreferences();
    		if( pluginPreferences != null) {
    			if( preferencesListener == null) {
    				preferencesListener= new DSEditorPrefsListener( this);
        		}
    	    	pluginPreferences.addPropertyChangeListener( preferencesListener);
    		}

    		Preferences pluginPreferences2= JavaCore.getPlugin().getPluginPreferences();
    		if( pluginPreferences2 != null) {
    			if( preferencesListener == null) {
    				preferencesListener= new DSEditorPrefsListener( this);
    			}
    			pluginPreferences2.addPropertyChangeListener( preferencesListener);
    		}    		
    	}
    }
	
    @Override
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support)	{
		// Bracket matching and its default settings are registered before super configures the
		// support, so the defaults exist when the painter reads them.
		support.setCharacterPairMatcher(new JavaPairMatcher( BRACKETS));
        support.setMatchingCharacterPainterPreferenceKeys(MATCHING_BRACKETS, MATCHING_BRACKETS_COLOR);
        getPreferenceStore().setDefault(MATCHING_BRACKETS, true); //Default to highlight matching brackets
        // The default colour is a comma-separated RGB triple.
        getPreferenceStore().setDefault(MATCHING_BRACKETS_COLOR, "100,100,100"); //Default color for the matched bracket
        super.configureSourceViewerDecorationSupport(support);
	}
	
    @Override
    protected void createActions() {    	
    	super.createActions(); 
    	
   		// The bundle has no entries, so nothing is found in it for the "ContentAssistProposal."
   		// key prefix.
   		ListResourceBundle bundle = new ListResourceBundle() {
    		protected Object[][] getContents() {
    			return new Object[][] {};
    		}
    	};
    	
        Action action = new ContentAssistAction(bundle, "ContentAssistProposal.", this); 
        // Binding to the standard content assist command id lets the platform's content assist key
        // binding trigger this action.
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
        setAction("ContentAssistProposal", action);
        // Marked state dependent so the action's enablement is updated when the editor's state
        // changes.
        markAsStateDependentAction("ContentAssistProposal", true);
    }
    
    @Override
	protected void createNavigationActions()	{
        super.createNavigationActions();
        // Smart Home/End is on by default for this editor.
        getPreferenceStore().setDefault(AbstractTextEditor.PREFERENCE_NAVIGATION_SMART_HOME_END, true);
    }
    
	@Override
	public void dispose() {
		// Stop natural pending edits thread
		try	{
			// The interrupt ends the polling thread: its sleep throws InterruptedException, which
			// clears keepGoing. If the thread is busy reparsing, the flag stays set and the next
			// sleep throws at once.
			pendingEditsThread.interrupt();
		} catch( Throwable thr) {			
		}
		
		isDisposed = true;
	    // Removes the listener from the same two preference stores it was added to in
	    // createPartControl, then drops the reference.
	    if( preferencesListener != null) {
	    	{
	    		Preferences pluginPreferences= DemandScriptEditorPlugin.getDefault().getPluginPreferences();
	    		if( pluginPreferences != null) {
	    			pluginPreferences.removePropertyChangeListener( this.preferencesListener);
	    		}
	    		
	    		Preferences pluginPreferences2= JavaCore.getPlugin().getPluginPreferences();
	    		if( pluginPreferences2 != null) {
	    			pluginPreferences2.removePropertyChangeListener( this.preferencesListener);
	    		}	    		
	    	}
	    	this.preferencesListener= null;
	    }
	    // Clearing the outline's input detaches it from this editor's data.
	    if( dsEditorOutlinePage != null)
			dsEditorOutlinePage.setInput( null);
	    BeehiveServerScopeManager.getInstance().removeBeehiveServerScopeListener(this);
		
	    super.dispose();
	}
	
	/**
	 * Get the custom syntax checker interface.
	 *
	 * @return the custom syntax checker interface
	 */
	protected DSSyntaxChecker getSyntaxChecker()
	{
		return syntaxChecker;
	}
	
	@Override
	protected void doSetInput( IEditorInput input) throws CoreException {
		// A non-existent input is ignored entirely, without calling super, so the previous input
		// stays in place.
		if(!input.exists()) {
			return;
		}
		
		super.doSetInput(input);	

		// Do all the necessary external manipulations only if this is a File Editor Input
		if( input instanceof FileEditorInput){
			fileEditorInput = (FileEditorInput) input;
			scriptFileName = fileEditorInput.getPath().toString(); 
			
			if( dsEditorOutlinePage != null)
				dsEditorOutlinePage.setInput(input);
			
			// The checker is seeded only when the provider already holds a document for this
			// input.
			if( getDocumentProvider().getDocument( input) != null) {
				initSyntaxChecker();
			}
		}
		else {
			// Non-file inputs clear the file reference, so getEditedResource returns null for
			// markers and breakpoint managers.
			fileEditorInput = null;
		}
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class c) {
		if (c == IContentOutlinePage.class)
		{
			// The first request builds the outline page and seeds it with the current tree, which
			// may still be null if no parse has finished.
			if (dsEditorOutlinePage == null) {
				dsEditorOutlinePage = new DSEditorOutlinePage(getDocumentProvider(), this);

				if (getEditorInput() != null)
					dsEditorOutlinePage.setInput( syntaxTree); // force re-initialisation
			}
			return dsEditorOutlinePage;
		}
		return super.getAdapter(c);
	}
	
	/*
	 * (non-Javadoc) Method declared on AbstractTextEditor
	 */
	@Override
	public void doRevertToSaved()
	{
		super.doRevertToSaved();
		
		// A revert refreshes the timestamp but does not count as a pending edit, so by itself it
		// does not trigger a reparse from the background thread.
		lastModifyTime = System.currentTimeMillis();
		if( dsEditorOutlinePage != null)
			dsEditorOutlinePage.update();
	}
	
	@Override
	public void doSave(IProgressMonitor progressMonitor){
		// The save completes first; the timestamp, outline, checker and breakpoint managers are
		// updated afterwards.
		super.doSave(progressMonitor);
		
		handleSaveAndSyntax();
	}

	/*
	 * (non-Javadoc) Method declared on AbstractTextEditor
	 */
    @Override
	public void doSaveAs()
	{
		super.doSaveAs();
		
		handleSaveAndSyntax();
	}
	
	private void handleSaveAndSyntax(){
		// Shared by doSave and doSaveAs. It refreshes the timestamp and outline, then hands the
		// whole document text to the checker through initSyntaxChecker, and finally notifies the
		// breakpoint managers.
		lastModifyTime = System.currentTimeMillis();
		if(dsEditorOutlinePage != null)
			dsEditorOutlinePage.update();
		
		// Initiate Syntax parsing after saving the document
		if( doScriptValidation())
			pendingEdits = 0;
		
		initSyntaxChecker();
		
		notifyManagers();
	}
	
	private void notifyManagers(){
		// Managers are notified only when the caret offset maps to a source line; each one gets
		// the edited resource, which may be null, and this editor.
		SourceLine sourceLine = getSyntaxChecker().getSourceState().locatePosition(getCaretPosition());
		if(sourceLine == null) return;
		
		IResource editedResource = getEditedResource();
		for(IBreakpointMarkerManager manager: managers){
			manager.manageBreakpointMarkers(editedResource, this);
		}		
	}
	
	public boolean doScriptValidation() {		
		// Read on each call, so a preference change takes effect on the next reparse or marker
		// update.
		return DemandScriptEditorPlugin.getDefault()
										.getPreferenceStore().getBoolean("Validator.enable");
	}
	
	public void setSyntaxTree( SyntaxTree syntaxTree) {
		// The order is: store the tree, rewrite the markers from it, then refresh the outline.
		// syncExec blocks the caller until the display thread has run the refresh, and an
		// exception from the outline is captured by the runnable and logged here instead of
		// escaping.
		this.syntaxTree = syntaxTree;
		launchMarkerUpdater();
			   
	    if( dsEditorOutlinePage != null)
	    {
	        RepairOutlinePageRunnable repairRunnable = new RepairOutlinePageRunnable();
	        Display.getDefault().syncExec(repairRunnable);
	        if( repairRunnable.getException() != null)
	        	DemandScriptEditorPlugin.getLogger().log("An error occurred updating the Script Editor outline", repairRunnable.getException()); //$NON-NLS-1$
	    }
	}	
	
	public void updateSyntaxTree() {
		syntaxChecker.updateSyntaxTree();
	}
	
	public void pendingEdit() {
		// Each call postpones the reparse: the thread waits until more than a second has passed
		// since the latest call.
		pendingEdits++;
		lastModifyTime = System.currentTimeMillis();
	}
	
	private void launchMarkerUpdater() {
		// A null tree leaves the existing markers untouched.
		if( syntaxTree == null) {
			return;
		}
		try	{
			SyntaxErrorsMarkerAdder adder= new SyntaxErrorsMarkerAdder( syntaxTree);
			// Running the adder as one workspace operation groups its marker deletions and
			// creations into a single change notification; no progress monitor is used.
			ResourcesPlugin.getWorkspace().run( adder, null);
		} catch( CoreException e) {
			DemandScriptEditorPlugin.getLogger().log("An error occurred launching Script Editor marker updater", e);
		}
	}
	
	public void initSyntaxChecker() {		
		// The first call registers the checker as a document listener and seeds it with the full
		// text; later calls only re-seed it. Nothing happens while the provider has no document
		// for the input.
		IDocument document = getDocumentProvider().getDocument( getEditorInput());
		
		if( document != null) {
			if( !syntaxCheckerInit) {
				syntaxCheckerInit = true;
				
				document.addDocumentListener( syntaxChecker);
				syntaxChecker.insertText( document.get());
				
			} else {
				syntaxChecker.insertText( document.get());
			}
		}
	}		
	
	public IDocument getDocument() {
		return getDocumentProvider().getDocument( getEditorInput());
	}
	
	public SyntaxTree getSyntaxTree() {
		return syntaxTree;
	}
	
	public IResource getEditedResource() {
		// The IFile of the file input, or null for any other input.
		return fileEditorInput == null ? null : fileEditorInput.getFile();
	}
	
	void initializeStylesFromPreferences() {
		// The code scanner is shared through the plugin, so its styles are reread before the
		// viewer repaints. The viewer is null before the part control exists.
		DemandScriptEditorPlugin.getDefault().getCodeScanner().initStylesFromPreferences();

		ISourceViewer sourceViewer= getSourceViewer();
		
		if( sourceViewer != null) {
			sourceViewer.invalidateTextPresentation();
		}
	}	
		
	public SourceToken getPreviousToken( SourceToken currentToken, int offset){
		// The line comes from the token when one is given, otherwise from the offset; a null line
		// yields null.
		SourceLine currentLine = currentToken != null ? currentToken.getSourceLine() : syntaxChecker.getSourceState().locatePosition(offset);
		if(currentLine == null) return null;
				 
		//Add all tokens from line start
		List sourceTokens = currentLine.getSourceTokens(true);
		
		if(sourceTokens == null) 
			return null;
		
		// Walks the line's tokens, remembering the previous one, until reaching the given token or
		// the first token starting after the offset. For "a.b" at offsets 10, 11 and 12 with
		// currentToken b, the walk returns "." at 11. When the stop happens on the first token,
		// the counter is 0 and whatever the line's own getPreviousToken() returns is used instead.
		ListIterator iterator = sourceTokens.listIterator();
		SourceToken token, tmpToken = null;
		int urnRSquare = 0;
		
		// walk the line's tokens up to the current token or the offset
		while( iterator.hasNext()) {
			token = (SourceToken) iterator.next();
			if((currentToken != null && token.equals(currentToken)) || offset < token.getSourceOffset()){				
				// search back for the preceeding token...
				if(( urnRSquare == 0 )){
					return (currentLine.getPreviousToken());
				}
				return (tmpToken);
			}
			tmpToken = token;
			urnRSquare++;
		}
		
		// Past the end of the line, the last token is returned only when the offset lies after its
		// start. For an offset equal to that start with no current token, the result falls through
		// to the line's previous token.
		if((tmpToken != null) && (offset > tmpToken.getSourceOffset()))
			return (tmpToken);
		
		return (currentLine.getPreviousToken());
	}

	@SuppressWarnings("unchecked")
	public INamedObject[] resolveDottedName( SourceToken currentToken){
		int offset = currentToken.getSourceOffset();
		// The starting scope is taken from the node at the original token's offset, before the
		// walk changes currentToken.
		SyntaxTreeNode currentNode = getSyntaxTree().findNodeByOffset(offset);
		if(currentNode == null) return null;
		
		List tokens = new java.util.ArrayList();
		// We need to build up the tokens that chain together with "."
		SourceToken previousToken;
		
		while( currentToken != null){
			tokens.add( 0, currentToken);
			previousToken = getPreviousToken( currentToken, currentToken.getSourceOffset());
			
			if( previousToken != null && previousToken.getToken().kind == DemandScriptParserConstants.DOT){
				// The chain only continues if the token before the separator is of kind IDENTIFIER_NAME
				SourceToken ownerToken = getPreviousToken(previousToken, previousToken.getSourceOffset());
				if( ownerToken == null || ownerToken.getToken().kind != DemandScriptParserConstants.IDENTIFIER_NAME){
					break;
				}
				currentToken = ownerToken;
			}else{
				break;
			}		
		}
		
		INamedObject[] resolvedTokens = null;
		INameScope scope = currentNode.getNameScope();
		int size = tokens.size();
		
		for (int i = 0; i < size; i++){
			currentToken = (SourceToken)tokens.get(i);
			String currentString = currentToken.getTokenString();
					
			// if unqualified, resolve against the scope we found
			resolvedTokens = (scope == null) ? null : ScopeUtils.resolve(currentString, scope);
			
			if (resolvedTokens == null){
				Set exactMatchForString = getMembersByName(currentString);
				if (exactMatchForString != null && exactMatchForString.size() > 0){
					resolvedTokens = new INamedObject[exactMatchForString.size()];
					exactMatchForString.toArray(resolvedTokens);
				}
			}
			
			// Only the first candidate decides the next scope: a scope is used directly, a
			// variable gives its declared type, and a function gives its return type, each only if
			// that type is itself a scope. Anything else leaves null, so the following names
			// resolve only through the global member lookup.
			if (resolvedTokens != null && resolvedTokens[0] instanceof INameScope){
				scope = (INameScope)resolvedTokens[0];
			}else if (resolvedTokens != null && resolvedTokens[0] instanceof IVariable) {
				INamedType type = ((IVariable)resolvedTokens[0]).getDeclaredType();
				if (type instanceof INameScope){
					scope = (INameScope)type;
				}else{
					scope = null;
				}
			}else if(resolvedTokens != null && resolvedTokens[0] instanceof IFunction){
				INamedType type = ((IFunction)resolvedTokens[0]).getDeclaredReturnType();
				if (type instanceof INameScope){
					scope = (INameScope)type;
				}else{
					scope = null;
				}
			}else{
				scope = null;
			}			
		}
		return resolvedTokens  ; 
	}
	
	public Set<?> getMembersByName(String name){
		// Looks members up by simple name in the metadata plugin, independent of any scope.
		return DralelorMetadataPlugin.getClassMembersByName(name);
	}

	@Override
	protected void handleCursorPositionChanged() {
		// Only delegates to the default handling.
		super.handleCursorPositionChanged();
	}	
	
	public int getCaretPosition(){
		// Returns 0 when there is no viewer or the widget is disposed, which callers cannot tell
		// apart from a caret at the start of the document.
		if( getSourceViewer() != null) {
			StyledText styledText= getSourceViewer().getTextWidget();
			if( styledText != null && !styledText.isDisposed()) {
				return styledText.getCaretOffset();
			}
		}
		return 0;
	}
	
	public SyntaxTreeNode getSyntaxTreeNode( int offset){
		try{
			// Exceptions from the lookup, including one thrown while no tree exists yet, are
			// logged and give null.
			return syntaxTree.findNodeByOffset(offset);
		}catch(Exception e){
			DemandScriptEditorPlugin.getLogger().log(new StringBuilder("An error occurred locating breakpoint line number at offset'").append(offset).append("'").toString(), e);
		}
		return null;
	}
	
	/**
	 * Returns the zero-based number of the line where a breakpoint can be installed, or -1 if none
	 * can be. When the line starts with RBRACE or LBRACE, the first installable line after it is
	 * used.
	 */
	public int getBreakpointLineNumber( int offset){
		try{
			SourceLine sourceLine = getSyntaxChecker().getSourceState().locatePosition(offset);
			if(sourceLine == null) return -1;

			@SuppressWarnings("unchecked")
			List<SourceToken> tokens = sourceLine.getSourceTokens(false);
			// Only the line's first token is examined. For a line "}" followed by an empty line
			// and "x = 1;", the scan moves on line by line and returns the number of the "x = 1;"
			// line; reaching the last line without a match gives -1.
			if( tokens != null && tokens.size() > 0){
				Iterator<SourceToken> itr = tokens.iterator();
				SourceToken currentSrcToken = itr.next();
				int firstAvailableTokenKind = currentSrcToken.getToken().kind;
				if((firstAvailableTokenKind == DemandScriptParserConstants.RBRACE) || (firstAvailableTokenKind == DemandScriptParserConstants.LBRACE)){
					// use the next installable line instead
					SourceLine line = sourceLine.getNext(); 
					while(line != null){
						if(isBreakpointInstallable(line)){
							return line.getLineNum();
						}
						line = line.getNext();
					}
					return -1;
				}else if(isBreakpointInstallable(sourceLine)){
					return sourceLine.getLineNum();
				}
			}else{
				// A line with no tokens is still passed to the installability check, which rejects
				// it, so -1 results.
				if(isBreakpointInstallable(sourceLine)){
					return sourceLine.getLineNum();
				}
			}
			return -1;
		}catch(Exception e){
			DemandScriptEditorPlugin.getLogger().log(new StringBuilder("An error occurred locating breakpoint line number at offset'").append(offset).append("'").toString(), e);
		}
		return -1;
	}
	
	/**
	 * Takes a zero-based widget line number; it is false when the widget is missing or disposed,
	 * or when no source line is found at the looked-up position.
	 */
	public boolean isBreakpointMarkerValid(int lineNumber) {
		boolean valid = false;

		StyledText textWidget= getSourceViewer().getTextWidget();
		if( textWidget != null && !textWidget.isDisposed()){
			int offset = textWidget.getOffsetAtLine(lineNumber);
			SourceLine sourceLine = getSyntaxChecker().getSourceState().locatePosition(offset - 1);
			if(sourceLine != null){
				valid = isBreakpointInstallable(sourceLine);
			}
		}
		return valid;
	}
	
	@SuppressWarnings("rawtypes")
	private boolean isBreakpointInstallable(SourceLine sourceLine) {
		List sourceTokens = sourceLine.getSourceTokens(false);
		if( sourceTokens == null || sourceTokens.size() == 0)
			return false;
		
		boolean installable = false;
		SourceToken token = (SourceToken)sourceTokens.iterator().next();
		int kind = token.getToken().kind;
		switch(kind){
			case DemandScriptParserConstants.RETURN:
			case DemandScriptParserConstants.YIELD:
			case DemandScriptParserConstants.BREAK:
			case DemandScriptParserConstants.CASE:
			case DemandScriptParserConstants.CATCH:
			case DemandScriptParserConstants.CONTINUE:
			case DemandScriptParserConstants.DO:
			case DemandScriptParserConstants.ELSE:
			case DemandScriptParserConstants.FINALLY:
			case DemandScriptParserConstants.FOR:
			case DemandScriptParserConstants.IF:
			case DemandScriptParserConstants.SWITCH:
			case DemandScriptParserConstants.THIS:
			case DemandScriptParserConstants.WHILE:
			case DemandScriptParserConstants.WITH:
			case DemandScriptParserConstants.EACH:
			case DemandScriptParserConstants.IDENTIFIER_NAME:
				installable = true;
				break;
			case DemandScriptParserConstants.FUNCTION:
			case DemandScriptParserConstants.IMPORT_CLASS:
			case DemandScriptParserConstants.IMPORT_PACKAGE:
			case DemandScriptParserConstants.IMPORT_SCRIPT:
				return false;
			case DemandScriptParserConstants.LET:
			case DemandScriptParserConstants.VAR:
				installable = isVarLetBreakpointInstallable(sourceTokens);
				break;
		}
		
		// otherwise fall back to the style flags of the line's first token
		if(!installable && kind != DemandScriptParserConstants.VAR && kind != DemandScriptParserConstants.LET){
			int style = token.getTokenStyle();
			installable = ((style & SourceToken.STYLE_JS_STATEMENT) != 0 );		
		}
		return installable;
	}
	
	@SuppressWarnings("rawtypes")
	private boolean isVarLetBreakpointInstallable(List sourceTokens){
		boolean installable = false;
		for (Iterator itr = sourceTokens.iterator();itr.hasNext();){
			SourceToken token = (SourceToken)itr.next();
			if(token.getToken().kind == DemandScriptParserConstants.ASSIGN){
				installable = true;
				break;
			}
		}
		return installable;
	}	

	public void serverScopeChanged() {		
		// The scope changes also inside resource change notifications, where the marker update
		// of a reparse cannot run: the syntax checker thread reparses instead.
		pendingEdit();
	}

	class SyntaxErrorsMarkerAdder implements IWorkspaceRunnable {
		/**
		 * The tree and the edited resource are captured when the adder is built, so run works on
		 * that snapshot even if the editor changes afterwards.
		 */
		SyntaxTree 	syntaxTree;
		IResource	scriptFileResource;
		
		SyntaxErrorsMarkerAdder( SyntaxTree syntaxTree) {
			this.syntaxTree = syntaxTree;
			scriptFileResource = getEditedResource();
		}
		
	    public void run( IProgressMonitor monitor) throws CoreException {   
	    	String syntaxErrorMarkerId = DemandScriptEditorPlugin.getSyntaxErrorMarkerId();
	    	String softErrorMarkerId = DemandScriptEditorPlugin.getSoftErrorMarkerId();
	    	
			IMarker marker;    	
	    	// Both marker types, including subtypes, are removed from the file itself before the
	    	// validation check, so turning validation off clears the markers on the next tree.
	    	scriptFileResource.deleteMarkers( syntaxErrorMarkerId, true, IResource.DEPTH_ZERO);
	    	scriptFileResource.deleteMarkers( softErrorMarkerId, true, IResource.DEPTH_ZERO);
	    	
	    	if( !doScriptValidation()) {
	    		return;
	    	}
	    	
	    	@SuppressWarnings("unchecked")
			Iterator<SourceCodeError> iterator = syntaxTree.getSyntaxErrors();
	    	
	        while( iterator.hasNext())	    	{
            	SourceCodeError sce = iterator.next();
	        	// A severity above SEVERITY_INFO uses the syntax error marker type, and SEVERITY_INFO or
	        	// below uses the soft error type. So SEVERITY_WARNING is a syntax error marker displayed
	        	// as a warning.
	        	String markerId = sce.getSeverity() > SourceCodeError.SEVERITY_INFO ? syntaxErrorMarkerId : softErrorMarkerId;
	        	// Each error gets a new marker first, which updateMarker then fills in or deletes.
	        	marker = scriptFileResource.createMarker( markerId);
	        	updateMarker( marker, sce);
	        }	        	
	    }
	    
	    private void updateMarker( IMarker marker, SourceCodeError sce) throws CoreException {   
	    	if (marker == null || !marker.exists())    		
	    	    return;
	    	if( sce == null)	  	
	    		return;
	    	
	    	SourceLine sourceLine = sce.getSourceLine();
	    	// An error whose source line has since been disposed gets its new marker deleted
	    	// instead of filled in.
	    	if( sourceLine != null && sourceLine.isDisposed()) {
	    		marker.delete();
	    		return;
	    	}
	    	
	    	int severity;
	    	// Any severity other than SEVERITY_INFO or SEVERITY_WARNING, including 0 or negative
	    	// values, is shown as an error.
	    	switch( sce.getSeverity()) {
	    	case SourceCodeError.SEVERITY_INFO:
	    		severity= IMarker.SEVERITY_INFO;
	    		break;
	    	case SourceCodeError.SEVERITY_WARNING:
	    		severity= IMarker.SEVERITY_WARNING;
	    		break;
	    	default:
	    		severity= IMarker.SEVERITY_ERROR;
	    		break;
	    	}
	    	
	        Map<String, Object> diagnostic = new HashMap<String, Object>();	        
	        diagnostic.put( IMarker.SEVERITY, new Integer( severity));
	        diagnostic.put( IMarker.CHAR_START, new Integer( sce.getStartPos()));
	        diagnostic.put( IMarker.CHAR_END, new Integer( sce.getEndPos()));
	        diagnostic.put( IMarker.MESSAGE, sce.getMessage());
	        if( sourceLine != null) {
	        	diagnostic.put( IMarker.LINE_NUMBER, new Integer( sourceLine.getLineNum()+1));
	        }
	        
	        try	{
	        	// A failure here is logged, and the marker stays without these attributes.
	        	marker.setAttributes( diagnostic);
	        } catch( Exception e) {
	        	DemandScriptEditorPlugin.getLogger().log("An error occurred trying to update script markers", e);
	        }	    
	    }
	};
	
	// Repair DS Editor Outline Page content. It operates in the GUI thread context!!!
	class RepairOutlinePageRunnable implements Runnable {
		/**
		 * Holds an exception from run on the display thread so the caller can read it after
		 * syncExec returns.
		 */
		Exception e;
		
		RepairOutlinePageRunnable() {
		}
		
		@Override
		public void run() {
			try	{
	            if( dsEditorOutlinePage != null) 
	                  dsEditorOutlinePage.setInput( syntaxTree);
	        } catch( Exception e) {
	        	this.e = e;
	        }
		}
		
		Exception getException() {
			return e;
		}
	}

	// Main responsibilities of this thread is to call SyntaxChecker updateSyntaxTree() method
	// once the pending edits have settled
	class PendingEditsRunnable implements Runnable {
		// Counter is used to ignore uncontrolled exceptions if they were thrown, but
		// 10 times and more
		int exceptionCount = 0;
		
		// Flag is used to stop execution of the main thread loop 
		boolean keepGoing = true;
		
		// Instance of the DemandScript Editor
		DemandScriptEditor theEditor;
		
		// Constructor is used to pass instance of the DemandScript Editor
		PendingEditsRunnable( DemandScriptEditor theEditor) {
			this.theEditor = theEditor;
		}
		
		@Override
		public void run() {
			// The try wraps the whole loop body, so an exception from a reparse is logged and the
			// loop goes on. exceptionCount is never reset, so the 11th exception over the thread's
			// lifetime stops it.
			while( keepGoing) try {
				long modified = System.currentTimeMillis();

				// During the life cycle it detects if any changes occurred with the original text
				// and calls SyntaxChecker updateSyntaxTree() method if required. The condition checked is:
				// (pendingEdits != 0 && modified > lastModifyTime + OUTLINE_UPDATE_THRESHOLD_MILLIS)
				//
				// After that pendingEdits variables is reset to zero, so the next check procedure
				// doesn't repeat the same steps

				if( pendingEdits != 0 && modified > lastModifyTime + OUTLINE_UPDATE_THRESHOLD_MILLIS) {
					pendingEdits = 0;
					theEditor.updateSyntaxTree();
				}

				try	{
					Thread.sleep( OUTLINE_UPDATE_THREAD_SLEEP);
				} catch( InterruptedException e) {
					// The interrupt sent by dispose ends the loop here.
					keepGoing = false;
				}
			} catch( Exception e) {	// Ignore any exceptions cause - this thread must run
				exceptionCount++;
				
				DemandScriptEditorPlugin.getLogger().log("An error occurred trying to handle pending edits", e);
				// If there is something going wrong repeatedly, stop the thread
				if( exceptionCount > 10) {
					keepGoing = false;
				}
			}
		}
	}

	// Class intended to detect changes in the script files and clears up
	// the cached FileScope if the script is changed
	static class FileScopeListener implements IResourceChangeListener	{
		
		public FileScopeListener() {
		}

		@Override
		public void resourceChanged( IResourceChangeEvent event) {
			// The walk starts from the workspace delta with no registry known yet.
			this.processDelta( event.getDelta(), null);			
		}
		
		/**
		 * The walk is recursive. An affected child that has a project supplies the script
		 * registry, and that same registry is reused for its descendants. Each sibling starts
		 * again from the registry passed in.
		 */
		private void processDelta( IResourceDelta delta, CartridgeScriptRegistry scriptRegistry) {
			// Events that carry no delta end the walk at once.
			if( delta == null)
			{
				return;
			}
					
			IResourceDelta[] affectedChildren = delta.getAffectedChildren();
			// Each sibling starts again from the parent's registry, so one project's registry does
			// not carry over to the next sibling.
			CartridgeScriptRegistry parentRegistry= scriptRegistry;
			for( int q=0; q < affectedChildren.length; q++) {
				scriptRegistry= parentRegistry;
				// During the first approach, script registry is following to be obtained
				if( scriptRegistry == null) {
					// The registry is taken from the cartridge of the project that owns the
					// resource; resources with no project leave it null.
					IProject cartridge= affectedChildren[ q].getResource().getProject();
					if( cartridge != null) {
						scriptRegistry= CartridgeScriptRegistry.getCartridgeScriptRegistry( CartridgeManager.getInstance().getCartridge( cartridge));
					}
				}
				
				// Path is looked up without its first three segments
				DWScript script= null;
				if( scriptRegistry != null) {
					// The full path without its first three segments is used as the key, so
					// "/p/q/r/s/t.ds" is looked up as "s/t.ds".
					script= scriptRegistry.getScriptByPath( affectedChildren[ q].getFullPath().removeFirstSegments( 3).toString());
				}
				
				// Check if this is a delta for the script (.ds) file or it is something else
				if( script == null) {
					// A resource that is not a registered script is descended into with the
					// registry found so far, which may be null, so its children try the lookup
					// again. A matched script is not descended into.
					processDelta( affectedChildren[ q], scriptRegistry);
				} else {
					IProject cartridgeProject= affectedChildren[ q].getResource().getProject();
					String absFileName= script.getRelativePath();
					String cartridgeName= cartridgeProject.getName();
					
					// The cache is tried with the relative path alone, then with the project name
					// prefixed; project "app" and path "scripts/x.ds" give "app:scripts/x.ds". A
					// script with no cached scope has nothing to evict.
					FileScope fileScope= FileScope.getFileScopeFromCache( absFileName);
					if( fileScope == null) {
						fileScope= FileScope.getFileScopeFromCache( cartridgeName + ":" + absFileName);
					}
					
					if( fileScope == null) {
						continue;
					}
					
					// Removal always evicts the scope. A change evicts it only for content,
					// replaced or sync flags, so a marker-only change keeps the cached scope, and
					// added resources are ignored.
					if( affectedChildren[ q].getKind() == IResourceDelta.REMOVED) {
						FileScope.removeFileScopeFromCache( fileScope.getFileName());
					} else
					if( affectedChildren[ q].getKind() == IResourceDelta.CHANGED) {
						int flags= affectedChildren[ q].getFlags();
						if( (flags & IResourceDelta.CONTENT) != 0
								|| (flags & IResourceDelta.REPLACED) != 0
								|| (flags & IResourceDelta.SYNC) != 0)
						{
							FileScope.removeFileScopeFromCache( fileScope.getFileName());
						}
					}
				}
			}
		}		
	}
}
