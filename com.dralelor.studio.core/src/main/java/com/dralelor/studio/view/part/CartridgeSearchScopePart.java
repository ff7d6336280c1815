/*
 * Builds a group titled "Scope" that fills the parent's width, holding two radio buttons: one for
 * the cartridge and one for selected resources. The group and both buttons are stored in fields,
 * and each button carries an Integer as its widget data.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.view.BeehiveViewPart;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CartridgeSearchScopePart extends BeehiveViewPart
	{

	private Group searchScopeComposite;
	private Button cartridgeScopeChoose;
	private Button selectionScopeChoose;

	public CartridgeSearchScopePart(Composite parent, IRunnableContext context)
		{
		super(parent, context);

		}

	@Override
	public void createControl(Composite parent)
		{

		searchScopeComposite = new Group(parent, SWT.NONE);
		// create and layout search scope composite
		searchScopeComposite.setText("Scope");
		GridLayout layout = new GridLayout();
		// Three columns with only two buttons, so both sit in the first row and the third cell
		// stays empty.
		layout.numColumns = 3;
		searchScopeComposite.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		searchScopeComposite.setLayoutData(gridData);

		// SWT radio buttons in the same parent exclude each other, so selecting one clears the
		// other.
		cartridgeScopeChoose = new Button(searchScopeComposite, SWT.RADIO);
		cartridgeScopeChoose.setData(new Integer(1));
		cartridgeScopeChoose.setText("Cartridge");
		selectionScopeChoose = new Button(searchScopeComposite, SWT.RADIO);
		// Gets the same Integer data value, 1, as the cartridge button.
		selectionScopeChoose.setData(new Integer(1));
		selectionScopeChoose.setText("Selected Resources");
		}

	}
