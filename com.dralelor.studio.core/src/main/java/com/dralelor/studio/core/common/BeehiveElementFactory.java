package com.dralelor.studio.core.common;

import com.dralelor.beehive.foundation.util.Base64;
import com.dralelor.studio.BeehivePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * A factory class to recover a serialized {@link BeehiveElement}.
 */
public class BeehiveElementFactory implements IElementFactory, IPersistableElement
{
	// used to deserialize ElementHandles
	public final String MEMENTO_ELEMENT_HANDLE_ID = "element-handle-id";
	public static final String MEMENTO_CREATOR_VERSION = "creator-version";
	public static final int CREATOR_VERSION = 2;
	public static final int CREATOR_VERSION_ENCODED = 3;
	public final String FACTORY_ID = "com.dralelor.studio.core.common.beehiveElementFactory";

	// used when resources are serialized
	private BeehiveElement element = null;

	/**
	 * The constructor.
	 */
	public BeehiveElementFactory()
	{
	}

	/**
	 * The constructor.
	 * @param element The element to make persistent
	 */
	public BeehiveElementFactory(final BeehiveElement element)
	{
		super();
		this.element = element;
	}

	@Override
	public IAdaptable createElement(final IMemento memento)
	{
		// Mementos without a creator version are ignored and yield null.
		Integer creatorVersion = memento.getInteger(MEMENTO_CREATOR_VERSION);
		if (creatorVersion != null)
		{
			String handleId = memento.getString(MEMENTO_ELEMENT_HANDLE_ID);
			if (handleId != null)
			{
				// Version 3 stores the handle Base64-encoded; any other version is read as plain
				// text.
				if (creatorVersion.intValue() == CREATOR_VERSION_ENCODED)
				{
					// Uses the platform default charset, matching getBytes() in saveState.
					handleId = new String(Base64.decode(handleId));
				}

				try
				{
					return BeehiveElementManager.getInstance().create(handleId);
				}
				catch (CoreException e)
				{
					// A handle that cannot be resolved is logged and null is returned.
					BeehivePlugin.log(e);
				}
			}
		}
		return null;
	}

	@Override
	public String getFactoryId()
	{
		return (FACTORY_ID);
	}

	@Override
	public void saveState(final IMemento memento)
	{
		// Without an element nothing is written.
		if (element != null)
		{
			// Always writes version 3, so saved handles are decoded on restore.
			memento.putInteger(MEMENTO_CREATOR_VERSION, CREATOR_VERSION_ENCODED);
			memento.putString(MEMENTO_ELEMENT_HANDLE_ID, Base64.encode(element.getHandleIdentifier().getBytes()));
		}
	}

	/**
	 * Returns the element, or <code>null</code> if this element does not correspond to a logical model element.
	 * @return the element
	 */
	public final BeehiveElement getElement()
	{
		return element;
	}

}
