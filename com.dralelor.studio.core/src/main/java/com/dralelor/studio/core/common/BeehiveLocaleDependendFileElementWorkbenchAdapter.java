/*
 * Supplies the icon and label for one locale variant of a locale-dependent file. The icon is the
 * editor icon for the parent file's name, with an overlay for every locale except "default". The
 * label is the parent file's label followed by the locale, unless the locale is "default".
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.BeehiveImageDescriptor;
import com.dralelor.studio.view.LocalizedStringPreferences;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class BeehiveLocaleDependendFileElementWorkbenchAdapter extends BeehiveWorkbenchAdapter
{
	/**
	 * Placed between the file label and the locale, as in "b.txt - de".
	 */
	protected static final String LABEL_SEPARATOR = " - ";
	
	public BeehiveLocaleDependendFileElementWorkbenchAdapter()
	{
		super();
	}

	/**
	 * @see BeehiveWorkbenchAdapter#getBaseImageDescriptor(BeehiveElement)
	 */	
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement _element)
	{
		BeehiveLocaleDependendFileElement localeDependFileElement = (BeehiveLocaleDependendFileElement) _element;
		// The workbench editor registry picks the icon by the parent file's name, so all variants
		// share their file's icon.
		ImageDescriptor imageDesc =  WorkbenchPlugin.getDefault().getEditorRegistry().getImageDescriptor(localeDependFileElement.getParent().getIdentifyingName());
		String overlayFileName = "locale.gif";
		if("default".equals(localeDependFileElement.getSourceEntry().getLocale()))
		{
			/*
			 * Default is the same as generic, no special icon
			 */
			return imageDesc;
		}
		// The configured default locale, compared ignoring case, gets its own overlay; other
		// locales keep locale.gif.
		if(LocalizedStringPreferences.getDefaultLocale().toString().equalsIgnoreCase(localeDependFileElement.getSourceEntry().getLocale()))
		{
			overlayFileName = "default_locale.gif";
		}
		return new BeehiveImageDescriptor(imageDesc).addOverlayImage(BeehivePlugin.getImageDescriptor("ovr/"+overlayFileName), BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.MIDDLE);
	}
	
	/**
	 * @see BeehiveWorkbenchAdapter#getLabel(Object)
	 */
	public String getLabel(Object o)
	{
		BeehiveLocaleDependendFileElement element = (BeehiveLocaleDependendFileElement) o;
		String locale = "";
		if(!"default".equals(element.getSourceEntry().getLocale()))
		{
			String separator = BeehiveLocaleDependendFileElementWorkbenchAdapter.LABEL_SEPARATOR;
			// Shows either the locale's display name or its raw id, depending on the adapter's
			// setting.
			if(this.isShowDisplayNames())
			{
				locale = separator + LocalizedStringPreferences.getLocaleByID(element.getSourceEntry().getLocale()).getDisplayName();
			}
			else
			{
				locale = separator + element.getSourceEntry().getLocale();
			}
		}
		return AdapterTool.getLabel(element.getLocaleDependendFile()) + locale; 
	}
}
