/*
 * Labels the script table's three columns, name, path and cartridge, for both DWScript and
 * DWRequireScript rows. getColumnElement picks the object for each cell and leaves the rendering
 * to the base table label provider. Other element types and column indices fall through to the
 * base class.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.script.DWRequireScript;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

import org.eclipse.swt.SWT;

public class ScriptTableLabelProvider extends BeehiveTableLabelProvider {

    protected static final TableColumnDescription COLUMN_DESC_CARTRIDGE = new TableColumnDescription(
            "cartridge", "Cartridge", BeehivePlugin.getImageDescriptor("cartridge.gif"),
            true, 50, 20, SWT.NONE);
    
    protected static final TableColumnDescription COLUMN_DESC_PATH = new TableColumnDescription(
            "Path", "Path", null, true, 50, 20, SWT.NONE);
 
    protected static final TableColumnDescription COLUMN_DESC_NAME = new TableColumnDescription(
            "name", "Name", null, true, 100, 50, SWT.NONE);
    
    // column indices for the table columns
    public static final int DEFAULT_INDEX_COLUMN_NAME       =0;
    public static final int DEFAULT_INDEX_COLUMN_PATH       =1;
    public static final int DEFAULT_INDEX_COLUMN_CARTRIDGE  =2;
    
    public ScriptTableLabelProvider(int imageSize)
    {
        super(imageSize);
    }

    /**
     * The name column returns the script itself for the base class to label. A DWScript's path is
     * taken relative to its cartridge, a DWRequireScript's comes from getRelativePath.
     */
    protected Object getColumnElement(Object element, int columnIndex)
    {
        if (element instanceof DWScript) {
            DWScript script = (DWScript)element;
            switch(columnIndex) {
                case DEFAULT_INDEX_COLUMN_PATH: return script.getRelativePathFromCartridge();
                case DEFAULT_INDEX_COLUMN_CARTRIDGE: return script.getCartridge();
                case DEFAULT_INDEX_COLUMN_NAME: return script;
            }
        }else if(element instanceof DWRequireScript){
        	DWRequireScript rScript=(DWRequireScript)element;
        	
        	switch(columnIndex){
        		case DEFAULT_INDEX_COLUMN_PATH: return rScript.getRelativePath();
        		case DEFAULT_INDEX_COLUMN_CARTRIDGE:return rScript.getCartridge();
        		case DEFAULT_INDEX_COLUMN_NAME: return rScript;
        	}
        }
        return super.getColumnElement(element, columnIndex);
    }
    
    /**
     * The order, name, path, cartridge, lines up with the index constants 0, 1 and 2 used by
     * getColumnElement.
     */
    public TableColumnDescription[] getColumnDescriptions() 
    {
        return new TableColumnDescription[]
        {
            COLUMN_DESC_NAME, COLUMN_DESC_PATH, COLUMN_DESC_CARTRIDGE
        };
    }
    
    protected boolean ensureSingleLineInText() 
    {
        return true;
    }

}
