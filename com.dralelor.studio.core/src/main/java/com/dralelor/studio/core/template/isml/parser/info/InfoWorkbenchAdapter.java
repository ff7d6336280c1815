/*
 * Presents the Info catalog objects in an Eclipse tree: labels and descriptions come straight from
 * Info, and children and icons are chosen by the object's concrete type, with icon files resolved
 * under the plugin's element/ folder. One stateless shared instance, INFO_WA, serves all callers.
 * getParent always returns null, so the tree can be walked only downward.
 */
package com.dralelor.studio.core.template.isml.parser.info;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;
import com.dralelor.studio.core.template.isml.parser.ISML2ASTConstants;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class InfoWorkbenchAdapter implements IWorkbenchAdapterExtension, ISML2ASTConstants
{
    static IWorkbenchAdapter INFO_WA = new InfoWorkbenchAdapter();

    /**
     * Callers must pass Info objects; anything else fails the cast with ClassCastException.
     */
    public String getDescription(Object o)
    {
        return ((Info) o).getDescription();
    }
    private static final Object[] NO_CHILDREN =new Object[0];
    public Object[] getChildren(Object o)
    {
    	Object children[] = null;
        if (o instanceof TagInfo)
        {
        	children = ((TagInfo) o).getAttributes();
        }
        else if (o instanceof FunctionInfo)
        {
        	children = ((FunctionInfo) o).getParameters();
        }
        else if (o instanceof AttributeInfo)
        {
        	children = ((AttributeInfo) o).getAttributeValues();
        }
        else if (o instanceof OperatorInfo)
        {
        	OperatorInfo operatorInfo = (OperatorInfo)o;
        	// With no left operand only the right operand is listed, giving one child instead of
        	// two.
        	if(operatorInfo.getLeftOperand()!=null)
        	{
        		children = new Object[2];
        		children[0] = operatorInfo.getLeftOperand();
        		children[1] = operatorInfo.getRightOperand();
        	}
        	else
        	{
        		children = new Object[1];
        		children[0] = operatorInfo.getRightOperand();
        	}
        }
        
        // A null from any getter, or an object of an unhandled type, yields the shared empty
        // array.
        return children != null ? children : NO_CHILDREN;
    }

    public ImageDescriptor getImageDescriptor(Object o)
    {
        String icon = null;
        
        if (o instanceof TagInfo)
        {
            // tag ids of the if, loop and print tags
            switch (((TagInfo) o).id)
            {
            case ISIF:
            	icon = "isml_if_tag.gif"; //$NON-NLS-1$ 
                break;
            case ISLOOP:
            	icon = "isml_loop_tag.gif"; //$NON-NLS-1$ 
                break;
            case ISPRINT:
            	icon = "isml_print_tag.gif"; //$NON-NLS-1$ 
                break;
            default:
            	icon = "isml_tag.gif"; //$NON-NLS-1$
                break;
            }
        }
        else if (o instanceof FunctionInfo)
        {
        	icon = "isml_function.gif"; //$NON-NLS-1$
        }
        else if (o instanceof OperatorInfo)
        {
        	icon = "isml_operator.gif"; //$NON-NLS-1$
        }
        else if (o instanceof AttributeInfo)
        {
        	if(((AttributeInfo)o).hasStatus(AttributeInfo.STATUS_MAY_BE_EXPRESSION))
        	{
        		icon = "isml_expression_attribute.gif"; //$NON-NLS-1$
        	}
        	else
        	{
        		icon = "isml_attribute.gif"; //$NON-NLS-1$
        	}
        }
        else if (o instanceof AttributeValue)
        {
        	icon = "primitive_variable.gif"; //$NON-NLS-1$
        }
        
        
        // For example a FunctionInfo resolves "element/isml_function.gif"; an object matched by
        // none of the branches gets null.
        if(icon != null)
        {
            return BeehivePlugin.getImageDescriptor("element/"+icon); //$NON-NLS-1$
        }
        
        return null;
    }

    public String getLabel(Object o)
    {
        return ((Info) o).getName();
    }

    public Object getParent(Object o)
    {
        return null;
    }

	public String getFormatedDescription(Object object)
	{
		return getDescription(object);
	}

}
