/*
 * Workbench view that shows a quick-info page for each active part: the part's own IQuickInfoPage
 * adapter if it has one, otherwise a default QuickInfoPage. From init until dispose the view
 * listens to the workbench page's selection and forwards each selection from other parts to the
 * current page. When the view opens, getBootstrapPart records the existing selection. The next
 * partActivated replays it once into the page, so the page reflects what was already selected.
 */
package com.dralelor.studio.common.ui.views.quickinfo;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public class QuickInfoView extends PageBookView implements ISelectionListener
{
	public static final String ID_DESCRIPTIONS_VIEW = "com.dralelor.studio.common.ui.views.quickinfo";
	
	/**
	 * Selection present when the view opened; partActivated applies it once and then clears it.
	 */
	private ISelection	bootstrapSelection;
	
	public QuickInfoView() 
	{
	}

	@Override
	protected IPage createDefaultPage(PageBook book) 
	{
		QuickInfoPage page = new QuickInfoPage();
		// initPage runs before createControl so the page has its site before its widgets exist.
		initPage(page);
		page.createControl(book);
		return page;
	}
	
	@Override
	public void dispose() 
	{
		// Undoes the listener registration made in init.
		getSite().getPage().removeSelectionListener( this );
		super.dispose();
	}
	
	@Override
	protected PageRec doCreatePage(IWorkbenchPart part) 
	{
		// Parts opt in by adapting to IQuickInfoPage; returning null makes PageBookView show the
		// default page.
		IQuickInfoPage page= part.getAdapter(IQuickInfoPage.class);
		if(page != null) 
		{
			initPage(page);
			page.createControl(getPageBook());
			return new PageRec(part, page);
		}
		return null;
	}
	
	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageRec rec) 
	{
		((IQuickInfoPage) rec.page).dispose();
		rec.dispose();
	}
	
	@Override
	protected IWorkbenchPart getBootstrapPart() 
	{
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			// Captured so partActivated can hand the existing selection to the first page shown.
			bootstrapSelection = page.getSelection();
			return page.getActivePart();
		}
		return null;
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
		super.init(site);
		site.getPage().addSelectionListener(this);
	}
	
	@Override
	protected boolean isImportant(IWorkbenchPart part) 
	{
		// Excluding the view itself keeps it from replacing its page with one for itself.
		if (part != this)
			return true;
		return false;
	}
	
	@Override
	public void partActivated(IWorkbenchPart part) 
	{
		// if the active part is a contributing part of some other part, try to get
		// the contributing part
		IWorkbenchPart targetPart = null;
		// A part whose contents come from another part is mapped to that contributing part, so the
		// contributing part's page is shown.
		IContributedContentsView view = part.getAdapter(IContributedContentsView.class);
		if( view != null )
			targetPart = view.getContributingPart();
		if( targetPart != null )
			super.partActivated( targetPart );
		else
			super.partActivated( part );
		if (bootstrapSelection != null) 
		{
			// The cast holds because both the default page and part-supplied pages implement
			// IQuickInfoPage.
			IQuickInfoPage page = (IQuickInfoPage) getCurrentPage();
			if (page != null)
				page.selectionChanged(part, bootstrapSelection);
			bootstrapSelection = null;
		}		
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) 
	{
		partActivated(part);
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) 
	{
		// Ignores selections made inside this view.
		if( part == this )
			return;
		
		if( selection != null )
		{
			IQuickInfoPage page = (IQuickInfoPage) getCurrentPage();
			if( page != null )
				page.selectionChanged(part, selection);
		}
	}
}
