/*
 * Adds a parameter to a pipeline start node. The selection-based run narrows the selection to one
 * start node and hands it, with the site's shell, to the static run, which can also be called
 * directly. The static run shows PipelineStartNodeParameterDialog and adds a parameter named from
 * the dialog. When a description was entered, it then attaches that description as a localized
 * "Description" to the parameter whose key matches the name. Failures while adding are reported
 * through ActionTools in the same shell.
 */
package com.dralelor.studio.core.pipeline.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNodeParameter;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.action.ActionTools;
import com.dralelor.studio.view.action.SelectionDispatchAction;
import com.dralelor.studio.view.dialog.PipelineStartNodeParameterDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Opens the new start node parameter dialog,
 * and creates a new instance of a start node parameter,
 * with the name filled in the dialog.
 *
 */
public class NewStartNodeParameterAction extends SelectionDispatchAction
{

    public NewStartNodeParameterAction( IWorkbenchSite site )
    {
        super( site );
        this.setText( "Start Parameter" );
        this.setToolTipText( "Creates a new pipeline start node parameter." );
        this.setImageDescriptor( BeehivePlugin.getImageDescriptor( "new_pipelet_property.gif" ) );
        // The action is enabled at creation whatever the current selection; the selection is
        // filtered only when it runs.
        this.setEnabled( true );
    }

    /**
     * @see com.dralelor.studio.view.action.SelectionDispatchAction#run(IStructuredSelection)
     */
    protected void run( IStructuredSelection selection )
    {
        // Any selection of zero or several elements, or a single element that is not a start node,
        // does nothing.
        if( 1 == selection.size() )
        {
            BeehiveElement e = SelectionUtils.getBeehiveElementFromSelection( selection );
            if( e instanceof CartridgePipelineStartNode )
            {
                run( (CartridgePipelineStartNode) e, getShell() );
            }
        }
    }

    /**
     * Callable without an action instance, e.g. from other UI code that already holds a start node
     * and a shell.
     */
    public static void run( final CartridgePipelineStartNode startNode, Shell shell )
    {
        PipelineStartNodeParameterDialog dialog = new PipelineStartNodeParameterDialog( shell,
                                                                                                startNode );
        // Cancelling the dialog leaves the start node unchanged.
        if( Window.OK == dialog.open() )
        {
            String value = dialog.getName();
            try
            {
                // If this throws, execution jumps to the catch block, so no description is applied
                // to a parameter that was not added.
                startNode.addStartParameter( value );
                String description = dialog.getDescription();
                // An empty description skips the search, so the parameter is left without a
                // "Description" text.
                if( description.length() != 0 )
                {
                    BeehiveElement[] params = startNode.getStartParameters();
                    for( int i = 0; i < params.length; i++ )
                    {
                        
                        // Every element of getStartParameters must be a
                        // CartridgePipelineStartNodeParameter, because each is cast before its key
                        // is compared. The loop does not stop at the first match, so every
                        // parameter whose key equals the name gets the description. For example,
                        // name "Foo" with description "bar" sets "bar" on the parameter keyed
                        // "Foo".
                        if( value.equals( ((CartridgePipelineStartNodeParameter)params[i]).getKey() ) )
                        {
                            //value is new,now set description
                            LocalizedString text = new LocalizedString();
                            text.setText( description );
                            ((CartridgePipelineStartNodeParameter) params[i]).setLocalizedString(
                                                            text,
                                                            "Description" );
                        }
                    }
                }
            }
            catch( CoreException e )
            {
                // The CoreException is wrapped in an InvocationTargetException before it is passed
                // to ActionTools.handleException.
                ActionTools.handleException( "An error occured adding the new parameter.",
                                             new InvocationTargetException( e ),
                                             shell );
            }
        }
    }
}
