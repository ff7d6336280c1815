/*
 * Holds an element's children in an array that add and remove replace with a new array, plus an
 * optional map of extension children by extension name. Lookups scan the array by exact class, by
 * assignable class or by identifying name. getAllTypedChildren walks a root type's registered
 * parent chain from a given class, expanding the set of found elements one level at a time. A
 * shared empty container rejects changes and answers queries with the shared empty array. A
 * progress monitor lets long searches stop with OperationCanceledException.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

@SuppressWarnings("unchecked")
public class BeehiveElementChildrenContainer
{

	/**
	 * Starts as the shared EMPTY_CHILDREN; addChild tests identity against it to switch to a new
	 * array instead of writing into the shared one.
	 */
	protected BeehiveElement[] children = EMPTY_CHILDREN;
	/**
	 * May be null; getMonitor then substitutes NULL_MONITOR, which never reports cancellation.
	 */
	protected IProgressMonitor monitor;
	private static IProgressMonitor NULL_MONITOR = new NullProgressMonitor();

	/**
	 * An empty array of children - shared by all children-less instances. This
	 * should never be modified!
	 */
	protected static final BeehiveElement[] EMPTY_CHILDREN = new BeehiveElement[0];

	// one shared empty-children container for ALL elements
	protected static final BeehiveElementChildrenContainer EMPTY_CHILDREN_CONTAINER = new BeehiveElementChildrenContainer()
	{
		public void addChild( BeehiveElement child )
		{
			throw new IllegalStateException( "Cannot add child to an empty container!" );
		}

		public boolean includesChild( BeehiveElement child )
		{
			return false;
		}

		public void removeChild( BeehiveElement child )
		{
			throw new IllegalStateException( "Cannot remove child from an empty container!" );
		}

		public void setChildren( BeehiveElement[] children )
		{
			throw new IllegalStateException( "Cannot set children of an empty container!" );
		}

		public BeehiveElement[] getChildren()
		{
			return EMPTY_CHILDREN;
		}

		public BeehiveElement[] getTypedAndCompatibleChildren( Class childClass )
		{
			return EMPTY_CHILDREN;
		}

		public BeehiveElement[] getTypedChildren( Class childClass )
		{
			return EMPTY_CHILDREN;
		}

		@Override
		public BeehiveElement[] getAllTypedChildren( Class childClass, Class rootClass ) throws OperationCanceledException
		{
			// Delegates to the base search; with no children it finds no parents and returns the
			// empty array.
			return super.getAllTypedChildren( childClass, rootClass );
		}
	};

	protected BeehiveElementChildrenContainer()
	{
		// Nothing to do
	}

	protected void setMonitor( IProgressMonitor monitor )
	{
		this.monitor = monitor;
	}

	protected IProgressMonitor getMonitor()
	{
		return monitor != null ? monitor : NULL_MONITOR;
	}

	protected void checkCancelledOperation() throws OperationCanceledException
	{
		if (getMonitor().isCanceled())
			throw new OperationCanceledException();
	}

	public void addChild( BeehiveElement child )
	{
		// Extensions are registered before the duplicate check, so re-adding an extension child
		// puts its map entry again.
		if (child.isExtensionElement())
			registerExtension( child );

		if (children == EMPTY_CHILDREN)
		{
			setChildren( new BeehiveElement[]
			{ child } );
			return;
		}

		// Equality-based duplicates are ignored. Otherwise a two-element array becomes a new
		// three-element one, leaving the old array untouched.
		if (includesChild( child ))
			return;

		setChildren( growAndAddToArray( children, child ) );
	}
	
	/**
	 * Returns the live array, which may be the shared EMPTY_CHILDREN.
	 */
	public BeehiveElement[] getChildren()
	{
		return children;
	}

	protected static BeehiveElement[] growAndAddToArray( BeehiveElement[] array, BeehiveElement addition )
	{
		BeehiveElement[] old = array;
		array = new BeehiveElement[old.length + 1];
		System.arraycopy( old, 0, array, 0, old.length );
		array[old.length] = addition;
		return array;
	}

	public boolean includesChild( BeehiveElement child )
	{
		return includesElement( children, child );
	}
	
	/**
	 * Precondition: the child is present, which removeChild checks first. Elements before the
	 * first equal one are copied singly, the rest in one arraycopy. Example: [a,b,c] minus b gives
	 * [a,c]; only the first equal element is removed.
	 */
	protected static BeehiveElement[] removeAndShrinkArray(BeehiveElement[] array, BeehiveElement child)
	{
		BeehiveElement[] old = array;
		array = new BeehiveElement[old.length-1];
		int count = 0;
		for (int i = 0; i < old.length; i++)
		{
			if (old[i].equals(child))
			{
				System.arraycopy(old, i+1, array, count, old.length-(i+1));
				break;
			}
			array[count] = old[i];
			count++;
		}
		return array;
	}
	
	protected static boolean includesElement(BeehiveElement[] array, BeehiveElement be)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (array[i].equals(be))
				return true;
		}		
		return false;
	}

	/**
	 * Absent children leave the container unchanged.
	 */
	public void removeChild(BeehiveElement child)
	{
		if (!includesChild(child))
			return;

		if (child.isExtensionElement())
			unregisterExtension( child );

		setChildren(removeAndShrinkArray(children, child));
	}

	/**
	 * Stores the given array without copying it.
	 */
	public void setChildren(BeehiveElement[] children)
	{
		this.children = children;
	}

	/**
	 * Exact class match only, so subclasses are excluded; a null class or no children gives the
	 * shared empty array.
	 */
	public BeehiveElement[] getTypedChildren(Class childClass)
	{
		int size = children.length;
		if (size == 0 || childClass == null)
			return EMPTY_CHILDREN;
		ArrayList tempArray = new ArrayList(size);
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].getClass().equals(childClass))
				tempArray.add(children[i]);
		}
		BeehiveElement[] found = new BeehiveElement[tempArray.size()];
		tempArray.toArray(found);
		return found;
	}

	/**
	 * Unlike getTypedChildren, also matches instances of subclasses.
	 */
	public BeehiveElement[] getTypedAndCompatibleChildren(Class childClass)
	{
		int size = children.length;
		if (size == 0 || childClass == null)
			return EMPTY_CHILDREN;
		ArrayList tempArray = new ArrayList(size);
		for (int i = 0; i < children.length; i++)
		{
			if (childClass.isAssignableFrom(children[i].getClass()))
				tempArray.add(children[i]);
		}
		BeehiveElement[] found = new BeehiveElement[tempArray.size()];
		tempArray.toArray(found);
		return found;
	}

	/**
	 * Returns the first exact-class child whose identifying name equals the given name.
	 */
	public BeehiveElement getTypedChildByName(Class childClass, String name)
	{
		if (children.length == 0 || childClass == null || name == null)
			return null;

		BeehiveElement[] tbs = getTypedChildren(childClass);
		for (int i = 0; i < tbs.length; i++)
		{
			if (name.equals(tbs[i].getIdentifyingName()))
				return tbs[i];
		}

		return null;
	}

	/**
	 * The chain is scanned from its last index down; from the index whose class equals childClass
	 * onward, each step looks up the class one index lower, or rootClass at index 0. The first
	 * step takes this container's children of that class; later steps collect each found element's
	 * getAllTypedChildren of it into a new set. Example: chain [P0,P1,P2] with childClass P1's
	 * class: index 1 takes children typed as P0's class, index 0 expands them to rootClass. An
	 * empty step returns the empty array; a childClass absent from the chain or an unknown root
	 * type also gives it.
	 */
	public BeehiveElement[] getAllTypedChildren( Class childClass, Class rootClass ) throws OperationCanceledException
	{
		BElement rootType = ElementManager.getInstance().getElement( rootClass );
		if (rootType != null)
		{
			List parentChain = rootType.getParentChain();
			Set parents = null;
			boolean inSubTree = false;

			try
			{
				for (int i = parentChain.size() - 1; i >= 0; i--)
				{
					if (((BElement) parentChain.get( i )).getElementClass() == childClass)
					{
						inSubTree = true;
					}

					if (inSubTree)
					{
						checkCancelledOperation();
						Class newRootClass = null;
						if (i > 0)
						{
							newRootClass = ((BElement) parentChain.get( i - 1 )).getElementClass();
						}
						else
						{
							newRootClass = rootClass;
						}

						if (parents != null)
						{
							Set oldparents = new HashSet( parents );
							parents = new HashSet();
							for (Iterator iter = oldparents.iterator(); iter.hasNext();)
							{
								checkCancelledOperation();
								BeehiveElement be = (BeehiveElement) iter.next();
								parents.addAll( Arrays.asList( be.getAllTypedChildren( newRootClass ) ) );
							}
							if (!parents.isEmpty())
							{
								continue;
							}
							else
							{
								return EMPTY_CHILDREN;
							}
						}
						else
						{
							parents = new HashSet( Arrays.asList( this.getTypedChildren( newRootClass ) ) );
							if (!parents.isEmpty())
							{
								continue;
							}
							else
							{
								return EMPTY_CHILDREN;
							}
						}
					}
				}
			}
			catch (ClassNotFoundException e)
			{
				// The exception is logged and the elements found so far are returned.
				BeehivePlugin.log( e );
			}
			if (parents != null)
				return (BeehiveElement[]) parents.toArray( new BeehiveElement[0] );
		}
		return EMPTY_CHILDREN;
	}
	
	/**
	 * A null name or no extensions gives null.
	 */
	public BeehiveElement getExtension(String extensionName)
	{
		if (extensions == null || extensionName == null)
			return null;
		return (BeehiveElement)extensions.get(extensionName);
	}

	/**
	 * Returns a new array of the registered extension elements.
	 */
	public BeehiveElement[] getExtensions()
	{
		if (extensions == null)
			return EMPTY_CHILDREN;
		Collection extensionElements = extensions.values();
		return (BeehiveElement[]) (extensionElements.toArray(new BeehiveElement[extensionElements.size()]));
	}

	/**
	 * Null until the first named extension is registered and set back to null when the last one is
	 * removed.
	 */
	private Map extensions;
	protected void registerExtension(BeehiveElement be)
	{
		// Extension children without a name are not tracked in the map.
		String extensionName = be.getExtensionName();
		if (extensionName != null)
		{
			if (extensions == null)
				extensions = new HashMap(3);
			extensions.put( extensionName, be );
		}
	}
	
	protected void unregisterExtension( BeehiveElement be )
	{
		if (extensions == null)
			return;
		String extensionName = be.getExtensionName();
		if (extensionName != null)
		{
			extensions.remove( extensionName );
			if (extensions.isEmpty())
				extensions = null;
		}
	}

	/**
	 * Hook for subclasses; the by-name container uses it to re-key renamed children.
	 */
	public void childElementChanged( IBeehiveElementChangeEvent event )
	{
		// do nothing by default
	}
}
