package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.IReferencesJavaElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * An action base class for working with IReferencesJavaElement objects.
 *
 */
public abstract class ReferencedJavaElementAction extends SelectionDispatchAction
{
    /**
     * Create a new ReferencedJavaElementAction.
     *
     * @param site
     */
    public ReferencedJavaElementAction(IWorkbenchSite site)
    {
        super(site);
        // Stays disabled until a selection resolves to a Java element.
        setEnabled(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dralelor.studio.view.action.SelectionDispatchAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected void selectionChanged(IStructuredSelection selection)
    {
        IJavaElement jElement = getReferencedJavaElement(selection);

        if (jElement != null)
        {
            // The label is only updated for a resolved element; with no element, the previous
            // label stays while the action is disabled.
            updateActionName(getJavaElementString(jElement));
        }

        setEnabled(jElement != null);
    }

    /**
     * Update the name of this action. Useful for changing the 'Open this in Java Editor' to
     * 'Open MyPipeline.pipeline in Java Editor'
     *
     * @param elementName
     */
    protected void updateActionName(String elementName)
    {
        // nothing
    }

    /**
     * Returns a string representation of the jelement. For instance:
     *
     * For type: MyType, would be: Type 'com.example.StringHelper' For a method:
     * 'debug(Exception e)' -> 'Method debug'
     *
     * @param jElement
     * @return
     */
    protected String getJavaElementString(IJavaElement jElement)
    {
        // Examples: an IType gives "Type 'com.example.StringHelper'" with the fully qualified
        // name. An IMethod gives "Method debug", without parameters. Any other element gives its
        // plain element name.
        final String elementName = jElement.getElementName();
        String name = elementName;
        if (jElement instanceof IType)
        {
            IType type = (IType) jElement;
            name = "Type '" + type.getFullyQualifiedName() + "'";
        }
        else if (jElement instanceof IMethod)
        {
            IMethod method = (IMethod) jElement;
            name = "Method " + method.getElementName();
        }

        return name;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.SelectionDispatchAction#run(org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected void run(IStructuredSelection selection)
    {
        // The Java element is resolved again at run time; if it is null, nothing runs.
        IJavaElement jElement = getReferencedJavaElement(selection);
        if (jElement != null)
        {
            run(jElement);
        }
    }

    /**
     * Run this action.
     *
     * @param jElement
     */
    protected abstract void run(IJavaElement jElement);

    /**
     * Returns the referenced java element from the selection if the selection can be used with this action.
     * returns null if not.
     *
     * @param selection
     * @return
     */
    protected IJavaElement getReferencedJavaElement(IStructuredSelection selection)
    {
        // Only a single selected object is considered.
        if (1 == selection.size())
        {
            Object sel = selection.getFirstElement();

            if (sel instanceof IReferencesJavaElement)
            {
                IReferencesJavaElement jsElement = (IReferencesJavaElement) sel;

                try
                {
                    return jsElement.getReferencedJavaElement();
                }
                catch (CoreException e)
                {
                    // A CoreException is logged and treated as "no reference", which disables the
                    // action. This happens on every selection change that hits it.
                    BeehivePlugin.log(e);
                }
            }
        }

        return null;
    }

}
