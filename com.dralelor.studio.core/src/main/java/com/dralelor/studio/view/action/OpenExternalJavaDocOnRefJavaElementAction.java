/*
 * Opens the external Javadoc of a Java element supplied by the base class, which also calls
 * `updateActionName` with the element's name. A `JavaModelException` is reported to the user
 * rather than thrown.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.util.JavaTools;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action to open external Javadoc on referenced Java elements.
 * 
 */
public class OpenExternalJavaDocOnRefJavaElementAction extends ReferencedJavaElementAction implements IMenuGroup
{
	/**
	 * Used as the action id.
	 */
	public static final String OPEN_JAVA_DOC_REFERENCED_JAVA_ELEMENT = "open_java_doc_referenced_java_element"; //$NON-NLS-1$

	public OpenExternalJavaDocOnRefJavaElementAction(IWorkbenchSite site)
	{
		super(site);
		setText("Open External Javadoc on Java Element");
		setDescription("Opens the Javadoc of an Element.");
		setToolTipText("Opens the Javadoc of an Element.");
		setId(OPEN_JAVA_DOC_REFERENCED_JAVA_ELEMENT);
	}

	/**
	 * @see ReferencedJavaElementAction#updateActionName(java.lang.String)
	 */
	protected void updateActionName(String elementName)
	{
		// For an element named `String` this reads "Open External Javadoc of String".
		setText("Open External Javadoc of " + elementName);
	}

	/**
	 * @see ReferencedJavaElementAction#run(IJavaElement)
	 */
	protected void run(IJavaElement element)
	{
		try
		{
			JavaTools.openExternalJavaDoc(element, getShell());
		}
		catch (JavaModelException x)
		{
			// The exception is wrapped in `InvocationTargetException` before being handed to the
			// shared handler along with the shell.
			ActionTools.handleException("Cannot open external Javadoc of " + element.getElementName(), new InvocationTargetException(x),
					getShell());
		}
	}

	public String getGroupName()
	{
		// Places the action in the group.open menu group.
		return "group.open";
	}

}
