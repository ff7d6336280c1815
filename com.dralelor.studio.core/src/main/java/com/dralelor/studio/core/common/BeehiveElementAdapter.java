package com.dralelor.studio.core.common;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Finds adapters by naming convention and caches the result per requested class, including misses.
 */
public class BeehiveElementAdapter implements IAdaptable
{

	private Map cachedAdapters = new HashMap();

	private static final Object NO_ADAPTER = new Object();

	private BeehiveElement element = null;

	/**
	 * Constructor for BeehiveElementAdapter.
	 */
	public BeehiveElementAdapter(BeehiveElement element)
	{
		super();
		this.element = element;
	}

	public Object getAdapter(Class adapter)
	{
		// first of all we can just return the element if the class matches....
		if (adapter.isAssignableFrom(element.getClass())) return element;

		// check if we already have a cached adapter
		if (!cachedAdapters.containsKey(adapter))
		{
			String shortMethodName;

			// Example: for element class a.b.Foo and requested com.x.IEditAdapter, the short name
			// is "Edit". It tries a.b.FooEditAdapter, then a.b.EditAdapter.
			int idx = adapter.getName().lastIndexOf(".");
			if (idx > 0)
			{
				shortMethodName = adapter.getName().substring(idx + 1);
			}
			else
			{
				shortMethodName = adapter.getName();
			}

			// Any leading "I" is stripped: "Item" becomes "tem".
			if (shortMethodName.startsWith("I")) shortMethodName = shortMethodName.substring(1);

			if (shortMethodName.endsWith("Adapter")) shortMethodName = shortMethodName.substring(0, shortMethodName.length() - "Adapter".length());

			Object targetAdapter = null;
			try
			{
				Class adapterClass = null;

				// find the adapter class
				try
				{
					// Here we ask for a class named <Adaptee><Adaptable-name>Adapter
					adapterClass = Class.forName(element.getClass().getName() + shortMethodName + "Adapter");
				}
				catch (ClassNotFoundException e)
				{
					// if that failed, try the generic version <package>.<Adaptable-name>Adapter
					adapterClass = Class.forName(element.getClass().getPackage().getName() + "." + shortMethodName + "Adapter");
				}

				// now create adapter instances....
				// try a constructor that takes the BeehiveElement first. If none exists, try a
				// no-arg constructor
				try
				{
					// A constructor taking the element is preferred, with a fallback to the no-arg
					// constructor. If both fail, the class is cached as having no adapter.
					targetAdapter = adapterClass.getConstructor(new Class[] { BeehiveElement.class }).newInstance(new Object[] { element });
				}
				catch (Exception e)
				{
					try
					{
						targetAdapter = adapterClass.getConstructor(new Class[] {}).newInstance();
					}
					catch (Exception ignored) {}
				}
			}
			catch (ClassNotFoundException cnfEx)
			{
			}

			// NO_ADAPTER marks a miss so the lookup is not repeated; null itself is never stored.
			cachedAdapters.put(adapter, targetAdapter != null ? targetAdapter : NO_ADAPTER);
		}
		Object result = cachedAdapters.get(adapter);
		return NO_ADAPTER != result ? result : null;
	}
}
