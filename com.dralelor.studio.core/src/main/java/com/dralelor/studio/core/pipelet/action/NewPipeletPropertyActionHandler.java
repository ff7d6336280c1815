/*
 * Supplies the extra new-element actions for pipelet properties. The type given at construction
 * decides which NewPipeletPropertyAction instances getExtraNewActions returns. It returns a single
 * action for one of the four CartridgePipeletProperty flag values, or the configuration,
 * dictionary-in and dictionary-out actions together for any other value. Read-only elements get no
 * actions.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.INewElementHandler;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchSite;

public class NewPipeletPropertyActionHandler implements INewElementHandler
{
	/**
	 * Fixed for the handler's lifetime; every call to getExtraNewActions builds fresh actions from
	 * it.
	 */
	private final int type;

	public NewPipeletPropertyActionHandler()
	{
		// Type 0 hits the default branch, which offers configuration, dictionary-in and
		// dictionary-out. Session properties are offered only for type FLAG_TYPE_SESSION.
		this(0);
	}

	public NewPipeletPropertyActionHandler(int type)
	{
		this.type = type;
	}

	public IAction[] getExtraNewActions(IWorkbenchSite targetPart, BeehiveElement element)
	{
		// Returns null rather than an empty array for read-only elements, so callers must handle
		// null.
		if (element.isReadOnly()) { return null; }

		// These three are built on every call even when the chosen branch returns only one of
		// them; the session action is built only in its own branch.
		final IAction configAction = new NewPipeletPropertyAction(targetPart, "Configuration Property",
				NewPipeletPropertyAction.NEW_CONFIG_PROPERTY);
		final IAction dictionaryInAction = new NewPipeletPropertyAction(targetPart, "Dictionary In Property",
				NewPipeletPropertyAction.NEW_DICTIONARY_IN_PROPERTY);
		final IAction dictionaryOutAction = new NewPipeletPropertyAction(targetPart, "Dictionary Out Property",
				NewPipeletPropertyAction.NEW_DICTIONARY_OUT_PROPERTY);
		// These selector values differ from NewPipeletPropertyAction's constants. For example,
		// FLAG_TYPE_IN yields NEW_DICTIONARY_IN_PROPERTY, a different value.
		switch (this.type)
		{
		case CartridgePipeletProperty.FLAG_TYPE_CONFIG:
		{
			return new IAction[] { configAction };
		}
		case CartridgePipeletProperty.FLAG_TYPE_IN:
		{
			return new IAction[] { dictionaryInAction };
		}
		case CartridgePipeletProperty.FLAG_TYPE_OUT:
		{
			return new IAction[] { dictionaryOutAction };
		}
		case CartridgePipeletProperty.FLAG_TYPE_SESSION:
		{
			return new IAction[] { new NewPipeletPropertyAction(targetPart, "Session Property",
					NewPipeletPropertyAction.NEW_SESSION_PROPERTY) };
		}
		default:
		{
			return new IAction[] { configAction, dictionaryInAction, dictionaryOutAction };
		}
		}
	}
}
