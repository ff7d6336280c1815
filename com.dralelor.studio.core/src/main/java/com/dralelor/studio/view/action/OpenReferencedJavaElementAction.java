package com.dralelor.studio.view.action;

import com.dralelor.studio.ui.editorsupport.EditorUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action for viewing elements referenced by other elements (such as methods from pipelines).
 */
public class OpenReferencedJavaElementAction extends ReferencedJavaElementAction implements IMenuGroup
{

    /**
     * ID.
     */
    public static final String OPEN_REFERENCED_JAVA_ELEMENT = "open_referenced_java_element";

    /**
     * Enablement comes from the superclass, which starts disabled.
     */
    public OpenReferencedJavaElementAction(IWorkbenchSite site)
    {
        super(site);
        setText("Open Editor on Java Element");
        setDescription("Opens the Java Element in the Editor.");
        setToolTipText("Opens the Java Element in the Editor.");

        setId(OPEN_REFERENCED_JAVA_ELEMENT);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.ReferencedJavaElementAction#updateActionName(java.lang.String)
     */
    protected void updateActionName(String elementName)
    {
        // Called by the base class with a non-null element, giving for example "Open Method debug
        // in Java Editor".
        setText("Open " + elementName + " in Java Editor");
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.ReferencedJavaElementAction#run(org.eclipse.jdt.core.IJavaElement)
     */
    protected void run(IJavaElement jElement)
    {
        try
        {
            IEditorPart editorPart = EditorUtility.openInEditor(jElement, true);
            
            if(editorPart == null)
            {
                // A null editor is turned into an exception so it reaches the same error handler
                // as a failed open.
                throw new Exception("Could not open.");
            }
            
            // Select the element in the editor, if the editor supports it
            try
            {
                // IEditorPart has no setSelection(IJavaElement), so reflection is used. Editors
                // without the method throw NoSuchMethodException, which is ignored below and
                // leaves the editor open anyway.
                Method method = editorPart.getClass().getMethod("setSelection", new Class[] {IJavaElement.class});
                method.invoke(editorPart, new Object[] {jElement});
            }
            catch(Exception e)
            {
                // intentionally left blank, the editor does not offer this method or could not do the job.
            }
        }
        catch (Exception e)
        {
            // The cause is wrapped in an InvocationTargetException for
            // ActionTools.handleException.
            ActionTools.handleException("Cannot open " + jElement.getElementName() + " in editor.",
                new InvocationTargetException(e), getShell());
        }
    }

    /**
     * @see com.dralelor.studio.view.action.IMenuGroup#getGroupName()
     */
    public String getGroupName()
    {
        return "group.open";
    }
}
