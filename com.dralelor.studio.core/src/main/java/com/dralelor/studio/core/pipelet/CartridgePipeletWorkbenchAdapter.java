/*
 * Provides the tree presentation of a single pipelet, namely its icon, chosen from its status
 * flags, and one child node per property category. A static table, filled once when the class
 * loads, holds for each of the four category keys the property name, label, group icon and
 * handlers. createPropertyCategory turns one table entry into a tree item, and getChildrenList
 * calls it in a fixed order: config, dictionary-in, dictionary-out, session. The image constants
 * are built from plugin images with overlays stacked on the base pipelet icon, and the registry
 * adapter reuses IMAGE_PIPELET.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElementWorkbenchAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveGroupedDescribableWorkbenchAdapter;
import com.dralelor.studio.core.common.INewElementHandler;
import com.dralelor.studio.core.common.IPasteHandler;
import com.dralelor.studio.core.pipelet.action.NewPipeletPropertyActionHandler;
import com.dralelor.studio.ui.viewsupport.PropertyBasedBeehiveTreeItem;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipeletWorkbenchAdapter extends BeehiveDescribableBaseElementWorkbenchAdapter {
	/**
	 * Base icons are loaded through the plugin. The ovr images below are used here only as
	 * overlays on a base icon.
	 */
	public static final ImageDescriptor IMAGE_PIPELET = BeehivePlugin.getImageDescriptor("pipelet.gif");
	public static final ImageDescriptor IMAGE_PIPELET_UNKNOWN = BeehivePlugin.getImageDescriptor("pipelet_unknown.gif");

	public static final ImageDescriptor IMAGE_OVERLAY_CONFIGVALUE = BeehivePlugin.getImageDescriptor("ovr/config.gif");
	public static final ImageDescriptor IMAGE_OVERLAY_PROPERTY = BeehivePlugin.getImageDescriptor("ovr/property.gif");
	public static final ImageDescriptor IMAGE_OVERLAY_ERROR_CONNECTOR = BeehivePlugin.getImageDescriptor("ovr/has_error_connector.gif");
	public static final ImageDescriptor IMAGE_OVERLAY_TRANSACTION_REQUIRED = BeehivePlugin.getImageDescriptor("ovr/transaction_required.gif");


	/**
	 * Each composite starts from an existing descriptor and adds one overlay. So
	 * IMAGE_PIPELET_CONFIGVALUE_GROUP carries the config overlay plus the group overlay at the
	 * upper right, and IMAGE_PIPELET_WITH_ERROR_CONNECTOR_TRANSACTION_REQUIRED carries both status
	 * overlays. Each field must be declared after the fields it builds on, because static
	 * initializers run top to bottom.
	 */
	public static final ImageDescriptor IMAGE_PIPELET_CONFIGVALUE = new BeehiveImageDescriptor(IMAGE_PIPELET).addOverlayImage(IMAGE_OVERLAY_CONFIGVALUE);
	public static final ImageDescriptor IMAGE_PIPELET_CONFIGVALUE_GROUP = new BeehiveImageDescriptor(IMAGE_PIPELET_CONFIGVALUE).addOverlayImage(BeehiveGroupedDescribableWorkbenchAdapter.IMAGE_OVERLAY_GROUP,  BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE);

	public static final ImageDescriptor IMAGE_PIPELET_PROPERTY = new BeehiveImageDescriptor(IMAGE_PIPELET).addOverlayImage(IMAGE_OVERLAY_PROPERTY);
	public static final ImageDescriptor IMAGE_PIPELET_PROPERTY_GROUP = new BeehiveImageDescriptor(IMAGE_PIPELET_PROPERTY).addOverlayImage(BeehiveGroupedDescribableWorkbenchAdapter.IMAGE_OVERLAY_GROUP, BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE);
	
	public static final ImageDescriptor IMAGE_PIPELET_WITH_ERROR_CONNECTOR = new BeehiveImageDescriptor(IMAGE_PIPELET).addOverlayImage(IMAGE_OVERLAY_ERROR_CONNECTOR);
	public static final ImageDescriptor IMAGE_PIPELET_TRANSACTION_REQUIRED = new BeehiveImageDescriptor(IMAGE_PIPELET).addOverlayImage(IMAGE_OVERLAY_TRANSACTION_REQUIRED);
	public static final ImageDescriptor IMAGE_PIPELET_WITH_ERROR_CONNECTOR_TRANSACTION_REQUIRED = new BeehiveImageDescriptor(IMAGE_PIPELET_WITH_ERROR_CONNECTOR).addOverlayImage(IMAGE_OVERLAY_TRANSACTION_REQUIRED);
	
	/**
	 * Keyed by the category strings used in getChildrenList. Each value is a five-element array
	 * read by position in createPropertyCategory. Its handler objects are created once and shared
	 * by every category item of every pipelet.
	 */
	private static Map PROPERTY_ITEMS = new HashMap();
	
	// category -> {property name, label, image, paste handler, new element handler}
	static {
		// Each category pairs a paste handler number with a new-element handler number;
		// dictionary-in and dictionary-out share paste number FLAG_TYPE_DICTIONARY but use
		// FLAG_TYPE_IN and FLAG_TYPE_OUT for new elements.
		PROPERTY_ITEMS.put("config", new Object[] {"configProperties", "Configuration", IMAGE_PIPELET_CONFIGVALUE_GROUP,
				new CartridgePipeletPasteHandler(CartridgePipeletProperty.FLAG_TYPE_CONFIG), new NewPipeletPropertyActionHandler(CartridgePipeletProperty.FLAG_TYPE_CONFIG)
		});
		PROPERTY_ITEMS.put("dictionary-in", new Object[] {"dictionaryInProperties", "Dictionary In Properties", IMAGE_PIPELET_PROPERTY_GROUP,
				new CartridgePipeletPasteHandler(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY), new NewPipeletPropertyActionHandler(CartridgePipeletProperty.FLAG_TYPE_IN)
		});
		PROPERTY_ITEMS.put("dictionary-out", new Object[] {"dictionaryOutProperties", "Dictionary Out Properties", IMAGE_PIPELET_PROPERTY_GROUP,
				new CartridgePipeletPasteHandler(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY), new NewPipeletPropertyActionHandler(CartridgePipeletProperty.FLAG_TYPE_OUT)
		});
		PROPERTY_ITEMS.put("session", new Object[] {"sessionProperties", "Session Properties", IMAGE_PIPELET_PROPERTY_GROUP,
				new CartridgePipeletPasteHandler(CartridgePipeletProperty.FLAG_TYPE_SESSION), new NewPipeletPropertyActionHandler(CartridgePipeletProperty.FLAG_TYPE_SESSION)
		});
	}
	
	@Override
	protected Object[] getChildrenList(BeehiveElement toElement) {
		// A working copy always lists all four categories, even empty ones; otherwise only
		// non-empty categories appear. The capacity of 4 matches the four categories.
		List children = new ArrayList(4);
		// A fresh category item is built on each call, and nothing is cached between calls.
		BeehiveElement sub = createPropertyCategory((CartridgePipelet)toElement, "config");
		if (toElement.isWorkingCopy() || sub.getChildrenElements().length>0)
			children.add(sub);
		
		sub = createPropertyCategory((CartridgePipelet)toElement, "dictionary-in");
		if (toElement.isWorkingCopy() || sub.getChildrenElements().length>0)
			children.add(sub);
		
		sub = createPropertyCategory((CartridgePipelet)toElement, "dictionary-out");
		if (toElement.isWorkingCopy() || sub.getChildrenElements().length>0)
			children.add(sub);
		
		sub = createPropertyCategory((CartridgePipelet)toElement, "session");
		if (toElement.isWorkingCopy() || sub.getChildrenElements().length>0)
			children.add(sub);
		
		return children.toArray();
	}

	@Override
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement toElement) {
		int status = ((CartridgePipelet)toElement).getPipeletStatus();
		// Example: FLAG_ERROR_CONNECTOR | FLAG_TRANSACTION_REQUIRED selects the error-connector
		// plus transaction-required icon, FLAG_ERROR_CONNECTOR the error connector only,
		// FLAG_TRANSACTION_REQUIRED transaction required only, 0 the plain icon.
		if (0 != (status & CartridgePipelet.FLAG_ERROR_CONNECTOR)) {
			if (0 != (status & CartridgePipelet.FLAG_TRANSACTION_REQUIRED))
				return IMAGE_PIPELET_WITH_ERROR_CONNECTOR_TRANSACTION_REQUIRED;
			else
				return IMAGE_PIPELET_WITH_ERROR_CONNECTOR;
		}
		else if (0 != (status & CartridgePipelet.FLAG_TRANSACTION_REQUIRED))
			return IMAGE_PIPELET_TRANSACTION_REQUIRED;
		else
			return IMAGE_PIPELET;
	}

	/**
	 * The tree item's id and property name are both taken from entry 0, its label from entry 1 and
	 * its image from entry 2. The paste and new-element handlers are attached as adapters. A
	 * category key missing from the table yields a null entry and a NullPointerException.
	 */
	public static BeehiveElement createPropertyCategory(CartridgePipelet pipelet, String category) {
		Object[] items = (Object[])PROPERTY_ITEMS.get(category);
		PropertyBasedBeehiveTreeItem action = new PropertyBasedBeehiveTreeItem((String)items[0], pipelet, (String)items[0], (String)items[1], (ImageDescriptor)items[2]);
		action.setAdapterHandler(IPasteHandler.class, items[3]);
		action.setAdapterHandler(INewElementHandler.class, items[4]);
		return action;
	}

}
