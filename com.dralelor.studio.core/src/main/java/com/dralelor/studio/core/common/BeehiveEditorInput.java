/*
 * Wraps a BeehiveElement, reached through getElement(), as an Eclipse editor input that subclasses
 * tie to an editor through getEditorID(). It always reports itself as existing, with no image and
 * no persistable form.
 */
package com.dralelor.studio.core.common;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public abstract class BeehiveEditorInput extends BeehiveAdapter implements IEditorInput
{
	public BeehiveEditorInput(BeehiveElement element)
	{
		super(element);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean exists()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName()
	{
		// A null or empty identifying name gives "[unclassified]".
		return getElement().getIdentifyingName()!=null && getElement().getIdentifyingName().length()>0?getElement().getIdentifyingName():"[unclassified]";
	}

	/**
	 * {@inheritDoc}
	 */
	public IPersistableElement getPersistable()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getToolTipText()
	{
		// The element must have a parent, since its name fills the tooltip's second slot.
		return Messages.getMessageHandler().format("BeehiveEditorInput.toolTip", new Object[] { getName(), getElement().getParent().getIdentifyingName() });
	}

	/**
	 * returns the ID of the preferred associate editor
	 * 
	 * @return the editor ID
	 */
	public abstract String getEditorID();	

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		// Exact class match, so inputs of different subclasses are never equal.
		if (obj.getClass() != getClass())
		{
			return false;
		}
		BeehiveEditorInput other = (BeehiveEditorInput) obj;

		// equals and hashCode both go through the element, which keeps them consistent.
		return getElement().equals(other.getElement());
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode()
	{
		return getElement().hashCode();
	}
}
