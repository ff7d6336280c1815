/*
 * Builds a read-only Eclipse property page that shows two facts about a debug target: its
 * cartridge lookup path and its site name. createContents lays out a two-column grid of caption
 * and value widgets, then hands each value widget to an init helper that reads the page element.
 * Both helpers fill their widget only when the element is a BeehiveDebugTarget; otherwise the
 * widgets stay blank.
 */
package com.dralelor.studio.debug.ui.propertypage;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.debug.model.BeehiveDebugTarget;
import com.dralelor.studio.debug.model.BeehiveSourceLocator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * A simple property page to show info about the BeehiveDebugTarget
 */
public class BeehiveDebugTargetPropertyPage extends PropertyPage {

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents( Composite parent ) {
        // The parent's font is applied to every widget so the page matches the surrounding dialog.
        Font font = parent.getFont();

        // The page only displays values, so the Restore Defaults and Apply buttons are suppressed.
        noDefaultAndApplyButton();
        
        Composite composite = new Composite( parent, SWT.NULL );
        GridLayout layout = new GridLayout();
        // Two columns place each caption beside its value, one row per property.
        layout.numColumns = 2;
        composite.setLayout( layout );

        Label label = new Label( composite, SWT.NULL );
        label.setText( "Cartridge Lookup Path:" );
        GridData gd = new GridData();
        // Keeps the caption at the top of its row instead of centring it beside the tall text box.
        gd.verticalAlignment = SWT.BEGINNING;
        label.setLayoutData( gd );
        label.setFont( font );
        Text text = new Text( composite, SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        // Hints are in characters, about 80 wide and 15 lines tall, converted to pixels using the
        // dialog font.
        gd.widthHint = convertWidthInCharsToPixels( 80 );
        gd.heightHint = convertHeightInCharsToPixels( 15 );
        text.setLayoutData( gd );
        text.setFont( font );
        initCartridgeLookupPath( text );
        
        label = new Label( composite, SWT.NULL );
        label.setText( "Site Context:" );
        gd = new GridData();
        gd.verticalAlignment = SWT.BEGINNING;
        label.setLayoutData( gd );
        label.setFont( font );
        label = new Label( composite, SWT.NULL );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.widthHint = convertWidthInCharsToPixels( 80 );
        label.setLayoutData( gd );
        label.setFont( font );
        initSiteContext( label );

        return composite;
    }

    /**
     * Initializes the label with the site name of the debug target
     */
    private void initSiteContext( Label label ) {
        IAdaptable adaptable = getElement();
        if ( adaptable instanceof BeehiveDebugTarget ) {
            BeehiveDebugTarget target = (BeehiveDebugTarget) adaptable;
            // String.valueOf turns a null site name into "null", because SWT's setText rejects
            // null.
            label.setText( String.valueOf( target.getSiteName() ) );
        }
    }
    
    /**
     * Fills the text with the cartridge lookup path, one cartridge per line, but only when the
     * launch's source locator is a BeehiveSourceLocator.
     */
    private void initCartridgeLookupPath( Text text ) {
        IAdaptable adaptable = getElement();
        if ( adaptable instanceof BeehiveDebugTarget ) {
            ISourceLocator sourceLocator = ( (BeehiveDebugTarget) adaptable ).getLaunch().getSourceLocator();
            if ( sourceLocator instanceof BeehiveSourceLocator ) {
                BeehiveSourceLocator locator = (BeehiveSourceLocator) sourceLocator;
                Cartridge[] lookupPath = locator.getCartridgeLookupPath();

                StringBuffer buffer = new StringBuffer();

                // walk the cartridge lookup path and format the text as newline delimited elements
                for ( int cIndex = 0; cIndex < lookupPath.length; cIndex++ ) {
                    Cartridge cartridge = lookupPath[cIndex];
                    // A newline goes before every entry but the first, so three cartridges A, B, C
                    // give "A\nB\nC" with no trailing newline. An empty path gives an empty
                    // string.
                    if ( cIndex > 0 ) {
                        buffer.append( "\n" );
                    }
                    // Appending an Object uses its string form, so the cartridge's toString
                    // decides what is shown.
                    buffer.append( cartridge );
                }

                // one operation on read-only text Widget
                text.setText( buffer.toString() );
            }
        }
    }
}
