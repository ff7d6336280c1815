package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryAccessSetManager;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Property descriptor for a pipeline dictionary key. Its content assist offers the variables
 * written by the dictionary providers, ranked by how well their type fits the expected type.
 */
public class PipelineDictionaryKeyPropertyDescriptor extends BeehivePropertyDescriptor {
	final BeehiveElement[] dictionaryProviders;
	final String expectedTypeName;
	private IJavaProject javaProject;
	
	/**
	 * Matched as suffixes of the expected type name, so "Iterator" and "java.util.Iterator" both
	 * count. The set entry only matches a name ending in "java.util.Set".
	 */
	static private String[] LOOP_TYPES = {"Iterator", "List", "Collection", "java.util.Set", "Vector"}; 
	
	/**
	 * creates a new instance
	 * 
	 * @param id
	 *                Descriptor ID
	 * @param displayName
	 *                Label
	 * @param description
	 *                description text
	 * @param choices
	 *                renderer choices
	 * @param advanced
	 *                if set to true then the corresponding editor field will not
	 *                always be displayed in the property sheet.
	 * @param dictionaryProviders
	 *                model elements that might write into the dictionary
	 */
	public PipelineDictionaryKeyPropertyDescriptor(final Object object, final String id, final String displayName,
			final String description, final String[] choices, final boolean advanced,
			final BeehiveElement[] dictionaryProviders, final String helpTopic) {
		// Delegates with readDependencyName null, so the passed provider list is used.
		this(object, id, displayName, description, choices, advanced, null, dictionaryProviders, helpTopic);
	}

	/**
	 * creates a new instance
	 * 
	 * @param id
	 *                Descriptor ID
	 * @param displayName
	 *                Label
	 * @param description
	 *                description text
	 * @param choices
	 *                renderer choices
	 * @param advanced
	 *                if set to true then the corresponding editor field will not
	 *                always be displayed in the property sheet.
	 * @param readDependencyName
	 *                an optional name of a model element property. If a value is
	 *                provided then the dictionary provider list and the dictionary
	 *                usage are taken from the model element with the given
	 *                identifier. Otherwise the dictionary provider list passed in
	 *                dictionaryProviders is used.
	 * @param dictionaryProviders
	 *                model elements that might write into the dictionary
	 * @param expectedTypeName
	 *                Name of java Type that is expected to be compatible with the
	 *                dictionary value. Used for content assistance.
	 */
	public PipelineDictionaryKeyPropertyDescriptor(final Object object, final String id, final String displayName,
			final String description, final String[] choices, final boolean advanced, final String readDependencyName,
			final BeehiveElement[] dictionaryProviders, final String expectedTypeName) {
		super(object, id, displayName, description, choices, advanced, readDependencyName);
		this.dictionaryProviders = dictionaryProviders;
		this.expectedTypeName = expectedTypeName;
	}

	public void setJavaProject(IJavaProject javaProject) {
		this.javaProject = javaProject;
	}
	
