/*
 * Gives each parameter row its icon and label. The icon depends on whether the type is primitive
 * or a class, with an overlay for in or out parameters. The label is the parameter's name, with "
 * (out)" added for parameters that are not in parameters. One shared instance is kept in a static
 * field.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class PipeletMethodParameterWorkbenchAdapter extends BeehiveWorkbenchAdapter
{

    /**
     * This class keeps no fields of its own.
     */
    public static IWorkbenchAdapter workbenchAdapter = new PipeletMethodParameterWorkbenchAdapter();

    public PipeletMethodParameterWorkbenchAdapter()
    {
    }

    protected ImageDescriptor getBaseImageDescriptor( Object object )
                    throws Exception
    {
        PipeletMethodParameter parameter = (PipeletMethodParameter) object;
        // For example, a primitive parameter named count that is not an in parameter gets the
        // primitive icon with the out overlay and the label "count (out)".
        String imgDescBase = parameter.isPrimitive() ? "primitive_variable.gif" : "class.gif";

        BeehiveImageDescriptor descriptor = new BeehiveImageDescriptor( BeehivePlugin.getImageDescriptor( imgDescBase ) );
        descriptor.addOverlayImage( BeehivePlugin.getImageDescriptor( parameter.isInParameter() ? "ovr/in_param.gif"
                        : "ovr/out_param.gif" ) );
        return descriptor;
    }

    public String getLabel( Object element )
    {
        String label = ( (PipeletMethodParameter) element ).getName();
        if ( !( (PipeletMethodParameter) element ).isInParameter() )
            label += " (out)";
        return label;
    }
}
