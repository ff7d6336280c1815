/*
 * Supplies labels, parents, icons and child lists for Beehive elements and other objects to
 * workbench viewers. Public entry points such as getImageDescriptor and getChildren check whether
 * the argument is a BeehiveElement and dispatch to one of two overloaded hooks, so a subclass can
 * override the element hook, the Object hook, or both. The showGroups and showDisplayNames
 * switches are static and shared by every instance. They are read from BeehiveOptions when the
 * class loads and refreshed by an options listener afterwards.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.BeehiveOptionsListener;
import com.dralelor.studio.core.common.extensionpoint.BElement;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Adapter that provides knowledge about BeehiveElements that cannot be known by the persistent object alone.
 * 
 * Icon and children lookups have separate override hooks for BeehiveElements and for any other object.
 */
public class BeehiveWorkbenchAdapter implements IWorkbenchAdapter {

	/**
	 * getChildren returns this whenever a hook yields null, so callers never get null. Because it
	 * has no elements, one shared instance is enough.
	 */
	protected static final BeehiveElement[] EMTPY_ELEMENTS_ARRAY = new BeehiveElement[0];

	public static final ImageDescriptor IMAGE_SIMPLE = BeehivePlugin.getImageDescriptor("simple.gif"); //$NON-NLS-1$

	public static final ImageDescriptor IMAGE_OVERLAY_READ_ONLY = BeehivePlugin.getImageDescriptor("ovr/read_only.gif"); //$NON-NLS-1$

	public static final ImageDescriptor IMAGE_OVERLAY_HIDDEN = BeehivePlugin.getImageDescriptor("ovr/hidden.gif"); //$NON-NLS-1$

	/**
	 * Written only by the options listener below and by updatedOptions.
	 */
	static boolean showGroups;
	static boolean showDisplayNames;
	static {
		showGroups = BeehiveOptions.getBoolean("com.dralelor.studio.options.general.showGroups"); //$NON-NLS-1$
		showDisplayNames = BeehiveOptions.getBoolean("com.dralelor.studio.options.general.showDisplayNames"); //$NON-NLS-1$
		// Keeps both switches in step with later option changes and ignores every other option
		// name. On a match it reads the value again from BeehiveOptions instead of using newValue.
		BeehiveOptions.addOptionsListener(new BeehiveOptionsListener() {
			protected void optionChanged(String optionName, Object oldValue, Object newValue) {
				if ("com.dralelor.studio.options.general.showDisplayNames".equals(optionName)) { //$NON-NLS-1$
					showDisplayNames = BeehiveOptions.getBoolean("com.dralelor.studio.options.general.showDisplayNames"); //$NON-NLS-1$
				} else if ("com.dralelor.studio.options.general.showGroups".equals(optionName)) { //$NON-NLS-1$
					showGroups = BeehiveOptions.getBoolean("com.dralelor.studio.options.general.showGroups"); //$NON-NLS-1$
				}
			}
		});
	}

	public static boolean isShowDisplayNames() {
		return showDisplayNames;
	}

	public static boolean isShowGroups() {
		return showGroups;
	}

	/**
	 * Overwrites both switches at once without touching the stored options, so a later options
	 * event for either name replaces the value set here.
	 */
	protected static void updatedOptions(boolean showGroups, boolean showDisplayNames) {
		BeehiveWorkbenchAdapter.showGroups = showGroups;
		BeehiveWorkbenchAdapter.showDisplayNames = showDisplayNames;
	}
	
	/**
	 * Element hook: uses the icon from the element's metadata, and IMAGE_SIMPLE when the element
	 * has no metadata.
	 */
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement element) throws Exception {
		BElement metaData = element.getMetaData();
		if (metaData != null)
			return metaData.getIcon();
		else
			return IMAGE_SIMPLE;
	}

	/**
	 * Final, so subclasses change icons only through the two getBaseImageDescriptor hooks. Any
	 * exception from a hook is logged and turned into a null result instead of reaching the
	 * viewer.
	 */
	public final ImageDescriptor getImageDescriptor(Object object){
		try {
			return object instanceof BeehiveElement ? getBaseImageDescriptor((BeehiveElement)object) : getBaseImageDescriptor(object);
		} catch (Exception e) {
			BeehivePlugin.getLogger().log("Could not determine icon for item " + object, e);
			return null;
		}
	}
	
	/**
	 * Object hook for anything that is not a BeehiveElement.
	 */
	protected ImageDescriptor getBaseImageDescriptor(Object object) throws Exception{
		return IMAGE_SIMPLE;
	}

	protected Object[] getChildrenList(BeehiveElement element) {
		return element.getChildrenElements();
	}

	public boolean hasChildren(Object object) {
		if (getChildren(object).length > 0)
			return true;
		else
			return false;
	}

	public boolean isSortableOnLabel(Object object) {
		return true;
	}

	/**
	 * Chooses the hook by runtime type. The base Object hook returns null, which becomes the empty
	 * array here.
	 */
	public Object[] getChildren(Object o) {
		Object[] list = null;
		long time = System.currentTimeMillis();
		try {
			if (!(o instanceof BeehiveElement))
				list = getChildrenList(o);
			else
				list = getChildrenList((BeehiveElement) o);
			return list != null ? list : EMTPY_ELEMENTS_ARRAY;
		} finally {
			time = System.currentTimeMillis();
		}
	}

	protected Object[] getChildrenList(Object arg) {
		return null;
	}

	public Object[] getElements(Object object) {
		return getChildren(object);
	}

	public boolean hasElements(Object object) {
		return hasChildren(object);
	}

	public String getLabel(Object o) {
		if (o instanceof BeehiveElement)
			return ((BeehiveElement) o).getIdentifyingName();
		if (o instanceof IAdaptable) {
			IAdaptable ad = (IAdaptable) o;
			BeehiveElement element = ad.getAdapter(BeehiveElement.class);
			if (element != null)
				return element.getIdentifyingName();
			return ""; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	public Object getParent(Object o) {
		if (o instanceof BeehiveElement)
			return ((BeehiveElement) o).getParent();
		return null;
	}

	/**
	 * Locks the object being expanded, so two fetches for the same object run one after the other.
	 * done is called in the finally block, so the collector is closed even when getChildren
	 * throws.
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		try {
			synchronized (object) {
				collector.add(getChildren(object), monitor);
			}
		} finally {
			collector.done();
		}
	}

	public boolean isContainer() {
		return true;
	}

	public ISchedulingRule getRule(Object source) {
		return null;
	}

	public RGB getForeground(Object element) {
		return null;
	}

	public RGB getBackground(Object element) {
		return null;
	}

	public FontData getFont(Object element) {
		return null;
	}
}
