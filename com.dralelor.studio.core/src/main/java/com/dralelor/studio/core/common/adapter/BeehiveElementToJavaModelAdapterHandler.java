/*
 * Adapts BeehiveElement objects to Java model types. IJavaProject comes straight from the element.
 * Every other type starts from the element's referenced Java element, found by calling getAdapter
 * again with IJavaElement, and is then narrowed to a type or member. A CoreException during the
 * lookup is logged and gives null.
 */
package com.dralelor.studio.core.common.adapter;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesJavaElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BeehiveElementToJavaModelAdapterHandler implements IAdapterFactory {

	public BeehiveElementToJavaModelAdapterHandler() {
		super();
	}

	public Object getAdapter(Object adaptable, Class adapterType) {
		// Any adaptable that isn't a BeehiveElement throws ClassCastException here.
		BeehiveElement element = (BeehiveElement) adaptable;
		// Answered before the try because it needs no referenced Java element.
		if (adapterType == IJavaProject.class) { return element.getJavaProject(); }
		try {
			if (adapterType == IJavaElement.class) {
				if (element instanceof IReferencesJavaElement) {
					return ((IReferencesJavaElement) element).getReferencedJavaElement();	
				}
				// Without a referenced Java element, every adapter derived below also comes out
				// null.
				return null;
			}
			// the remaining adapters are derived from the referenced java element
			Object javaElement = getAdapter(adaptable, IJavaElement.class);
			// IType is returned only when the referenced element is itself a type. The remaining
			// types require an IMember.
			if (adapterType == IType.class && javaElement instanceof IType) { return javaElement; }
			if (!(javaElement instanceof IMember)) return null;
			if (adapterType == IMember.class) return javaElement;
			if (adapterType == ICompilationUnit.class) {
				return ((IMember) javaElement).getCompilationUnit();
			}
			if (adapterType == ISourceRange.class) {
				return ((IMember) javaElement).getSourceRange();
			}
		} catch (CoreException e) {
			BeehivePlugin.log(e);
			return null;
		}
		// Reached for an adapter type the branches above don't serve.
		return null;
	}

	// Lists all six types that getAdapter can answer.
	public Class[] getAdapterList() {
		return new Class[] { IJavaElement.class, IMember.class, IType.class,
		                     ICompilationUnit.class, ISourceRange.class, IJavaProject.class };
	}
}
