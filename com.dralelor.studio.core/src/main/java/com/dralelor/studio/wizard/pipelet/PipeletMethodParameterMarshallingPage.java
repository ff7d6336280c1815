/*
 * Shows the method chosen for invocation as a table of parameters and lets each one be mapped to a
 * constant, a dictionary value, a configuration value or nothing. The wizard reports a method
 * change through methodChanged, which passes it to the inner view part; that part stores the
 * method and rebuilds the rows in init, first removing from the pipelet the properties made for
 * the previous rows. Selecting a row loads that parameter into a property sheet below the table
 * and registers the view part on the parameter's adapter, so every edit comes back through
 * propertySet, which refreshes the table and validates again. synchronizeProperties copies the
 * method and rows into the pipelet's generation options.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.ListAdapter;
import com.dralelor.studio.common.ui.dialogfields.ListDialogField;
import com.dralelor.studio.common.ui.utils.PixelConverter;
import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.IPropertySourceSetListener;
import com.dralelor.studio.core.pipelet.java.DictionaryAccessCreationContext;
import com.dralelor.studio.core.pipelet.java.PipeletMethodGenerationOptions;
import com.dralelor.studio.ui.DelegateToPropertySourceCellModifier;
import com.dralelor.studio.ui.celleditor.DelegateToPropertySourceCellEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;
import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.part.PipeletViewPart;
import com.dralelor.studio.view.part.PropertySheetPagePart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PipeletMethodParameterMarshallingPage extends PipeletPropertiesPage implements
                IToInvokeMethodChangedListener
{

    public PipeletMethodParameterMarshallingPage( String pageName )
    {
        super( pageName );
        setTitle( Messages.getString( "PipeletMethodParameterMarshallingPage.Title" ) );
        setDescription( Messages.getString( "PipeletMethodParameterMarshallingPage.Description" ) );
    }

    @Override
    protected BeehiveViewPart createViewPart( Composite parent )
    {
        // The view part gets a null runnable context.
        return new PipeletMethodParameterMarshallingViewPart( parent, null );
    }

    public void methodChanged( IMethod oldMethod, IMethod newMethod )
    {
        // The change is passed on only once the view part exists, and the cast depends on
        // createViewPart returning a part that implements the listener interface.
        if ( getViewPart() != null )
            ( (IToInvokeMethodChangedListener) getViewPart() ).methodChanged( oldMethod, newMethod );
    }

    /**
     * Holds the table, the property sheet and the current method, and listens for method changes,
     * for property writes on the selected parameter's adapter and for element changes.
     */
    class PipeletMethodParameterMarshallingViewPart extends PipeletViewPart implements IToInvokeMethodChangedListener,
            IPropertySourceSetListener, IBeehiveElementChangeListener
    {

        ListDialogField       parameters;

        PropertySheetPagePart propertySheetPagePart;

        /**
         * Stays null until methodChanged is called; while it is null, validate reports an error
         * and init builds an empty list.
         */
        IMethod               method = null;

        public PipeletMethodParameterMarshallingViewPart( Composite parent, IRunnableContext context )
        {
            super( parent, context );
        }

        public void createControl( Composite parent )
        {
            parameters = new ListDialogField( new ListAdapter()
            {

                public void selectionChanged( ListDialogField field )
                {
                    // Passes the selected row to the property sheet, or null when no row or
                    // several rows are selected.
                    setElementInPropertyArea( getSelectedElement() );
                }
            }, null, new BeehiveTableLabelProvider( BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY )
            {

                // Column 0 returns the parameter itself so the label provider can draw it. Column
                // 1 returns the type, column 2 the mapping-type name and column 3 the constant or
                // the pipelet property, depending on the status; any other index returns null.
                protected Object getColumnElement( Object element, int columnIndex )
                {
                    PipeletMethodParameter pipeletMethodParameter = (PipeletMethodParameter) element;
                    if ( columnIndex == 0 )
                        return pipeletMethodParameter;
                    else if ( 1 == columnIndex )
                    {
                        if ( pipeletMethodParameter.isPrimitive() )
                            return Signature.toString( pipeletMethodParameter.getTypeName() );
                        IType type = null;
                        try
                        {
                            type = pipeletMethodParameter.getType();
                        }
                        catch ( JavaModelException e )
                        {
                            // ignore
                        }
                        // The readable type name is the fallback when the type can't be resolved
                        // or the lookup throws.
                        if ( type != null )
                            return type;
                        return pipeletMethodParameter.getReadableTypeName();
                    }
                    else if ( 2 == columnIndex )
                    {
                        return PipeletMethodParameterPropertySourceAdapter.MAPPING_TYPES.get( new Integer(
                                        pipeletMethodParameter.getStatus() ) );
                    }
                    else if ( 3 == columnIndex )
                    {
                        if ( PipeletMethodParameter.GENERATION_CONSTANT == pipeletMethodParameter.getStatus() )
                        {
                            return pipeletMethodParameter.getConstantValue();
                        }
                        return pipeletMethodParameter.getPipeletProperty();
                    }
                    return null;
                }

            } );

            // The order of the four headers must match the column indexes handled in
            // getColumnElement.
            parameters.setTableColumns( new ListDialogField.ColumnsDescription( new String[] { "Parameter",
                    "Type", "Mapping Type", "Pipelet Property" }, true ) );
            LayoutUtil.doDefaultLayout( parent, new DialogField[] { parameters }, true );
            LayoutUtil.setHorizontalGrabbing( parameters.getListControl( parent ) );
            // Sets a height hint of ten lines of text.
            LayoutUtil.setHeigthHint( parameters.getListControl( parent ), new PixelConverter( parent )
                .convertHeightInCharsToPixels( 10 ) );
            LayoutUtil.setVerticalGrabbing( parameters.getListControl( parent ) );
            LayoutUtil.setHorizontalSpan( parameters.getListControl( parent ), 2 );

            // property chooser
            Composite propertyComposite = new Composite( parent, SWT.BORDER );
            // This FillLayout is in force only while the PropertySheetPagePart is being built,
            // because the GridLayout set below replaces it.
            FillLayout layout = new FillLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            propertyComposite.setLayout( layout );
            GridData gd = new GridData( GridData.FILL_BOTH );
            gd.horizontalSpan = 3;
            propertyComposite.setLayoutData( gd );
            propertySheetPagePart = new PropertySheetPagePart( propertyComposite, null, null );
            GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            propertyComposite.setLayout( gridLayout );

            // for editing the field
            List editable = new ArrayList();
            editable.add( "mappingType" );
            editable.add( "name" );
            // Slots 0 and 1 stay null, so only the mapping and value columns can be edited.
            CellEditor[] editors = new CellEditor[4]; // array length == property count + 2
            editors[2] = new DelegateToPropertySourceCellEditor( "mappingType", parameters.getTableViewer().getTable() );
            editors[3] = new DelegateToPropertySourceCellEditor( "name", parameters.getTableViewer().getTable() );

            // The property ids given to columns 2 and 3 are the ids the cell modifier passes on to
            // the row's property source, where "mappingType" sets the status and "name" is the
            // constant value or the pipelet property's name.
            parameters.getTableViewer().setColumnProperties( new String[] { "", "",
                    "mappingType", "name" } );
            parameters.getTableViewer().setCellEditors( editors );
            parameters.getTableViewer().setCellModifier( new DelegateToPropertySourceCellModifier( editable, null ) );

            // Validates right away, so the page opens with an error until a method is chosen.
            validate();
        }

        /**
         * Returns an element only when exactly one row is selected, and null for none, several, or
         * before the table exists.
         */
        protected Object getSelectedElement()
        {
            if ( parameters != null )
            {
                List selected = parameters.getSelectedElements();
                if ( 1 == selected.size() )
                    return selected.get( 0 );
            }
            return null;
        }

        protected PipeletMethodParameter getSelectedProperty()
        {
            Object selectedElement = getSelectedElement();
            if ( selectedElement instanceof PipeletMethodParameter )
                return (PipeletMethodParameter) selectedElement;
            else
                return null;
        }

        protected boolean useLateControlCreation()
        {
            return true;
        }

        /**
         * The view part registers with the parameter's adapter each time it is called, including
         * when propertySet calls it again with the same parameter.
         */
        protected void setElementInPropertyArea( Object object )
        {
            if ( object instanceof PipeletMethodParameter )
            {
                ( (AbstractPropertySourceAdapter) AdapterTool.getPropertySourceAdapter( object ) )
                    .addPropertySourceSetListener( this );
                propertySheetPagePart.setElement( (PipeletMethodParameter) object );
            }
            else
                propertySheetPagePart.setElement( null );
        }

        /**
         * No property write is vetoed.
         */
        public boolean propertyToSet( Object object, Object propertyName, Object value )
        {
            return true;
        }

        public void propertySet( Object source, Object changedProperty, Object value )
        {
            // When a parameter that is not in constant mode gets a new name for its pipelet
            // property, the dictionary access settings of that property are reset to their
            // defaults.
            if ( PipeletMethodParameter.GENERATION_CONSTANT != ( (PipeletMethodParameter) source ).getStatus()
                 && "name".equals( changedProperty ) )
            {
                DictionaryAccessCreationContext.getAccessCreationContext(
                                ( (PipeletMethodParameter) source ).getPipeletProperty() ).applyDefault();
            }
            // The same parameter is loaded again so the sheet picks up the descriptors for the new
            // status; switching from None to Constant, for example, adds the Constant Value field.
            setElementInPropertyArea( source );
            parameters.refresh();
            validate();
        }

        public void synchronizeProperties()
        {
            PipeletMethodGenerationOptions options = PipeletMethodGenerationOptions.getOptions( getPipelet() );
            options.setMethod( method );
            // Stores the table's current rows as they are, including any edits made through the
            // cell editors.
            options.setParameters( parameters.getElements() );

        }

        public void init()
        {
            // Does nothing before the controls exist or after they are disposed.
            if ( parameters == null || getControl().isDisposed() )
                return;
            // cleaning up parameters to remove dictionary values
            for ( PipeletMethodParameter theParameter : (List<PipeletMethodParameter>) parameters.getElements() )
            {
                // Properties made for the previous rows are removed from the pipelet before new
                // rows are built, so they don't stay on it as stale dictionary entries.
                if ( ( theParameter.getPipeletProperty() != null ) )
                {
                    getPipelet().removeProperty( theParameter.getPipeletProperty() );
                }
            }

            List newParameters = new ArrayList();

            if ( method != null )
            {
                try
                {
                    // "V" is the JDT signature for void, so a non-void method gets a leading
                    // "Result" row, built with false where the parameter rows get true.
                    if ( !"V".equalsIgnoreCase( method.getReturnType() ) )
                        newParameters.add( new PipeletMethodParameter( getPipelet(), "Result",
                                        method.getReturnType(), false ) );

                    // Names and types are read by the same index. For a method String f(int a,
                    // Object b) the rows are Result, a and b, in that order.
                    for ( int i = 0; i < method.getNumberOfParameters(); i++ )
                    {
                        newParameters.add( new PipeletMethodParameter( getPipelet(), method
                            .getParameterNames()[i], method.getParameterTypes()[i], true ) );
                    }
                }
                catch ( JavaModelException e )
                {
                    // ignore
                }
            }

            parameters.setElements( newParameters );

            validate();
        }

        public void methodChanged( IMethod oldMethod, IMethod newMethod )
        {
            method = newMethod;
            init();
        }

        public void elementChange( IBeehiveElementChangeEvent event )
        {
            validate();
        }

        /**
         * With no method the page always shows an error; otherwise it shows the validator's
         * message, or OK when that message is null.
         */
        protected void validate()
        {
            if ( method != null )
            {
                String message = PipeletPropertiesValidator.validate( getPipelet() );
                if ( message == null )
                    setOK();
                else
                    setError( message );
            }
            else
                setError( "Please chose a method to invoke in the pipelet." );
        }
    }
}
