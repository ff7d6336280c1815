package com.dralelor.studio.view;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

/**
 * TableLabelProvider for Pipelines (CartridgePipeline)
 *
 */
public class PipelineTableLabelProvider extends DescribableBaseElementTableLabelProvider
{
    /**
     * Table column2 (pipeline type)
     */
    protected final static TableColumnDescription COLUMN_DESC_PIPELINE_TYPE =
                                   new TableColumnDescription( "pipelineType", "Type", null, true, 30, 20, 2); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Table column index of pipeline name
     */
    public static final int COLUMN_INDEX_PIPELINE_NAME = 0;

    /**
     * Table column index of pipeline group
     */
    public static final int COLUMN_INDEX_PIPELINE_GROUP = 1;

    /**
     * Table column index of pipeline type
     */
    public static final int COLUMN_INDEX_PIPELINE_TYPE = 2;

    /**
     * Table column index of pipeline cartridge
     */
    public static final int COLUMN_INDEX_PIPELINE_CARTRIDGE = 3;
    
    /**
     * Table column index of pipeline description
     */
    public static final int COLUMN_INDEX_PIPELINE_DESCRIPTION = 4;

    /** 
     * Creates a new PipelineTableLabelProvider.
     */
    public PipelineTableLabelProvider() 
    {
        super(20);
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.ui.viewsupport.BaseElementTableLabelProvider#getColumnElement(java.lang.Object, int)
     */
    protected Object getColumnElement(Object element, int columnIndex) 
    {
    	
        // the pipeline type column shows the type property of the pipeline
    	if (COLUMN_INDEX_PIPELINE_TYPE == columnIndex)
    	{
    	    // return the type property
        	CartridgePipeline pipeline = (CartridgePipeline)element;
        	// The type column is computed here from the pipeline's type property, and a null type
        	// is shown as "".
        	return (pipeline.getDPipeline().getType() != null) ? pipeline.getDPipeline().getType() : ""; //$NON-NLS-1$
    	}
		
		// The base provider has no type column, so columns after the type column shift down by
		// one. For example, cartridge index 3 maps to base index 2.
		return super.getColumnElement(element, (columnIndex < COLUMN_INDEX_PIPELINE_TYPE) ? columnIndex : columnIndex -1);
    }


    /* (non-Javadoc)
     * @see com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider#getColumnDescriptions()
     */
    public TableColumnDescription[] getColumnDescriptions()
    {
        // The order of this array must match the COLUMN_INDEX constants 0 to 4.
        return new TableColumnDescription[] {
                    COLUMN_DESC_NAME, // 0
                    COLUMN_DESC_GROUP, // 1
                    PipelineTableLabelProvider.COLUMN_DESC_PIPELINE_TYPE, // 2
                    COLUMN_DESC_CARTRIDGE, // 3
                    COLUMN_DESC_DESCRIPTION, // 4
                };
    }

}
