/*
 * Combines the page-book page and selection-listener contracts that a quick-info view page must
 * meet.
 */
package com.dralelor.studio.common.ui.views.quickinfo;

import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;

public interface IQuickInfoPage extends IPage, IPageBookViewPage, ISelectionListener
{
}
