/*
 * Lists CartridgePipeline elements in a describable-element view, supplying the title, the
 * per-element pipeline registry, the view and help identifiers and the element class to its base
 * view. It swaps in a pipeline-specific table label provider and hides that provider's extra type
 * column when the viewer is set up.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveDescribableElementRegistry;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

/**
 * A view onto BeehiveElement model elements of type CartridgePipeline.
 * 
 *
 */
public class PipelineView
	 extends DescribableBaseElementView
	 implements IHelpAssigned 
{
	public static final String PIPELINE_VIEW_ID = "com.dralelor.studio.ui.views.pipelineView"; //$NON-NLS-1$
	/**
	 * Returned by getHelpID for the help system to look up this view's help.
	 */
	public static final String HELP_ID="com.dralelor.studio.core.pipelineView"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.DescribableBaseElementView#getBaseTitle()
	 */
	protected String getBaseTitle() 
	{
		return "Pipelines";
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.BaseElementView#getRegistry()
	 */
	protected BeehiveDescribableElementRegistry getRegistry(BeehiveElement element)
	{
		return CartridgePipelineRegistry.getCartridgePipelineRegistry(element);
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.BaseElementView#getViewID()
	 */
	protected String getViewID()
	{
		return PIPELINE_VIEW_ID;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.BaseElementView#createLabelProvider()
	 */
	protected BeehiveTableLabelProvider createLabelProvider()
	{
		// This provider inserts a Type column at index 2 and shifts the inherited columns after it
		// up by one, so column 3 is served as the base provider's column 2.
		return new PipelineTableLabelProvider();
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.BaseElementView#initViewer()
	 */
	protected void initViewer()
	{
		// set the type column not visible by default
		setColumnVisible(PipelineTableLabelProvider.COLUMN_DESC_PIPELINE_TYPE, false);
		
		// Runs after the visibility change, so the inherited setup already sees the Type column
		// marked hidden.
		super.initViewer();
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.IHelpAssigned#getHelpID()
	 */
	public String getHelpID() {
		return HELP_ID;
	}

	/* (non-Javadoc)
    * @see com.dralelor.studio.ui.viewsupport.DescribableBaseElementView#getDescribableClass()
    */
   protected Class getDescribableClass()
   {
       return CartridgePipeline.class;
   }
}
