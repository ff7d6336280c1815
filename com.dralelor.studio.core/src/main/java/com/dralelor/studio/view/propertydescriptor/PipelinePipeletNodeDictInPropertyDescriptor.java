package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;
import com.dralelor.studio.util.JavaTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Value field of a pipelet node dictionary input. Besides variables it proposes the null constant,
 * quoted string literals, constructor literals and class casts inside a quoted value.
 * DEFAULT_PACKAGES entries end in '.' because they are used as name prefixes.
 */
public class PipelinePipeletNodeDictInPropertyDescriptor extends PipelineDictionaryKeyPropertyDescriptor {
	/**
	 * Packages from which to consider for predefined completions.
	 */
	private static String[] DEFAULT_PACKAGES = { 
		"java.lang.",
		"java.math.",
		"java.text.",
		"com.dralelor.beehive.foundation.quantity." };
	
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
	public PipelinePipeletNodeDictInPropertyDescriptor(final Object object, final String id, final String displayName,
			final String description, final String[] choices, final boolean advanced,
			final BeehiveElement[] dictionaryProviders, final String helpTopic) {
		// Delegates with readDependencyName null, so the passed provider list is used.
		super(object, id, displayName, description, choices, advanced, null, dictionaryProviders, helpTopic);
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
	 */
	public PipelinePipeletNodeDictInPropertyDescriptor(final Object object, final String id, final String displayName,
			final String description, final String[] choices, final boolean advanced, final String readDependencyName,
			final BeehiveElement[] dictionaryProviders, final String expectedTypeName) {
		super(object, id, displayName, description, choices, advanced, readDependencyName, dictionaryProviders, expectedTypeName);
	}

	@Override
	protected boolean supportsContentAssistance() {
		// Reports no content assistance even when providers are set, unlike the parent.
		return false;
	}
	
	/**
	 * prepares the context specific completion proposals.
	 */
	protected ICompletionProposal[] getCompletionProposals(IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) throws CoreException, BadLocationException {
		ICompletionProposal[] props = null;
		// The whole field text, not just the part before the cursor.
		String value = contentAssistSubjectControl.getDocument().get();

		// A leading quote marks a constant string, where dictionary variables make no sense.
		if ( !value.startsWith("\"" ) ) {
			// append variable proposals only if this is not a constant string
			props = super.getCompletionProposals(contentAssistSubjectControl, documentOffset);
		} else {
			props = new ICompletionProposal[0];
		}
		
		// The null constant is offered only while the field is empty.
		if ( value.length() == 0 ) {
			ModelBasedCompletionProposal	localRemoveProposal =
					new ModelBasedCompletionProposal(
							new ConstantAliasValue(
								"null", 
								"This special constant <b>null</b> value locally removes the values with key <b>" + getDisplayName() + "</b> from the pipeline dictionary.",
								"dictionary_null.gif"),
							0, getCompletionProposalLabelProvider());
			localRemoveProposal.setRelevance(30);
			props = merge (props, localRemoveProposal);
		}
		
		// merge ignores the null that getLiteralCompletionProposals returns when it has nothing.
		props = merge( props, getLiteralCompletionProposals( contentAssistSubjectControl, documentOffset ));
		
		return props;
	}

	/**
	 * Returns null, not an empty array, when no literal proposal applies.
	 */
	protected ICompletionProposal[] getLiteralCompletionProposals(IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) throws CoreException, BadLocationException {
		List propsList = null;
	
		if (documentOffset == 0) {
			// A missing expected type is treated like String: a quoted literal is offered.
			if ( expectedTypeName == null || expectedTypeName.endsWith("String")) {
				
				propsList = new ArrayList(1);
				ModelBasedCompletionProposal	proposal =
						new ModelBasedCompletionProposal(
								new ConstantAliasValue(
										"\"\"", 
										"To locally overwrite the dictionary value with key <b>" + getDisplayName() + "</b> a quoted string can be used.",
										"dictionary_constant.gif"),
								0, getCompletionProposalLabelProvider());
				proposal.setRelevance(20);
				propsList.add(proposal);

			} else if (expectedTypeName != null) {
				IType type = getType(expectedTypeName);
				if (type != null) {
					IMethod[] constructors = getConstructors(type);
	
					// Abstract types and types without public constructors give no proposals.
					if (constructors != null) {
						propsList = new ArrayList(constructors.length);
	
						for (int i = 0; i < constructors.length; i++) {
							ConstructorBasedLiteralProposal constructorProposal = new ConstructorBasedLiteralProposal(constructors[i], documentOffset, getCompletionProposalLabelProvider());
							propsList.add(constructorProposal);
						}
					}
				}
			}
		} else {
			String docPart = contentAssistSubjectControl.getDocument().get(0, documentOffset);
			String docAll = contentAssistSubjectControl.getDocument().get();
	
			if (docPart.startsWith("\"")) {
				propsList = new ArrayList();
				// Replaces the whole field (offset 0, full length) with the text plus a closing
				// quote, and leaves the cursor at documentOffset.
				if (!docAll.endsWith("\"")) {
					propsList.add(new CompletionProposal((new StringBuilder()).append(docAll).append("\"").toString(),
							0, docAll.length(), documentOffset, null, "Close constant with \"", null, "Close the constant value using double quotes."));
				}
				// Cast proposals appear only inside a quoted value.
				computeClassCastProposals(propsList, docPart, expectedTypeName);
			}
	
		}
		return propsList != null ? (ICompletionProposal[])propsList.toArray(new ICompletionProposal[0]) : null;
	}
	
	/* handling of CAST operator in the value field */
	
	protected void computeClassCastProposals(List propsList, String docPart, String expectedTypeName) throws JavaModelException {
		// try to figure out proposals for class cast completion if the prefix matches the pattern
		// 'blah blah(' ':'+ '(' ('java' ('.' 'lang' ('.' ('U' | '('))?)?)?)?
		IJavaProject jProject = getJavaProject();		
		// Class lookup needs a Java project; without one nothing is added.
		if (jProject != null) {
			int lastOpenBracketOffset = docPart.lastIndexOf("(");
			int lastCloseBracketOffset = docPart.lastIndexOf(")");
			int lastDotOffset = docPart.lastIndexOf(".");
			// Only while a '(' before the cursor is still unclosed. With no '(' both offsets are
			// -1 and the test fails.
			if ( lastCloseBracketOffset < lastOpenBracketOffset ) {
								
				String partialPackageClass = docPart.substring(lastOpenBracketOffset+1);
				String className = null; // if fill the class name if we find one in the string
				// Example: "\"(java.math.Big" splits into package "java.math" and class "Big",
				// because the text after the last dot starts uppercase.
				if ( partialPackageClass.indexOf(".") > 0 ) {
					// if we have a '.' in the segment behind the last opening bracket, then this could be a legal packageName. 
					if ( partialPackageClass.endsWith(".")) {
						// if we have a '.' and the it is at the end of the string, then we need to remove this for the package matching
						partialPackageClass = partialPackageClass.substring(0,partialPackageClass.length()-1);
						// A trailing '.' means the whole package: an empty class name matches
						// every class in it.
						className = "";
					} else {
						int lastDotPos = partialPackageClass.lastIndexOf(".");
						if ( Character.isUpperCase(partialPackageClass.charAt(lastDotPos+1))) {
							// if so, then we split between package and class name
							className = partialPackageClass.substring(lastDotPos+1);
							partialPackageClass = partialPackageClass.substring(0, lastDotPos );					
						}					
					}
				} else if ( partialPackageClass.length() == 0 || Character.isUpperCase( partialPackageClass.charAt(0 ))) {
					// if not we assume that this part is a partially typed in class name
					className = partialPackageClass;
					// No dot and empty or uppercase start: a bare class name, searched in the
					// default packages only.
					partialPackageClass = "";
				}

				// try to collect matching class names from the available classes on the java project.
				IPackageFragmentRoot[] roots = jProject.getAllPackageFragmentRoots();
				if ( partialPackageClass.length() > 0 ) {
					// The same package can appear in several roots; it is proposed once.
					Set packageNames = new HashSet();
					for (int i = 0; i < roots.length; i++) {
						
						IJavaElement[] elements = roots[i].getChildren();
						for (int j = 0; j < elements.length; j++) {
							if ( elements[j] instanceof IPackageFragment ) { 
								IPackageFragment packageFragment = (IPackageFragment) elements[j];
								if ( className != null && packageFragment.getElementName().equals(partialPackageClass)) {
									IJavaElement[] classFiles = packageFragment.getChildren();
									for (int k = 0; k < classFiles.length; k++) {
										// Only IClassFile children count, so classes available
										// only as source are not offered.
										if (classFiles[k].getElementName().startsWith(className) && classFiles[k] instanceof IClassFile) {
											// In the "java.math.Big" example the replacement
											// starts after the last dot (offset 11) and covers
											// 15-11-1 = 3 characters.
											propsList.add(new ModelBasedCompletionProposal(((IClassFile) classFiles[k]).getType(), 
													lastDotOffset + 1, 
													getCompletionProposalLabelProvider(), 
													docPart.length()-lastDotOffset-1));
											}
										}
								} else if ( packageFragment.getElementName().startsWith(partialPackageClass) && !packageNames.contains(packageFragment.getElementName()) ) {
									packageNames.add(packageFragment.getElementName());
									propsList.add(new ModelBasedCompletionProposal(elements[j], 
											lastOpenBracketOffset+1, 
											getCompletionProposalLabelProvider(), 
											docPart.length()-lastOpenBracketOffset-1));
											
								}
							}
						}
					}
				} else {
					// No package typed: only the DEFAULT_PACKAGES are searched.
					for (int i = 0; i < roots.length; i++) {
						IJavaElement[] elements = roots[i].getChildren();
						for (int j = 0; j < elements.length; j++) {
							if ( elements[j] instanceof IPackageFragment ) {
								for (int k = 0; k < DEFAULT_PACKAGES.length; k++) {
									// The trailing '.' is cut off to compare with the plain
									// package name.
									if ( elements[j].getElementName().equals(DEFAULT_PACKAGES[k].substring(0, DEFAULT_PACKAGES[k].length()-1))) {
										IJavaElement[] fragments = ((IPackageFragment)elements[j]).getChildren();
										for (int l = 0; l < fragments.length; l++) {
											if (fragments[l].getElementName().startsWith(className) && fragments[l] instanceof IClassFile) {
												propsList.add(new ModelBasedCompletionProposal(((IClassFile) fragments[l]).getType(), 
														lastOpenBracketOffset + 1, 
														getCompletionProposalLabelProvider(), 
														className.length()));
												}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Null for a null or abstract type or when there is no public constructor; never an empty
	 * array.
	 */
	protected IMethod[] getConstructors(IType type) throws CoreException {
		if (type != null) {
			if (!Flags.isAbstract(type.getFlags())) {
				IMethod[] methods = type.getMethods();
				List constructors = null;
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].isConstructor() && Flags.isPublic(methods[i].getFlags())) {
						if (constructors == null) {
							constructors = new ArrayList();
						}
						constructors.add(methods[i]);
					}
				}
				return constructors != null ? (IMethod[]) constructors.toArray(new IMethod[0]) : null;
			}
		}
		return null;
	}
	
	/**
	 * Finds {@link IType} for the fully qualified name.  Search on default packages if it could not find the name.
	 */
	protected IType getType(String fullyQualifiedName) throws CoreException {
		// A name without a dot is tried in each default package in order, first hit wins.
		// "BigDecimal" misses "java.lang." and resolves to "java.math.BigDecimal".
		IType type = null;	
		if (fullyQualifiedName != null) {
			IJavaProject javaProject = getJavaProject();			
			if ( javaProject != null ) {
				type = javaProject.findType(fullyQualifiedName);
				
				if ( type == null ) {				
					// This could be because it is not FQN and hence java cannot find the type.
					if ( -1 == fullyQualifiedName.indexOf(".") ) {
						// Here we search for fqn on default packages.
						for (int i = 0; i < DEFAULT_PACKAGES.length; i++) {
							if ( type == null ) {
								type = javaProject.findType(DEFAULT_PACKAGES[i] + fullyQualifiedName);
							}
						}			
					}
				}
			}
		}
		return type;
	}

	/**
	 * return the Java project of this elements model provider
	 */
	protected IJavaProject getJavaProject() {
		// Uses the first provider's project, not one given through setJavaProject, whose field is
		// private to the parent.
		if ( dictionaryProviders != null && dictionaryProviders.length > 0 ) {
			return dictionaryProviders[0].getJavaProject();
		}			
		return null;
	}
	
	/**
	 * "java.math.BigDecimal" gives "(BigDecimal)". "java.lang.reflect.Method" keeps its full name
	 * because the cut part still has a dot. "java.lang.String" and null give "".
	 */
	protected String getCastString(String typeName) {
		if (typeName != null) {
			// convert primitive type names into their wrapper type name
			if (-1 == typeName.indexOf(".")) {
				String wrapperTypeName = JavaTools.getWrapperTypeName(typeName);
				if (wrapperTypeName != null) {
					typeName = wrapperTypeName;
				}
			}
			// cut off commonly used java classes
			int idx = 0;
			for (idx = 0; idx < DEFAULT_PACKAGES.length; idx++) {
				if ( typeName.startsWith(DEFAULT_PACKAGES[idx])) {
					String cutted = typeName.substring(DEFAULT_PACKAGES[idx].length());
					if ( -1 == cutted.indexOf(".") ) {
						typeName = cutted;
					}
					// Stops at the first matching prefix even when the name was kept whole.
					break;
				}
			}
			
			// strings are defaulted, so we do not need to add cast
			return "String".equals(typeName) ? "" : "(" + typeName + ")";
		} else {
			return "";
		}
	}

	/**
	 * Builds a quoted literal from a constructor. BigDecimal(String) yields "\"(BigDecimal)\"":
	 * the String argument needs no cast, and a single argument needs no brackets.
	 */
	class ConstructorBasedLiteralProposal extends ModelBasedCompletionProposal {
		/** indicates the cursor start position within the inserted proposal. */
		int selectionOffset = -1;

		public ConstructorBasedLiteralProposal(IMethod model, int offset, ILabelProvider labelProvider) {
			super(model, offset, labelProvider);
		}

		/**
		 * Tooltip text.
		 */
		public String getAdditionalProposalInfo() {
			try {
				String jDoc = JavaTools.getDocumentation((IMethod) getModel());
				String txt = "Locally overwrite the dictionary value using an object constructed by the public constructor.";
				// Null when no documentation is found, otherwise the intro text followed by the
				// documentation.
				return jDoc == null ? jDoc : (new StringBuilder()).append(txt).append("<br><br>").append(jDoc).toString();
			} catch (JavaModelException e) {
			}
			// Reached only after a JavaModelException.
			return "";
		}

		/**
		 * The text that will replace the document string.
		 */
		protected String getReplacementString() {
			IMethod constructor = (IMethod) getModel();

			StringBuffer str = (new StringBuffer()).append('"');
			str.append(PipelinePipeletNodeDictInPropertyDescriptor.this.getCastString(constructor.getDeclaringType().getFullyQualifiedName()));

			String[] argTypes = constructor.getParameterTypes();
			for (int i = 0; i < argTypes.length; i++) {
				String varCast = PipelinePipeletNodeDictInPropertyDescriptor.this.getCastString(Signature
						.toString(argTypes[i]));
				boolean useBrackets = varCast.length() > 0 || 1 < argTypes.length;
				if (useBrackets) {
					str.append("[");
				}
				str.append(varCast);
				// Only the first argument sets the cursor. In the BigDecimal(String) example this
				// is 13, just after "(BigDecimal)".
				if (-1 == selectionOffset) {
					selectionOffset = str.length();
				}
				if (useBrackets) {
					str.append("]");
				}
			}

			return str.append('"').toString();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @seeorg.eclipse.jface.text.contentassist.CompletionProposal#
		 * getSelection(org.eclipse.jface.text.IDocument)
		 */
		public Point getSelection(IDocument document) {
			// selectionOffset is filled by getReplacementString, so that must run first; otherwise
			// the offset is one before the start.
			return new Point(getReplacementStartOffset() + selectionOffset, 0);
		}

	}
	
	/**
	 * list1 must not be null. A null list2 returns list1 itself, not a copy.
	 */
	protected ICompletionProposal[] merge(ICompletionProposal[] list1, ICompletionProposal[] list2) {
		if ( list2 != null ) {
			ICompletionProposal[] result = new ICompletionProposal[list1.length+list2.length];
			System.arraycopy(list1, 0, result, 0, list1.length);
			System.arraycopy(list2, 0, result, list1.length, list2.length);
			return result;
		} else {
			return list1;
		}
	}

	/**
	 * list1 must not be null. A null prop returns list1 itself.
	 */
	protected ICompletionProposal[] merge(ICompletionProposal[] list1, ICompletionProposal prop) {
		if ( prop != null ) {
			ICompletionProposal[] result = new ICompletionProposal[list1.length+1];
			System.arraycopy(list1, 0, result, 0, list1.length);
			result[list1.length] = prop;
			return result;
		} else {
			return list1;
		}
	}
	
	/**
	 * This is a wrapper class used for dynamic constant proposal entries.
	 * 
	 */
	class ConstantAliasValue implements IWorkbenchAdapter, IWorkbenchAdapterExtension, IAdaptable {
		private final String label;
		private final String description;
		private final String imageName;
		
		/**
		 * Wraps a constant proposal such as "null" or "\"\"" with its own label, description and
		 * image.
		 */
		public ConstantAliasValue (String aLabel, String aDescription, String aImageName) {
			label = aLabel;
			description = aDescription;
			imageName = aImageName;
		}

		public Object[] getChildren(Object o) {
			return null;
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return imageName != null ? BeehivePlugin.getImageDescriptor(imageName) : null;
		}

		public String getLabel(Object o) {
			return label;
		}

		public Object getParent(Object o) {
			return null;
		}

		public String getDescription(Object o) {
			return description;
		}
		
		public String getFormatedDescription(Object o) {
			return description;
		}

		public Object getAdapter(Class adapter) {
			// Only IWorkbenchAdapter is offered; other adapter types get null.
			return adapter == IWorkbenchAdapter.class ? (Object) this : null;
		}
	}
}
