package com.dralelor.studio.core.common;

import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;

import org.eclipse.core.runtime.CoreException;

/**
 * Custom locale-dependend file element.
 * 
 */
public class BeehiveLocaleDependendFileElement extends BeehiveElement implements IContextVisibleElement
{
	/**
	 * Set only by init; getLocale reads through it and so fails before init.
	 */
	private IBeehiveLocaleDependendSourceEntry sourceEntry;

	/**
	 * @see BeehiveElement#init(Object)
	 */
	public void init(Object _env) throws BeehiveCoreException
	{
		this.sourceEntry = (IBeehiveLocaleDependendSourceEntry) _env;
		// The identifying name is the locale, which BeehiveLocaleDependendFile.createChild uses
		// for lookup.
		this.setIdentifyingName(((IBeehiveLocaleDependendSourceEntry) _env).getLocale());
	}

	public BeehiveLocaleDependendFile getLocaleDependendFile()
	{
		// The parent must be a BeehiveLocaleDependendFile, or the cast throws.
		return (BeehiveLocaleDependendFile) this.getParent();
	}

	public IBeehiveLocaleDependendSourceEntry getSourceEntry()
	{
		return sourceEntry;
	}

	public String getLocale()
	{
		return this.getSourceEntry().getLocale();
	}
	
	/**
	 * @see IContextVisibleElement#isVisibleInContext(BeehiveElementSearchContext)
	 */
	public boolean isVisibleInContext(BeehiveElementSearchContext _context)
	{
		return this.getLocaleDependendFile().isVisibleInContext(_context);
	}
	
	/**
	 * @see IContextVisibleElement#affectsVisibilityInContext(IBeehiveElementChangeEvent, BeehiveElementSearchContext)
	 */
	public BeehiveElement[] affectsVisibilityInContext(IBeehiveElementChangeEvent _event, BeehiveElementSearchContext _context)
	{
		return this.getLocaleDependendFile().affectsVisibilityInContext(_event, _context);
	}

	/**
	 * If there is only one locale left for the whole {@link BeehiveLocaleDependendFile},
	 * the {@link BeehiveLocaleDependendFile} will be deleted. Otherwise the
	 * {@link BeehiveLocaleDependendFileElement} will be deleted from its parent.
	 */
	public boolean delete() throws CoreException
	{
		// Removing the last remaining locale deletes the whole parent file rather than leaving it
		// without variants.
		if(this.getParent().getChildrenElements().length == 1)
		{
			return this.getParent().delete();
		}
		return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf(this);
	}
}
