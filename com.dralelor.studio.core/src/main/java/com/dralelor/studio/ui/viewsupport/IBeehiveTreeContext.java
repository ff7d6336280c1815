package com.dralelor.studio.ui.viewsupport;

/**
 * Provides acces to the context and the context-creation for the items in the tree.
 */
public interface IBeehiveTreeContext
{
	/**
	 * Creates a new BeehiveElement with the given key.  
	 */
	BeehiveTreeItem createItem(String key);
	
	/**
	 * Marks the context as needing to wrap its elements again.
	 */
	void setNeedsWrapping();
}
