/*
 * Describes a property whose value is a Java type name and offers two ways to fill it: a
 * type-selection dialog opened from the cell editor, and content assist that proposes types and
 * packages from the text typed so far. Both use the same search scope and the same style flag,
 * which limits results to classes, interfaces or both. The scope is built lazily from the project
 * given at construction unless a scope was set. Content assist collects all type names into a
 * cache on the first request and reuses it until the assist handler is deactivated. Without a
 * project, the dialog reports an error and content assist is turned off.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.StringTools;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.ui.celleditor.TextDialogCellEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.ITypeNameRequestor;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Property descriptor supporting to choose a java class.
 * 
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class JavaClassPropertyDescriptor extends BeehivePropertyDescriptor{

	// CONSIDER_TYPES: classes and interfaces, CONSIDER_CLASSES: classes only,
	// CONSIDER_INTERFACES: interfaces only
	protected int style=IJavaElementSearchConstants.CONSIDER_TYPES;

	// Null until set through setSearchScope or first built by getJavaSearchScope; once built it is
	// kept for later calls.
	protected IJavaSearchScope scope=null;

	//keep internal reference on java project
	final IJavaProject javaProject;
	
	// Cache of {package name, simple name} char-array pairs filled by getCompletionProposals; null
	// means it must be rebuilt on the next request.
	List availableTypes=null;

	/**
	 * @param name
	 *            identifier of property descriptor which is used internally,
	 *            normally English
	 * @param translations
	 *            list of possible values
	 */
	public JavaClassPropertyDescriptor(Object id, String name, String displayName, String description, String[] translations, boolean readOnly, IJavaProject javaProject, int searchStyle) {
		super(id,name,displayName,description, translations,readOnly);
		this.javaProject=javaProject;
		// Zero keeps the default style, which accepts both classes and interfaces.
		if(searchStyle!=0){
			setSearchStyle(searchStyle);
		}
	}
	
	/**
	 * Returns the image descriptor, depending on the current value.
	 * @param value the current value
	 * @return the image descriptor representing the value
	 */
	protected ImageDescriptor getImageDescriptor(Object value) {
		if (javaProject != null) {
			try {
				// The value is cast to String and looked up as a fully qualified name; any
				// exception thrown while casting, looking up or fetching the image gives the
				// unknown icon instead.
				return AdapterTool.getImage(javaProject.findType((String) value));
			} catch (Throwable e) {
				return BeehivePlugin.getImageDescriptor("unknown.gif");
			}
		}
		// Without a project no lookup is possible, so every value gets the generic class icon.
		return BeehivePlugin.getImageDescriptor("class.gif");
	}
	


	@Override
	protected CellEditor doCreatePropertyEditor(Composite parent){
		
		// The anonymous subclass keeps the editor open when focus moves into the content assist
		// popup: focusLost is only passed on while content assist does not have focus.
		return new JavaClassChooserCellEditor(parent, getEditorStyle()){
			@Override
			protected void focusLost() {
				if (!contentAssistHasFocus())
					super.focusLost();
			}
		};
	}
	
	public void setSearchStyle(int style){
		this.style=style;
	}
	
	public void setSearchScope(IJavaSearchScope scope){
		this.scope=scope;
	}
	
	// A scope passed to setSearchScope takes precedence; otherwise the first call builds one
	// covering just the project. With neither a project nor a set scope this returns null.
	protected IJavaSearchScope getJavaSearchScope(){
		if (javaProject!=null && scope==null){
			scope=SearchEngine.createJavaSearchScope(new IJavaElement[]{javaProject});
		}
		return scope;
	}
	
	//support content assistance if a project has been passed at construction time
	protected boolean supportsContentAssistance() {
		if(javaProject!=null){
			return true;
		}else{
			return false;	
		}
	}

	@Override
	protected ICompletionProposal[] getCompletionProposals(IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) throws CoreException, BadLocationException {
		// Built on the first request after construction or deactivation, then reused for every
		// later request of the same session.
		if(availableTypes==null){
			try {
				final int searchFor = 0;
				// Created before the search starts because the requestor callbacks below add to it
				// while the search runs.
				availableTypes=new ArrayList();
				new SearchEngine().searchAllTypeNames(null, null, 2, searchFor, getJavaSearchScope(), new ITypeNameRequestor() {
					public void acceptClass(char[] packageName, char[] typeName, char[][] enclosingTypeNames, String path) {
						// CONSIDER_INTERFACES drops classes here, and CONSIDER_CLASSES drops interfaces in
						// acceptInterface, so the cache only holds the requested kinds.
						if (style != IJavaElementSearchConstants.CONSIDER_INTERFACES) {
							availableTypes.add(new char[][]{packageName,typeName});
						}
					}
					
					public void acceptInterface(char[] packageName, char[] typeName, char[][] enclosingTypeNames, String path) {
						if (style != IJavaElementSearchConstants.CONSIDER_CLASSES) {
							availableTypes.add(new char[][]{packageName,typeName});
						}
					}
				}, 1, new NullProgressMonitor());
				
				
			} catch (OperationCanceledException e) {
				// Reset so a cancelled, partial list is not reused; the next request searches
				// again.
				availableTypes=null;
				return new ICompletionProposal[0];
			}
			
		}
		
		Set foundPackages=new HashSet();
		List proposals = new ArrayList();
		// Text from the start of the field to the caret, trimmed; for example '  java.util.Li'
		// with the caret at the end gives 'java.util.Li'.
		String prefix = contentAssistSubjectControl.getDocument().get(0, documentOffset).trim();
		// without a prefix, only propose when the number of types is small
		boolean addProposals = prefix.length() != 0 || 1000 > availableTypes.size();

		if (addProposals) {
			// The prefix is split at its last dot: 'java.util.Li' gives package hint 'java.util'
			// and type hint 'Li', while 'Li' alone leaves the package hint empty. A leading dot,
			// as in '.Li', is not taken as a separator, so the whole prefix becomes the type hint.
			String packageHint="";
			String typeHint="";
			//get package and class hint
			if(0<prefix.indexOf('.')) {
				packageHint=prefix.substring(0,prefix.lastIndexOf('.'));
				typeHint=prefix.substring(prefix.lastIndexOf('.')+1);
			}else{
				typeHint=prefix;
			}
			for(Iterator it2=availableTypes.iterator(); it2.hasNext(); ) {
				IType type;
				
				char[][] typeN=(char[][])it2.next();
				String pckName=String.valueOf(typeN[0]);
				String clsName=String.valueOf(typeN[1]);
				
				//ignore non matching class name
				if (!clsName.toUpperCase().startsWith(typeHint.toUpperCase())){
					//class doesn't match, so ignore
				}else{
					// Type names match case-insensitively by prefix; the package hint must equal
					// the whole package name, ignoring case, or be empty.
					if(packageHint.length()==0 || packageHint.equalsIgnoreCase(pckName)){
						// Only types the project can resolve become proposals; applying one
						// replaces all text before the caret (offset 0, length documentOffset)
						// with the fully qualified name.
						type = javaProject.findType(pckName, clsName);
						if(type != null) {
							proposals.add(new ModelBasedCompletionProposal(type, 0, getCompletionProposalLabelProvider(), type.getFullyQualifiedName(), documentOffset));
						}
					}
				}
				
				//package matching
				if (!StringTools.hasContent(pckName)){
					//package is empty, ignore
					continue;
				}
				// Each package is proposed at most once, no matter how many of its types are in
				// the cache.
				if(foundPackages.contains(pckName)){
					//package already processed, ignore
					continue;
				}
				//ignore non matching package names
				if (!pckName.toUpperCase().startsWith(prefix.toUpperCase())){
					//package doesn't match, so ignore
				}else{
					// Packages are matched against the whole prefix, not the package hint, so
					// 'java.u' proposes 'java.util'. A type of the package is resolved only to
					// reach its package fragment; the proposal has no replacement string, so
					// applying it inserts the label text, which is the package name.
					type = javaProject.findType(pckName, clsName);
					if(type != null) {
						foundPackages.add(pckName);
						proposals.add(new ModelBasedCompletionProposal(type.getPackageFragment(), 0, getCompletionProposalLabelProvider(), documentOffset));
					}
				}
			}
		}
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[0]);
	}

	
	protected void contentAssistHandlerDeactivated() {
		// Drops the type cache so the next assist session searches again.
		availableTypes=null;
	}


	protected ILabelProvider createCompletionProposalLabelProvider() {
		// Types show as simple name and package, e.g. 'List - java.util'; other elements, such as
		// the package proposals, show their element name.
		return new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY) {
			public String getText(Object element) {
				if(element instanceof IType) {
					String packageName=((IType)element).getPackageFragment().getElementName();
					return ((IType)element).getElementName()+" - "+packageName;
				}else {
					return ((IJavaElement)element).getElementName();
				}
			}
		};
	}
	
	

	
	
	public class JavaClassChooserCellEditor extends TextDialogCellEditor {
		
		protected JavaClassChooserCellEditor(Composite parent, int style){
			super(parent, style);
		}

		protected Object openDialogBox(){
			if(javaProject!=null){
				IType type=null;
				try {
					// Opens a single-selection type dialog over the same scope and style as
					// content assist, with the current value, if any, as the initial filter text.
					SelectionDialog dialog=JavaUI.createTypeDialog(getControl().getShell(),new ProgressMonitorDialog(getControl().getShell()),JavaClassPropertyDescriptor.this.getJavaSearchScope(),JavaClassPropertyDescriptor.this.style,false,getValue()!=null?getValue().toString():null);
					dialog.setTitle(JavaClassPropertyDescriptor.this.getDisplayName());
					// The description is used as the message when present, otherwise the display
					// name.
					dialog.setMessage(JavaClassPropertyDescriptor.this.getDescription()!=null?JavaClassPropertyDescriptor.this.getDescription():JavaClassPropertyDescriptor.this.getDisplayName());
					dialog.open();
					// Cancel, an empty result or a null first element all yield null.
					if(dialog.getReturnCode()!=Window.OK){
						return null;
					}
					Object[] result = dialog.getResult();
					if(result != null && result.length>0){
						type=(IType)result[0];
					}
					if (type == null) {
						return null;
					} 
					// The fully qualified name becomes the new cell value.
					return type.getFullyQualifiedName();
				} catch (JavaModelException e) {
					// On a Java model failure the error message is set and null is returned below.
					this.setErrorMessage(e.getLocalizedMessage());
				}
			}else{
				this.setErrorMessage("No java project available.");
			}
			return null;


		}
	}


}