	@Override
	protected boolean supportsContentAssistance() {
		if (this.dictionaryProviders != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public char[] getCompletionAutoActivationChars() {
		// ':' separates object path segments, so typing it opens proposals for the next segment.
		return new char[] { ':' };
	}

	/**
	 * prepares the context specific completion proposals.
	 */
	protected ICompletionProposal[] getCompletionProposals(IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) throws CoreException,
			BadLocationException {
		List propsList = new ArrayList();

		// Null when there are no providers, no write accesses, an unmatched path segment or an
		// error. The result is then an empty array, never null.
		Object[] dictVarInfo = getVariables(contentAssistSubjectControl, documentOffset);

		if (dictVarInfo != null) {
			ObjectPathVariable[] varList = (ObjectPathVariable[]) dictVarInfo[0];
			String expectedTypeName = (String) dictVarInfo[1];

			// adapt the range to the current prefix
			String prefix = contentAssistSubjectControl.getDocument().get(0, documentOffset);
			int insertionPoint = 0;
			int removeLength = 0;
			// A '(' at index 0 is ignored; only a later '(' restricts the prefix to the text after
			// it.
			if (prefix.lastIndexOf('(') > 0) { // this condition is used to
												// handle elements that allow
												// more than one variable
				prefix = prefix.substring(prefix.lastIndexOf('(') + 1);
			}
			// Example: prefix "Product:Na" at offset 10 gives insertionPoint 10-10+1+7 = 8 and
			// removeLength 10-1-7 = 2, so only "Na" is replaced.
			if (prefix.lastIndexOf(':') > 0) {
				insertionPoint = documentOffset - prefix.length() + 1 + prefix.lastIndexOf(':');
				removeLength = prefix.length() - 1 - prefix.lastIndexOf(':');
			} else {
				insertionPoint = documentOffset - prefix.length();
				removeLength = prefix.length();
			}

			for (int i = 0; i < varList.length; i++) {
				// Filters on the whole prefix, colons included, not only on the segment after the
				// last ':'.
				if (varList[i].getObjectPath().startsWith(prefix)) {
					int relevance = getProposalRelevance(varList[i], expectedTypeName);
					// Zero or negative relevance marks a variable as illegal for this property, so
					// it is dropped.
					if (relevance > 0) { 
						ModelBasedCompletionProposal properties = new ModelBasedCompletionProposal(varList[i], insertionPoint,
								getCompletionProposalLabelProvider(), varList[i].getSingleObjectPathName(), removeLength);
						properties.setRelevance(relevance);
						propsList.add(properties);
					}
				}
			}
		}
		return (ICompletionProposal[]) propsList.toArray(new ICompletionProposal[0]);
	}

	/**
	 * Returns {ObjectPathVariable[], expected type name}, or null when nothing applies. Any
	 * Throwable is logged and yields null.
	 */
	protected Object[] getVariables(IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) {
		Object[] dictVarInfo = null;
		if (this.dictionaryProviders != null) {
			try {

				ObjectPathVariable var = null;
				// Several accesses may report the same variable; the set keeps one per equals.
				Set varSet = new HashSet();

				DictionaryAccessSet accessSetWriter = DictionaryAccessSetManager.getInstance().getAccessSet(this.dictionaryProviders, null);
				// The access set keeps its own project unless one was given through
				// setJavaProject.
				if ( javaProject != null ) {
					accessSetWriter.setJavaProject(javaProject);
				}
				
				DictionaryAccess[] accesses = accessSetWriter.getWriteAccesses();
				for (int i = 0; i < accesses.length; i++) {					
					varSet.add(accesses[i].getObjectPathVariable());
				}

				ObjectPathVariable[] varList = null;

				String expectedTypeName = this.expectedTypeName;
				if (!varSet.isEmpty()) {
					varList = (ObjectPathVariable[]) varSet.toArray(new ObjectPathVariable[0]);

					// adapt the range to the current prefix
					String prefix = contentAssistSubjectControl.getDocument().get(0, documentOffset);
					if (prefix.lastIndexOf('(') > 0) { // this condition is used
														// to handle elements
														// that allow more than
														// one variable
						prefix = prefix.substring(prefix.lastIndexOf('(') + 1);
						// Elements taking several variables accept any type, so the expected type
						// is relaxed to Object, which scores every variable 50 or 100.
						expectedTypeName = "java.lang.Object"; 
					}

					int position = 0;
					// Walks each ':' after index 0. For "Product:Price:Na" it descends first at
					// "Product", then at "Product:Price", ending with that variable's properties.
					while ((position = prefix.indexOf(':', position)) > 0) {
						String ppName = prefix.substring(0, position);

						var = null;
						for (int i = 0; i < varList.length; i++) {
							if (varList[i].getObjectPath().equals(ppName)) {
								var = varList[i];
								// First match wins. At the top level the array order comes from a
								// HashSet and is unspecified.
								break;
							}
						}
						// An unknown path segment means no proposals at all.
						if (var == null) {
							varList = null;
							break;
						}
						varList = var.getProperties();
						// Step past the current ':' so indexOf finds the next one.
						position++;
					}
				}

				if (varList != null) {
					dictVarInfo = new Object[] { varList, expectedTypeName };
				}

			} catch (Throwable e) {
				BeehivePlugin.log(e);
			}
		}
		return dictVarInfo;
	}

	// relevance score for the proposals variable. The define the sort order of
	// the list. A lower value pushes a variable further down in the sort list.
	// Negative value means that the variable is not a legal value for the
	// corresponding pipelet property.
	protected int getProposalRelevance(ObjectPathVariable var, String expectedTypeName) {
		try {
			if (expectedTypeName != null) {				
				String typeName = var.getTypeName();
				if (expectedTypeName.equals(typeName)) {
					return 100;
				} else {
					// test by the expected type class.
					boolean isLoopType = false;
					for (int i = 0; i < LOOP_TYPES.length; i++) {
						if (expectedTypeName.endsWith(LOOP_TYPES[i])) {
							isLoopType = true;
						}
					}
					if (isLoopType) { // expected is one of a Loop type
						if (var.isLoop()) {
							return 90;
						} else if (!var.isSimple()) {
							return 20;
						}
						return -1;
					} else if (expectedTypeName.endsWith("String")) { // expected
																		// is
																		// String
						if (var.isString()) { // variable is a String
							return 80;
						} else if (!var.isLoop()) { // variables is not a Loop
													// type
							return 20;
						}
						return -1;
					} else if (expectedTypeName.endsWith("Number")) { // expected
																		// is
																		// Number
						if (var.isString() || var.isLoop()) { // variable is a
																// String or
																// Loop
							return -1;
						} else if (var.isSimple()) {
							// typeName is the variable's type, so a boolean simple value cannot
							// stand for a Number.
							if ("boolean".equals(typeName)) {
								return -1;
							}
							return 70;
						}
						return 50;
					} else { 
						// other expected types: variable can be bool, java object, or complex object
						if (!expectedTypeName.endsWith("Object") && 
							(var.isLoop() || var.isSimple())) {
							return -1;
						}
						return 50; 
					}
				}
			} else {
				return 50;
			}
		} catch (JavaModelException e) {
			return 50;
		}

	}
}
