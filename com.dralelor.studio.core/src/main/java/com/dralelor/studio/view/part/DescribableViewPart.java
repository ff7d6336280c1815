package com.dralelor.studio.view.part;

import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.ILocalizedStringConstants;
import com.dralelor.studio.view.BeehiveViewPart;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Composite;

/**
 * View part that edits a describable element.
 *
 */
public abstract class DescribableViewPart extends BeehiveViewPart implements ILocalizedStringConstants
{
	/**
	 * Constructor
	 * @param parent
	 * @param applicationHandler
	 */
	public DescribableViewPart( Composite parent, IRunnableContext applicationHandler )
	{
		super( parent, applicationHandler );
	}

	/**
	 * Returns the input as describable element.
	 * @return BeehiveDescribableBaseElement
	 */
	public BeehiveDescribableBaseElement getDescribableElement()
	{
		// The input must be a BeehiveDescribableBaseElement; any other input throws
		// ClassCastException here.
		return ( BeehiveDescribableBaseElement ) getInput();
	}
}
