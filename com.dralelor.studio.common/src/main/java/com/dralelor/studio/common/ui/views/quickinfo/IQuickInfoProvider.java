/*
 * Adapter contract that turns a selected element into description text.
 */
package com.dralelor.studio.common.ui.views.quickinfo;

public interface IQuickInfoProvider
{
	String getDescription(Object element);
}
