/*
 * Groups child elements under a required parent and gives them an optional label and image for
 * tree views. Adapter requests go first to the item's own handler, then to shared default
 * workbench and copy adapters. After that, a fixed set of types is delegated to the parent, first
 * child or last child, chosen by the adapter mode. Refresh follows the same mode: parent mode
 * refreshes the parent, and every other mode refreshes each child. Identity is the identifying
 * name plus the parent, shared by equals and hashCode.
 */
package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.IBeehiveSpecialCheckable;
import com.dralelor.studio.core.common.ICopyHandler;
import com.dralelor.studio.core.common.IDeleteHandler;
import com.dralelor.studio.core.common.IPasteHandler;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * General Container item for BeehiveElemet.
 */
public class BeehiveTreeItem extends BeehiveElement implements IBeehiveSpecialCheckable, IBeehiveElementContainer
{
	/**
	 * Adapter mode no.
	 */
	public final static int ADAPTER_MODE_NONE = 1;
	
	/**
	 * Adapter mode parent.
	 */
	public final static int ADAPTER_MODE_PARENT =2;

	/**
	 * Adapter mode first child.
	 */
	public final static int ADAPTER_MODE_FIRST_CHILD = 3;

	/**
	 * Adapter mode last child.
	 */
	public final static int ADAPTER_MODE_LAST_CHILD = 4;

	/**
	 * Adapter mode.
	 */
	private int adapterMode = ADAPTER_MODE_PARENT;

	/**
	 * Test if element checable for markers.
	 */
	private boolean isCheckableForMarkers;
	
	/**
	 * Element sourtable.
	 */
	private boolean isSortable = true;

	/**
	 * The image descriptior assoc. with this element.
	 */
	private ImageDescriptor imageDescriptor;

	/**
	 * The element label.
	 */
	private String label;

	/**
	 * Classes to use adapter from parent.
	 */
	private static Set USE_PARENT_ADAPTER_FOR_CLASSES = new HashSet(5);

	/**
	 * Only these exact Class objects are delegated in getAdapter; a subtype of a listed class is
	 * not matched by contains.
	 */
	static
	{
		USE_PARENT_ADAPTER_FOR_CLASSES.add(IProject.class);
		USE_PARENT_ADAPTER_FOR_CLASSES.add(IJavaProject.class);
		USE_PARENT_ADAPTER_FOR_CLASSES.add(BeehiveElement.class);
		USE_PARENT_ADAPTER_FOR_CLASSES.add(BeehiveProject.class);
		USE_PARENT_ADAPTER_FOR_CLASSES.add(Cartridge.class);
		USE_PARENT_ADAPTER_FOR_CLASSES.add(ICopyHandler.class);
		USE_PARENT_ADAPTER_FOR_CLASSES.add(IPasteHandler.class);
		USE_PARENT_ADAPTER_FOR_CLASSES.add(IDeleteHandler.class);
	}

	/**
	 * Create an beehive tree item.
	 */
	public BeehiveTreeItem(String name, BeehiveElement parent)
	{
		this(name, parent, null, null);
	}
	
    /**
     * Create an beehive tree item with label and image.
     */
    public BeehiveTreeItem(String name, BeehiveElement parent, String label, ImageDescriptor imageDescriptor)
    {
        // The parent must be non-null because hashCode and equals dereference it without a check.
        Assert.isNotNull(parent);

        setParent(parent);
        setIdentifyingName(name);
        // New items are checkable for markers until a caller turns this off.
        setIsCheckableForMarkers(true);
        // A null label is allowed; getLabel then falls back to the identifying name.
        setLabel(label);
        setImageDescriptor(imageDescriptor);
    }

