/*
 * Collects describable base elements whose group name matches this group's identifying name. It
 * registers a workbench adapter for display. It removes itself from its parent once its last child
 * is taken out, so assign and unassign drive the group's lifetime.
 */
package com.dralelor.studio.core.common;

import org.eclipse.ui.model.IWorkbenchAdapter;

/* The element class which models a group of describable elements.
 */
public class BeehiveDescribableGroup extends BeehiveElement {
	
	public BeehiveDescribableGroup() {
		super();
		
		setAdapterHandler(IWorkbenchAdapter.class, new BeehiveWorkbenchAdapter());
	}
	
    protected boolean assign(BeehiveDescribableBaseElement describableBaseElement)throws BeehiveCoreException {
    	// Exact, case-sensitive string match; on a mismatch nothing is added and false is
    	// returned.
    	if(describableBaseElement.getGroupName().equals(getIdentifyingName())){
    		addChildToContainer(describableBaseElement);
    		return true;
    	}
    	else{
    		return false;
    	}
    }
    protected void unassign(BeehiveDescribableBaseElement describableBaseElement) {
    	removeChildFromContainer(describableBaseElement);
    }
    
    @Override
    protected void removeChildFromContainer(BeehiveElement beehiveElement) {
        super.removeChildFromContainer(beehiveElement);
        // Emptying the group through this override also calls remove() on the group itself.
        if (getChildrenElements().length == 0) {
            remove();
        }
    }
}
