package com.dralelor.studio.common.tools;

/**
 * A list of listeners that is safe to change while it is being notified (getListeners returns a
 * copy). Each listener is held once; listeners are compared by identity. The platform's listener
 * list does the work.
 */
public class ListenerList extends org.eclipse.core.runtime.ListenerList<Object>
{
	public ListenerList()
	{
		super(IDENTITY);
	}

	/**
	 * @param capacity the number of listeners expected; only a hint, the list grows as needed
	 */
	public ListenerList(int capacity)
	{
		this();
	}
}
