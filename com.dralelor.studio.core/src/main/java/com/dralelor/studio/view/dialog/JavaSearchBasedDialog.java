/*
 * Shows a modal list of Java elements found by a JDT search and lets the user pick one. The
 * constructor runs the search and fills the elements list with every match the optional acceptor
 * keeps. createDialogArea then shows that list in a table, narrowed by a name-prefix text field.
 * Selecting a row records it and enables OK, and double-clicking accepts it and closes the dialog.
 * The static helpers build the usual scope and patterns, which are a project's Java project and
 * all class or type declarations.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.core.common.BeehiveOperationManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchResultCollector;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.ISearchPattern;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JavaSearchBasedDialog extends Dialog
{
	/**
	 * Returning true keeps the match in the dialog and false drops it; when the dialog gets a null
	 * acceptor, every match is kept.
	 */
	public static interface ISearchResultAcceptor
	{
		boolean acceptMatch(IResource resource, int offset, int length, IJavaElement element, int accuracy);
	}

	protected Text      searchField;
	protected TableViewer elementList;

	/**
	 * Holds each accepted match in the order the search reports it, with no duplicate check; the
	 * content provider hands this list to the table.
	 */
	protected List   elements = new ArrayList();
	/**
	 * Set to the first element of the latest selection and left unchanged by cancel, so a caller
	 * tells OK from cancel by the open() return code.
	 */
	protected IJavaElement selectedElement = null;
	/**
	 * Read only in createDialogArea, so setTitle has to be called before open to take effect.
	 */
	protected String      title;

	public JavaSearchBasedDialog(Shell shell, final IJavaSearchScope scope, final ISearchPattern pattern, final ISearchResultAcceptor acceptor)
	{
		super(shell);

		setBlockOnOpen(true);

		// The collector returns the monitor given to run, so the search engine reports progress
		// to, and checks cancellation against, whatever monitor the operation manager supplies.
		IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			@Override
			public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				try
				{					
					new SearchEngine().search(BeehivePlugin.getWorkspace(), pattern, scope, new IJavaSearchResultCollector()
					{					
						@Override
						public IProgressMonitor getProgressMonitor()
						{							
							return monitor;
						}
	
						@Override
						public void aboutToStart()
						{			
						}
	
						@Override
						public void accept(IResource resource, int offset, int length, IJavaElement element, int accuracy) throws CoreException
						{
							// An accepted match adds only its Java element; resource, offset,
							// length and accuracy are passed to the acceptor but not stored.
							if(acceptor == null || acceptor.acceptMatch(resource, offset, length, element, accuracy))
							{
								elements.add(element);
							}
						}
	
						@Override
						public void done()
						{
						}					
					});
				}
				catch (JavaModelException e)
				{
					// A failed search is only logged, and the dialog still opens with whatever
					// elements were added.
					BeehivePlugin.log(e);
				}
			}				
		};
		
		try
		{
			// Started from the constructor, so the search is handed off before the dialog area is
			// ever built and reads the elements list.
			BeehiveOperationManager.getInstance().run(false, false, runnable);
		}
		catch (InvocationTargetException e)
		{
			BeehivePlugin.log(e);
		}
		catch (InterruptedException e)
		{
		}
	}
	
	protected Control createDialogArea(Composite parent)
	{
		if (title != null)
			getShell().setText(title);
		
		Composite parentComposite = (Composite)super.createDialogArea(parent);

		parentComposite.setLayout(new GridLayout());
		
		searchField = new Text(parentComposite, SWT.BORDER);
		searchField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		searchField.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent event)
			{
				;
			}

			// Each key release re-runs the filter; if the filtering leaves nothing selected, OK is
			// disabled again until a new selection is made.
			public void keyReleased(KeyEvent event)
			{
				elementList.refresh();
				
				if (elementList.getSelection().isEmpty())
					getButton(0).setEnabled(false);			
			}			
		});

		elementList = new TableViewer(parentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		
		GridData data = new GridData();
		
		// Only the height is fixed; the table keeps its default horizontal layout rather than
		// filling the width like the search field.
		data.heightHint = 400;					
		
		elementList.getControl().setLayoutData(data);	
		
		// The plain ViewerSorter orders rows by their label text.
		elementList.setSorter(new ViewerSorter()
		{
		});

		elementList.addFilter(new ViewerFilter()
		{
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				// The prefix match is case-sensitive: typing "Foo" keeps "FooBar" but hides
				// "fooBar", and an empty field shows every element.
				if (!searchField.getText().equals(""))
				{
					String elementName = ((IJavaElement)element).getElementName();
					
					return elementName.startsWith(searchField.getText());
				}
				
				return true;
			}
		});

		elementList.setLabelProvider(new JavaElementLabelProvider());
		elementList.setContentProvider(new IStructuredContentProvider()
		{
			public void dispose()
			{				
			}

			public Object[] getElements(Object inputElement)
			{
				return elements.toArray();
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{

			}
		});
		
		elementList.setInput(elements);

		elementList.addPostSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();

				selectedElement = (IJavaElement)selection.getFirstElement();

				// Button id 0 is the OK button, which createButtonBar disabled.
				getButton(0).setEnabled(true);
			}
		});

		elementList.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				// Double-click accepts whatever selectedElement currently holds and closes with
				// OK.
				setReturnCode(Dialog.OK);
				
				close();							
			}
		});

		return parentComposite;
	}

	@Override
	protected void setReturnCode(int code)
	{
		super.setReturnCode(code);
	}

	@Override
	protected Button getButton(int id)
	{
		return super.getButton(id);
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		final Control buttonBar = super.createButtonBar(parent);
		
		// OK starts disabled so the dialog cannot be confirmed before a row is selected.
		getButton(0).setEnabled(false);				
		
		return buttonBar;
	}
	
	public static IJavaSearchScope createBeehiveProjectSearchScope(BeehiveProject project)
	{
		// The scope covers only the given project's Java project.
		return SearchEngine.createJavaSearchScope(new IJavaElement[] {project.getJavaProject()});		
	}

	public static ISearchPattern createClassSearchPattern()
	{
		// "*" with DECLARATIONS and case-sensitive matching finds every class declaration in the
		// scope.
		return SearchEngine.createSearchPattern("*", IJavaSearchConstants.CLASS, IJavaSearchConstants.DECLARATIONS, true);		
	}

	public static ISearchPattern createTypeSearchPattern()
	{
		// TYPE widens the search to classes and interfaces alike.
		return SearchEngine.createSearchPattern("*", IJavaSearchConstants.TYPE, IJavaSearchConstants.DECLARATIONS, true);		
	}	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * Null if no row was ever selected.
	 */
	public IJavaElement getSelectedElement()
	{
		return selectedElement;
	}
}
