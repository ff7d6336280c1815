package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;

/**
 * Allows to mark a resource to have a reference to a java element in code. 
 */
public interface IReferencesJavaElement {

    /**
     * @return The java element referenced by an resource.
     */
    public IJavaElement getReferencedJavaElement() throws CoreException;

}
