package com.dralelor.studio.view.dialog;

import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;

/**
 * Extends the standard Beehive label provider with the possibility
 * to either return the cartridge, group, or element itself as
 * displayed text. Careful: This is a sync-mechanism between
 * the groupDialog and the label provider. If the constant value 
 * for the mode changed in the dialog, it needs to be changed
 * here, well.
 * TODO: Introduce a setter for the mode.
 */
public class BeehiveGroupedDescribableLabelProvider extends SwitchableLabelProvider {
	/**
	 * These values must match the mode constants the group dialog returns from getMode(). Any
	 * other value falls through to the element branch.
	 */
	public final static int MODE_ELEMENT = 0;
	public final static int MODE_GROUP = 1;
	public final static int MODE_CARTRIDGE = 2;

	
	/**
	 * Standard constructor.
	 * 
	 * @param isMain		true if this label provider is used for the main list, false if it's used
	 * 						for the supplementary one.
	 */
	public BeehiveGroupedDescribableLabelProvider(boolean isMain) {
		super(isMain);
	}
	
	/**
	 * Separates the element between group and element when necessary.
	 * 
	 * @param element	the element to be separated
	 * @return the separated part
	 */
	protected Object getShownElement(Object element) {
		Object result = element;
		
		// Objects that are not describable elements are shown unchanged.
		if (element instanceof BeehiveDescribableBaseElement) {
			BeehiveDescribableBaseElement describableBaseElement = (BeehiveDescribableBaseElement)element;
			
			// In cartridge and group mode the main list shows the grouping key and the
			// supplementary list shows the element. In element mode this is reversed: the main
			// list shows the element and the supplementary list shows its cartridge.
			switch (this.getDialog().getMode()) {
				case MODE_CARTRIDGE:
					result = isMain() ? describableBaseElement.getCartridge()
									  : describableBaseElement;
					break;
					
				case MODE_GROUP:
					if (isMain()) {
						result = describableBaseElement.getLocalizedString("Group").getText();
						
						// An element with no Group text is listed under "[unassigned]" instead of
						// under a blank label.
						if (result == null || result.equals("")) {
							result = "[unassigned]";
						}
					} else {
						result = describableBaseElement; 
					}
					break;
							
				default:
					result = isMain() ? describableBaseElement
									  : describableBaseElement.getCartridge(); 
					break;
			}
		}
		
		return result;			
	}
}
