package com.dralelor.studio.common.ui.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * A field editor page (grid layout) whose field editors are sorted into categories: one tab per
 * category, in the order of getCategories, headed by the category's description. Field editors
 * made with getFieldEditorParent(category) go on that category's tab, those made with
 * getFieldEditorParent() below the tabs. All of them share one column count.
 */
public abstract class FieldEditorPreferencePageWithCategories extends FieldEditorPreferencePage
{
	private final Map<String, Composite> categoryParents = new HashMap<String, Composite>();

	public FieldEditorPreferencePageWithCategories()
	{
		super(GRID);
	}

	public FieldEditorPreferencePageWithCategories(String title)
	{
		super(title, GRID);
	}

	public FieldEditorPreferencePageWithCategories(String title, ImageDescriptor image)
	{
		super(title, image, GRID);
	}

	/**
	 * The names of the categories, which are also the tab labels.
	 */
	protected abstract String[] getCategories();

	/**
	 * The text shown at the top of the category's tab, or null for none.
	 */
	protected abstract String getDescription(String category);

	/**
	 * The parent for the field editors of the category. Only valid within createFieldEditors.
	 */
	protected Composite getFieldEditorParent(String category)
	{
		return categoryParents.get(category);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setFont(parent.getFont());

		TabFolder tabFolder = new TabFolder(composite, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabFolder.setFont(parent.getFont());
		String[] categories = getCategories();
		for (int i = 0; i < categories.length; i++)
		{
			Composite page = new Composite(tabFolder, SWT.NONE);
			page.setLayout(new GridLayout());
			page.setFont(parent.getFont());
			String description = getDescription(categories[i]);
			if (description != null && description.length() > 0)
			{
				Label label = new Label(page, SWT.WRAP);
				label.setText(description);
				label.setFont(parent.getFont());
				label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
			Composite fieldParent = new Composite(page, SWT.NONE);
			fieldParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fieldParent.setFont(parent.getFont());
			categoryParents.put(categories[i], fieldParent);

			TabItem item = new TabItem(tabFolder, SWT.NONE);
			item.setText(categories[i]);
			item.setControl(page);
		}

		// The page makes the uncategorized field parent, creates the field editors and gives all
		// of them the column count of the widest one; the category parents get that count too,
		// since each field editor set its parent's layout to its own count.
		super.createContents(composite);
		int numColumns = ((GridLayout) getFieldEditorParent().getLayout()).numColumns;
		for (Composite fieldParent : categoryParents.values())
		{
			Layout fieldLayout = fieldParent.getLayout();
			if (fieldLayout instanceof GridLayout)
			{
				((GridLayout) fieldLayout).numColumns = numColumns;
			}
			else
			{
				fieldParent.setLayout(new GridLayout(numColumns, false));
			}
		}
		return composite;
	}
}
