/*
 * Shows a description of the single selected element in an embedded browser, styled with the
 * dialog font. createControl builds a stacked composite holding a fallback text and the browser.
 * selectionChanged reduces a structured selection to one element or null and hands it to
 * updateInfo. updateInfo looks up an IQuickInfoProvider adapter, wraps the description in HTML and
 * brings the browser to the top through show. After dispose the widget fields are null, so both
 * entry points return early.
 */
package com.dralelor.studio.common.ui.views.quickinfo;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.part.Page;

@SuppressWarnings( "deprecation" )
public class QuickInfoPage extends Page implements IQuickInfoPage
{
	Browser	browser;
	Composite control;
	Text notAvailable;
	

	public QuickInfoPage() {
	}
	
	@Override
	public void createControl(Composite parent) 
	{
		// A StackLayout displays only its topControl, so show picks between the fallback text and
		// the browser.
		control = new Composite(parent, SWT.NONE);
		control.setLayout( new StackLayout() );

		notAvailable = new Text(control, SWT.WRAP | SWT.READ_ONLY);
		notAvailable.setText("A description is not available.");
		
		browser = new Browser(control, SWT.NONE);
		
		// Passing null gives the placeholder description, so the page starts with that message
		// instead of an empty browser.
		updateInfo( null );
	}

	@Override
	public void dispose()
	{
		super.dispose();
		
		// Nulling the widgets makes the guards in updateInfo, show and selectionChanged return
		// early for selection events that arrive after disposal.
		browser = null;
		notAvailable = null;
		
		control = null;
	}
	
	@Override
	public Control getControl()
	{
		return control;
	}
	
	protected final void updateInfo( Object node )
	{
		if ( control == null || browser == null || notAvailable == null )
			return;
	
		String text = null;
		
 		if( node instanceof IAdaptable )
 		{
 			IAdaptable adaptable = (IAdaptable) node;
	 		// An element may expose a provider directly or, as checked next, through an
	 		// IWorkbenchAdapter that also implements IQuickInfoProvider.
	 		IQuickInfoProvider provider = adaptable.getAdapter( IQuickInfoProvider.class );
	 		
	 		if( provider == null )
	 		{
	 			IWorkbenchAdapter adapter = adaptable.getAdapter( IWorkbenchAdapter.class );
	 			if( adapter instanceof IQuickInfoProvider )
	 				provider = (IQuickInfoProvider) adapter;
	 		}
	 	
	 		if( provider != null )
	 			text = provider.getDescription( node );
 		}


		// Null, empty or whitespace-only descriptions, including those of elements without a
		// provider, fall back to the placeholder message.
		if (text == null || text.trim().length() == 0){
			text = "A description is not available.";
		}
	
		if( text != null )
		{

			text = wrapIntoHTML(text);
			browser.setText(text);
			show(browser);
		}
		else
		{
			browser.setText("");
			show(notAvailable);
		}
		
	}
	
	protected String wrapIntoHTML(String text) {
		StringBuffer desc=new StringBuffer();
		desc.append("<html><head>\n");
		desc.append("<style type=\"text/css\">\n");
		desc.append("<!--\n");
		desc.append("body, table, td, tr {\n");
		// Uses the first FontData of the dialog font so the HTML matches the surrounding UI; for
		// example, a 9 pt bold font yields font-size:9pt and font-weight:bold.
		FontData data = JFaceResources.getDialogFont().getFontData()[0];
		desc.append(" font-family:");
		desc.append(data.getName());
		desc.append(";\n");
		desc.append(" font-size:");
		desc.append(data.getHeight());
		desc.append("pt;\n");
		if (SWT.BOLD == (data.getStyle() & SWT.BOLD))
			desc.append(" font-weight:bold;\n");
		if (SWT.ITALIC == (data.getStyle() & SWT.ITALIC))
			desc.append(" font-style:italic;\n");
		// infotext and infobackground are CSS system colors, which give the body tooltip-like
		// coloring.
		desc.append(" color:infotext;\n");
		desc.append(" background-color:infobackground;\n");
		desc.append("}\n");
		desc.append("-->\n");
		desc.append("</style>\n");
		desc.append("</head><body><p>\n");
		// The description is inserted without escaping, so providers can return HTML markup.
		desc.append(text);
		desc.append("</p></body></html>\n");
		return desc.toString();
	}
	
	private void show(Control topControl) {
		if( control == null ) return;		
		StackLayout layout = (StackLayout) control.getLayout();
		// Relayout happens only when the top control actually changes.
		if (layout.topControl != topControl) {
			layout.topControl= topControl;
			control.layout();
		}
	}
	
	@Override
 	public void selectionChanged(IWorkbenchPart part, ISelection selection) 
	{
		if( browser == null ) return;
			
		// Other kinds of selection are ignored, and the previous description stays.
		if( selection instanceof IStructuredSelection )
		{
			Object[] elements = ((IStructuredSelection)selection).toArray();
			// Empty or multiple selections show the placeholder.
			if( elements.length == 1 )
				updateInfo( elements[ 0 ] );
			else
				updateInfo( null );
		}			
	}
	
	@Override
	public void setFocus() 
	{
	}
	


}