	public boolean isReadOnly()
	{
		// An item with no children is read-only, since the loop never runs and true is returned.
		boolean ret = true;
		BeehiveElement elements[] = getChildrenElements();
		for (int i = 0; i < elements.length; i++)
		{
			// Returns false at the first editable child; with children [read-only, editable] the
			// loop stops at the second.
			if (!elements[i].isReadOnly())
			{
				ret = false;
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Always returns false.
	 */
	public boolean isInEditingMode()
	{
		return false;
	}

	// -- children init methods ------------------------------------------------

	public void setChildren(BeehiveElement[] children)
	{
		// The container is initialized even when children is null; only a non-null array replaces
		// the contents.
		initializeChildrenContainer();
		if (children != null)
		{
			getChildrenContainer().setChildren(children);
		}
	}
	
	public void setChild(BeehiveElement child)
	{
		if (child != null)
		{
		    // Replaces all children with this single child; a null child leaves the container
		    // untouched.
		    setChildren(new BeehiveElement[]{child});
		}
	}

	// -- automatically checked for markers ------------------------------------------------

	/**
	 * Return if this item is checked for markers.
	 */
	public boolean isCheckableForMarkers()
	{
		return isCheckableForMarkers;
	}
	
	public void setIsCheckableForMarkers(boolean setValue)
	{
	    isCheckableForMarkers = setValue;
	}

	// -- Special BeehiveElementContainer methods --------------------

	public void refresh() throws CoreException
	{
		switch (adapterMode)
		{
			// In parent mode the item has no refresh of its own and passes the request up.
			case ADAPTER_MODE_PARENT:
			{
				if (getParent() != null)
				{
					getParent().refresh();
				}
				break;
			}
			// This branch covers ADAPTER_MODE_NONE and both child modes, refreshing each child in
			// order.
			default:
			{
				BeehiveElement children[] = getChildrenElements();
				for (int i = 0; i < children.length; i++)
				{
					children[i].refresh();
				}
				break;
			}
		}

	}

	/**
	 * Return children element.
	 */
	public Object[] getElementsToCheckForMarkers()
	{
		return getChildrenElements();
	}

	/**
	 * Set image descriptor.
	 */
	public void setImageDescriptor(ImageDescriptor imageDescriptor)
	{
		this.imageDescriptor = imageDescriptor;
	}

	/**
	 * Get image descriptior.
	 */
	public ImageDescriptor getImageDescriptor()
	{
		return imageDescriptor;
	}

	// -- label and -description ------------------------------------------------

	/**
	 * Set label.
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Get label.
	 */
	public String getLabel()
	{
		// With label null and name "src", the tree shows "src".
		return label != null ? label : getIdentifyingName();
	}

	/**
	 * Return adapter handler
	 */
	public Object getAdapter(Class adapterType)
	{
		// The item's own handler overrides every default below.
		Object adapter = getAdapterHandler(adapterType);

		if (adapter != null)
		{
			return adapter;

		}
		else if (adapterType == IWorkbenchAdapter.class)
		{
			// Both default adapters are shared static instances, so they hold no per-item state.
			return DefaultTreeItemWorkbenchAdapter.DEFAULT_TREE_ITEM_WORKBENCHADAPTER;
		
		}
		else if (adapterType == ICopyHandler.class)
		{
			return DefaultTreeItemCopyHandler.DEFAULT_TREE_ITEM_COPYHANDLER;
		}
		else if (adapterMode != ADAPTER_MODE_NONE && USE_PARENT_ADAPTER_FOR_CLASSES.contains(adapterType))
		{
			// Stays null when a child mode finds no children or the mode is a value outside the
			// listed constants.
			IAdaptable adaptableForDelegation = null;
			switch (adapterMode)
			{
				case ADAPTER_MODE_PARENT:
				{
					// The parent must implement IAdaptable, or the cast throws ClassCastException.
					adaptableForDelegation = (IAdaptable)getParent();
					break;
				}
				case ADAPTER_MODE_FIRST_CHILD:
				{
					if (getChildrenContainer().getChildren().length > 0)
					{
						// With three children, first-child mode delegates to index 0 and
						// last-child mode to index 2.
						adaptableForDelegation = (IAdaptable)getChildrenContainer().getChildren()[0];
					}
					break;
				}
				case ADAPTER_MODE_LAST_CHILD:
				{
					int childrenCount = getChildrenContainer().getChildren().length;
					if (childrenCount > 0)
					{
						adaptableForDelegation = (IAdaptable)getChildrenContainer().getChildren()[childrenCount - 1];
					}
					break;
				}
			}

			// With no delegate the result is null; the superclass is not consulted for these
			// types.
			return (adaptableForDelegation != null) ? adaptableForDelegation.getAdapter(adapterType) : null;
		}
		else
		{
			// Reached for types outside the set, or for any set type when the mode is
			// ADAPTER_MODE_NONE.
			return super.getAdapter(adapterType);
		}
	}

	/**
	 * Use the workbench adapter for sortable evaluation
	 */
	public boolean isSortable()
	{
		return isSortable;
	}

	/**
	 * Set sortable.
	 */
	public void setSortable(boolean sortable)
	{
		this.isSortable = sortable;
	}

	/**
	 * Set adapter mode.
	 */
	public void setAdapterMode(int adapterMode)
	{
		this.adapterMode = adapterMode;
	}

	public String getElementTypeName()
	{
		return "";
	}

	/**
	 * Children are set directly rather than loaded later, so the item reports itself as always
	 * loaded.
	 */
	public boolean isLoaded()
	{
		// Always load.
		return true;
	}

	 /**
	  * Return object's hash code.
	  */
	public int hashCode()
	{
	    final int prime = 17;
	    // Combines the same two values equals compares, so equal items get equal hash codes; a
	    // null identifying name throws NullPointerException.
	    return  (prime * getIdentifyingName().hashCode()) + getParent().hashCode();
	}
	
	 /**
	  * Return if this tree items equals to object o.
	  */
	public boolean equals(Object o)
	{
	    if(this == o)
        {
          return true;
        }
        if(o instanceof BeehiveTreeItem)
        {
            // Labels, images and children are ignored, so two items with the same name under equal
            // parents are equal.
            if ((((BeehiveTreeItem)o).getIdentifyingName().equals(this.getIdentifyingName())) 
                    && (((BeehiveTreeItem)o).getParent().equals(this.getParent())))
            {
                return true;
            }
            else 
            {
                return false;
            }
        }
        else
        {
            return false;
        }
	}
}
