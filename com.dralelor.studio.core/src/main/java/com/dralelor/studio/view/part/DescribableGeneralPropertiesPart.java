/*
 * Edits the display name, description and group of the element returned by getDescribableElement
 * through three text fields. createControl builds the form and must run before init,
 * synchronizeProperties and validateForm, because all three read or write the Text fields it
 * creates. Every edit of the name calls validateForm. The Browse button searches the element's
 * cartridge and the cartridges it requires for values of the Group property, then offers them in a
 * list dialog. init copies the stored localized strings into the fields, and synchronizeProperties
 * writes the field texts back.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.viewsupport.ListContentProvider;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveDescribableElementRegistry;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.view.LocalizedString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

public class DescribableGeneralPropertiesPart extends DescribableViewPart
{
	/**
	 * Holds the "DisplayName" localized string; each modification runs validateForm.
	 */
	protected Text displayName;
	protected Text describableDescription;
	/**
	 * Filled either by typing or by picking a value in the Browse dialog.
	 */
	protected Text describableGroup;

	public DescribableGeneralPropertiesPart( Composite parent, IRunnableContext runnableContext )
	{
		super( parent, runnableContext );
	}

	public void createControl( final Composite parent )
	{
		GridLayout gridLayout = null;

		parent.setLayout( new GridLayout() );

		// Pipelet name, description and group. Begin

		GridData gridData = new GridData( GridData.FILL_BOTH );
		Group appearanceGroup = new Group( parent, SWT.NONE );
		appearanceGroup.setText( Messages.getString( "PipeletGeneralPropertiesPart.Appearance" ) );
		appearanceGroup.setLayoutData( gridData );
		// numColumns is set after setLayout, which works because the group keeps this same
		// GridLayout object; two columns put each label to the left of its control.
		gridLayout = new GridLayout();
		appearanceGroup.setLayout( gridLayout );
		gridLayout.numColumns = 2;

		Label label = new Label( appearanceGroup, SWT.NULL );
		label.setText( Messages.getString( "PipeletGeneralPropertiesPart.Name" ) );

		gridData = new GridData( GridData.FILL_HORIZONTAL );
		displayName = new Text( appearanceGroup, SWT.BORDER );
		displayName.setLayoutData( gridData );

		displayName.addModifyListener( new ModifyListener()
		{
			public void modifyText( ModifyEvent e )
			{
				validateForm();
			}
		} );

		label = new Label( appearanceGroup, SWT.NULL );
		label.setText( Messages.getString( "PipeletGeneralPropertiesPart.Description" ) );

		gridData = new GridData( GridData.FILL_BOTH );
		describableDescription = new Text( appearanceGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL );
		describableDescription.setLayoutData( gridData );

		label = new Label( appearanceGroup, SWT.NULL );
		label.setText( Messages.getString( "PipeletGeneralPropertiesPart.Group" ) );

		// The nested composite has zero margins so that the group text and the Browse button share
		// the second column and line up with the other fields.
		Composite groupNameComposite = new Composite( appearanceGroup, SWT.NULL );
		groupNameComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 2;
		groupNameComposite.setLayout( gridLayout );

		describableGroup = new Text( groupNameComposite, SWT.BORDER );
		describableGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		Button button = new Button( groupNameComposite, SWT.PUSH );
		button.setText( "Browse..." );
		button.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent e )
			{
				// Only elements of the same runtime class as the edited element are searched, and
				// the criteria ask for their "Group" localized property.
				BeehiveElementSearchContext searchContext = BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext( getDescribableElement().getCartridge() );
				BeehiveElementSearchCriteria searchCriteria = BeehiveElementSearchEngine.createSearchCriteria();
				searchCriteria.setConsiderContextAsParent( false );
				searchCriteria.setSearchedForClass( getDescribableElement().getClass() );
				searchCriteria.setLocalizedStringProperty( "Group" );

				List< String > elementGroups = new ArrayList< String >();

				try
				{
					// The runnable context is placed on the shared operation manager only for this
					// search. The finally block resets it to null even if the search or the dialog
					// throws.
					BeehiveOperationManager.getInstance().setRunnableContext( getRunnableContext() );

					Set< BeehiveElement > searchResultElements = ( Set< BeehiveElement > ) BeehiveElementSearchEngine.getInstance().search( searchContext, searchCriteria, 96 );

					for ( BeehiveElement searchHit : searchResultElements )
					{
						String searchHitGroup = ( ( BeehiveDescribableElement ) searchHit ).getLocalizableProperty( "Group" );
						// Null, blank and "webservice" values (in any letter case) are skipped.
						// Duplicates are dropped by an exact, case-sensitive contains check. For
						// example, hits "Core", "core", "WebService" and " " leave ["Core",
						// "core"].
						if ( searchHitGroup != null && !searchHitGroup.toLowerCase().equals( "webservice" ) && searchHitGroup.trim().length() > 0 && !elementGroups.contains( searchHitGroup ) )
							elementGroups.add( searchHitGroup );
					}

					// Uses natural String order, so upper case sorts first: "Core" comes before
					// "core".
					Collections.sort( elementGroups );

					ListDialog listDialog = new ListDialog( BeehivePlugin.getActiveWorkbenchShell() );
					listDialog.setContentProvider( new ListContentProvider() );
					listDialog.setLabelProvider( new BeehiveLabelProvider() );
					listDialog.setInput( elementGroups );
					listDialog.setTitle( "Group" );

					// Only the first chosen entry is used. Cancelling, or confirming with nothing
					// chosen, leaves the group text unchanged.
					if ( listDialog.open() == ListDialog.OK )
					{
						Object[] objects = listDialog.getResult();
						if ( objects.length > 0 )
							describableGroup.setText( String.valueOf( objects[ 0 ] ) );
					}
				}
				finally
				{
					BeehiveOperationManager.getInstance().setRunnableContext( null );
				}
			}
		} );

		// Pipelet name, description and group. End

		setError( "" ); //$NON-NLS-1$
	}

	@Override
	public void synchronizeProperties()
	{
		// Each field is written back through setLocalizedString under its property key.
		setLocalizedString( "DisplayName", displayName );
		setLocalizedString( "Description", describableDescription );
		setLocalizedString( "Group", describableGroup );
	}

	/**
	 * A non-blank name queues the duplicate and pattern checks to run later on the UI thread, then
	 * calls setOK at once. A blank or all-space name sets the missing-name error instead.
	 */
	public void validateForm()
	{
		if ( !displayName.getText().trim().equals( "" ) ) //$NON-NLS-1$
		{
			getControl().getDisplay().asyncExec( new Runnable()
			{
				public void run()
				{
					// The duplicate search runs inside the registry that is the parent of the
					// describable base element; the cast assumes that parent is a registry.
					BeehiveDescribableElementRegistry describableRegistry = ( BeehiveDescribableElementRegistry ) getDescribableElement().getDescribableBaseElement().getParent();
					Iterator searchResultElements = BeehiveElementSearchEngine.getInstance().simpleSearch( getDescribableElement().getClass(), displayName.getText(), describableRegistry ).iterator();
					while ( searchResultElements.hasNext() )
					{
						BeehiveElement searchResultElement = ( BeehiveElement ) searchResultElements.next();
						// Hits that are working copies are not counted as clashes; the first hit
						// that is not a working copy produces the error and skips the pattern
						// check.
						if ( !searchResultElement.isWorkingCopy() )
						{
							setError( "An element with name " + displayName.getText() + " does already exist!" );
							return;
						}
					}

					// Now use the name pattern checker from our element check support
					if ( !BeehiveElementCheckSupport.NAME_PATTERN.matcher( displayName.getText() ).matches() )
					{
						setError( "An element name can only contain alpha-numeric characters." );
						return;
					}
				}
			} );
			// Runs before the queued runnable, so the form reports OK until that runnable, if it
			// finds a clash or a bad name, replaces this state with an error.
			setOK();
		}
		else
		{
			// Display No Name.
			setError( Messages.getString( "PipeletGeneralPropertiesPart.No_Display_Name" ) ); //$NON-NLS-1$
		}
	}

	/**
	 * Builds a LocalizedString from the element's current value for fieldName, replaces its text
	 * with the control's text, and stores it back under the same name.
	 */
	protected void setLocalizedString( String fieldName, Text uiControl )
	{
		LocalizedString localizedString = new LocalizedString( getDescribableElement().getLocalizedString( fieldName ) );
		localizedString.setText( uiControl.getText() );

		getDescribableElement().setLocalizedString( localizedString, fieldName );
	}

	@Override
	public void init()
	{
		super.init();

		// Each field is set only when the stored text is non-empty; an empty value leaves the
		// control's current text in place.
		if ( !"".equals( getDescribableElement().getLocalizedString( "DisplayName" ).getText() ) ) //$NON-NLS-1$            
			displayName.setText( getDescribableElement().getLocalizedString( "DisplayName" ).getText() ); //$NON-NLS-1$

		if ( !"".equals( getDescribableElement().getLocalizedString( "Group" ).getText() ) ) //$NON-NLS-1$            
			describableGroup.setText( getDescribableElement().getLocalizedString( "Group" ).getText() ); //$NON-NLS-1$

		if ( !"".equals( getDescribableElement().getLocalizedString( "Description" ).getText() ) ) //$NON-NLS-1$            
			describableDescription.setText( getDescribableElement().getLocalizedString( "Description" ).getText() ); //$NON-NLS-1$
	}
}
