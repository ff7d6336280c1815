/*
 * Base GEF graphical edit part for the pipeline editor that stores the model given to its
 * constructor and supplies shared services to its subclasses. getPipelineEditPart walks up the
 * parent chain, and getAdapter uses it to answer CartridgePipeline requests alongside zoom
 * manager, workbench adapter and metadata lookups. The SWT shell and the accessibility wrapper are
 * both created on first request and then cached in fields. removeNotify also detaches child
 * figures when a subclass supplies a separate content pane.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.IMetaData;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.vpm.VPMPlugin;

import java.util.Iterator;

import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart
 */
public abstract class AbstractPipelineEditorEditPart extends AbstractGraphicalEditPart implements
		IPipelineEditorEditPart
{
	/**
	 * Cached by the first getShell call that finds a viewer control, and null until then.
	 */
	private Shell shell;	
	
	/**
	 * Created by getAccessibleEditPart on the first call and reused afterwards.
	 */
	private AccessibleEditPart accessiblePart;
	
	/**
	 * Constructor.
	 */
	public AbstractPipelineEditorEditPart(Object model)
	{
		setModel(model);
	}
	
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.IPipelineEditorEditPart#getPipelineEditPart()
	 */
	public PipelineEditPart getPipelineEditPart()
	{
	    EditPart part = this;
	
	    // The walk starts at this part, so a PipelineEditPart returns itself; if no ancestor is a
	    // PipelineEditPart, the loop ends at the root's null parent and null is returned.
	    while(part != null && !(part instanceof PipelineEditPart))
	        part = part.getParent();
	    
	    return (PipelineEditPart) part;
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#removeNotify()
	 */
	public void removeNotify()
	{
		super.removeNotify();
		
		// The inherited content pane is the part's own figure, so child figures are removed
		// explicitly below only when a subclass returns a different pane.
		if (getContentPane() == super.getContentPane())
			// we use the same content pane for both figures, we don't want
			// to add the children twice
			return;
		
		Iterator itr = getChildren().iterator();

		while (itr.hasNext())
			removeChildVisual((EditPart)itr.next());
	}
	
	public Object getAdapter(Class key)
	{
		if (key == ZoomManager.class && getViewer() != null)
		{
			Object result = getViewer().getRootEditPart();
		
			// Only scalable root parts carry a zoom manager; any other root falls through to the
			// inherited lookup.
			if (result instanceof ScalableFreeformRootEditPart)
				return ((ScalableFreeformRootEditPart) result).getZoomManager();
			else if (result instanceof ScalableRootEditPart)
				return ((ScalableRootEditPart) result).getZoomManager();
		}
		else if (key == CartridgePipeline.class)
			return getPipelineEditPart().getPipeline();
		else if (key == IWorkbenchAdapter.class)
			return PipelineEditorEditPartWorkbenchAdapter.SINGLETON;
		else if (key == IMetaData.class)
			return AdapterTool.getMetaData(getModel());

		return super.getAdapter(key);
	}

	public Display getDisplay()
	{
		return VPMPlugin.getStandardDisplay();
	}
	
	public Shell getShell()
	{
		if (shell == null)
		{
			EditPartViewer viewer = getViewer();
			
			// Returning here leaves the field unset, so a later call can still find the shell once
			// the part sits in a viewer with a control.
			if (viewer == null)
				return null;
			
			Control control = viewer.getControl();
			
			if (control == null)
				return null;
			
			shell = control.getShell();
		}
		
		return shell;
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getAccessibleEditPart()
	 */
	protected AccessibleEditPart getAccessibleEditPart()
	{
		// On the cocoa platform the inherited accessible part is used and no wrapper is built.
		if (SWT.getPlatform().equals("cocoa")) //$NON-NLS-1$
			return super.getAccessibleEditPart();
		
		// Wrapping the accessible edit part so that names and descriptions
		// are taken from the model's adapters
		if (accessiblePart == null)
			accessiblePart = new AbstractGraphicalEditPart.AccessibleGraphicalEditPart()
		{
			public void getDescription(AccessibleEvent e)
			{
				e.result = AdapterTool.getDescription(getModel());		
			}
			
			public void getName(AccessibleEvent e)
			{
				IWorkbenchAdapter ia = AdapterTool.getWorkbenchAdapter(getModel());
				// Without a workbench adapter, the model's toString serves as the accessible name.
				e.result = (ia == null) ? getModel().toString() : ia.getLabel(getModel());
			}
		};
		
		return accessiblePart;
	}
}
