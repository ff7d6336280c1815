/*
 * Wizard page that collects the parent folder and name for a new template file of a
 * CartridgeTemplate. createControl builds a folder text field, a folder tree whose single
 * selection fills that text, a template name field and a locale list, and every edit runs
 * validateForm, which marks the page complete only when the composed path passes its checks.
 * getFullTemplatePath joins the locale name, folder text and template name, and getTemplatePath
 * strips the leading locale segment. The folder and name getters read their widgets through
 * SWTUtil.syncExec.
 */
package com.dralelor.studio.wizard.template;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.ListAdapter;
import com.dralelor.studio.common.ui.dialogfields.ListDialogField;
import com.dralelor.studio.common.ui.dialogfields.StringDialogField;
import com.dralelor.studio.common.ui.dialogfields.TreeListAdapter;
import com.dralelor.studio.common.ui.dialogfields.TreeListDialogField;
import com.dralelor.studio.common.ui.utils.SWTRunnable;
import com.dralelor.studio.common.ui.utils.SWTUtil;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFolder;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchAdapter;

public class TemplateGeneralPropertiesPage extends WizardPage 
{
	public static final String PAGE_ID = "generalProperties";
	
	/**
	 * Supplies the initial folder text from its "folderName" property and the registry that roots
	 * the folder tree and backs the existence check.
	 */
	final CartridgeTemplate cartridgeTemplate;

	StringDialogField folderField;
	TreeListDialogField folderTreeField;
	StringDialogField templateNameField;
	ListDialogField localeListField;

	public TemplateGeneralPropertiesPage(CartridgeTemplate cartridgeTemplate) 
	{
		super(PAGE_ID);

		setTitle("Template"); //$NON-NLS-1$
		setMessage("Create a new Template. Enter the Folder in which the template should be created.");
		this.cartridgeTemplate = cartridgeTemplate;
		// The page starts incomplete; the validateForm(false) at the end of createControl
		// recomputes completion without showing an error.
		setPageComplete(false);
	}


	public void createControl(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);

		Composite folderComposite = new Composite(container, SWT.NONE);
		folderComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		
		// Shared by the folder text, template name and locale list; passing true means that once
		// the user edits, any failing check is shown as an error.
		final IDialogFieldListener fieldListener = new IDialogFieldListener() 
		{
			public void dialogFieldChanged(DialogField field) 
			{
				validateForm(true);
			}
		};
		
		// parent folder
		folderField = new StringDialogField();
		folderField.setLabelText("Enter or select the parent folder:");
		folderField.setText(String.valueOf(cartridgeTemplate.getProperty("folderName")));
		folderField.setDialogFieldListener(fieldListener);


		// folder tree
		folderTreeField = new TreeListDialogField(new TreeListAdapter() 
		{
			public void selectionChanged(TreeListDialogField field)
			{
				final List<?> selectedElements = folderTreeField.getSelectedElements();

				// Only an exact single selection copies the folder path; an empty or multiple
				// selection leaves the typed text untouched.
				if (1 == selectedElements.size())
				{
					folderField.setText(((BeehiveLocaleDependendFolder) selectedElements.get(0)).getPath());
				}
			}


			// The tree shows folders only: children that are null or not
			// BeehiveLocaleDependendFolder are dropped, and a null children array yields an empty
			// array, so the node has no children.
			public Object[] getChildren(TreeListDialogField field, Object parentElement)
			{
				final BeehiveLocaleDependendElement parent = (BeehiveLocaleDependendElement) parentElement;
				
				final List<BeehiveLocaleDependendFolder> localeDependendFolders = new ArrayList<BeehiveLocaleDependendFolder>();
				final BeehiveElement[] childrenElements = parent.getChildrenElements();
				
				if (childrenElements != null)
				{
					for (BeehiveElement beehiveElement : childrenElements)
					{
						if (beehiveElement != null && beehiveElement instanceof BeehiveLocaleDependendFolder)
						{
							localeDependendFolders.add((BeehiveLocaleDependendFolder) beehiveElement); 
						}
					}
				}
				return localeDependendFolders.toArray();
			}

		}, null, new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL));
		folderTreeField.setLabelText("Folders:");

		// The registry is the only root, so the tree starts at the locale-dependent top level.
		final List<Object> rootElements = new ArrayList<Object>(1);
		rootElements.add(cartridgeTemplate.getLocaleDependendElementRegistry());
		folderTreeField.setElements(rootElements);
		folderTreeField.setViewerSorter(new ViewerSorter());

		LayoutUtil.doDefaultLayout(folderComposite, new DialogField[] { folderField, folderTreeField }, true);
		LayoutUtil.setHorizontalGrabbing(folderField.getTextControl(folderComposite));
		LayoutUtil.setHorizontalGrabbing(folderTreeField.getTreeControl(folderComposite));

		Composite nameComposite = new Composite(container, SWT.NONE);
		nameComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// template name
		templateNameField = new StringDialogField();
		templateNameField.setLabelText("Template Name:");
		templateNameField.setDialogFieldListener(fieldListener);
		
		// Locale elements get a locale icon and their display name; any other element falls back
		// to the inherited label handling.
		final BeehiveLabelProvider beehiveLabelProvider = new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL)
		{
			@Override
			protected Object getShownElement(Object element) 
			{
				if (!(element instanceof Locale)) 
				{
					return super.getShownElement(element);
				}
				
				return new WorkbenchAdapter() 
				{

					public ImageDescriptor getImageDescriptor(Object object) 
					{
						return BeehivePlugin.getImageDescriptor("locale.gif"); //$NON-NLS-1$
					}

					public String getLabel(Object o) 
					{
						return ((Locale)element).getDisplayName();
					}
					
					public RGB getForeground(Object o)
					{
						// The "default" pseudo-locale is drawn in blue (0, 0, 210) so it stands
						// out from the configured locales.
						if ("default".equals(((Locale)element).getLanguage())) //$NON-NLS-1$
						{
							return new RGB(0, 0, 210);
						} 
						else 
						{
							return super.getBackground(o);
						}
					}
				};
			}
		};

		
		localeListField = new ListDialogField(new ListAdapter() 
		{
			@Override
			public void selectionChanged(ListDialogField field) 
			{
				// Revalidates on selection, although getLocaleName does not read this list.
				validateForm(true);
			}
		}, null, beehiveLabelProvider);

		ArrayList<Locale> localeList = new ArrayList<Locale>(Arrays.asList(LocalizedStringPreferences.getConfiguredLocales()));
		// The "default" pseudo-locale is put at index 0 so that selectFirstElement below selects
		// it.
		localeList.add(0, new Locale("default")); //$NON-NLS-1$

		localeListField.setElements(localeList);
		localeListField.setLabelText("Locale:");
		localeListField.setDialogFieldListener(fieldListener);
		localeListField.selectFirstElement();

		
		
		LayoutUtil.doDefaultLayout(nameComposite, new DialogField[] { templateNameField }, false);
		LayoutUtil.setHorizontalGrabbing(templateNameField.getTextControl(nameComposite));
		
		
		setControl(container);
		validateForm(false);
	}


	/**
	 * Returns the raw folder text, untrimmed; it becomes the middle segments of the full template
	 * path.
	 */
	public String getFolderName()
	{
		return (String) SWTUtil.syncExec(new SWTRunnable() 
		{
			public Object run() 
			{
				return folderField.getText();
			}
		});
	}

	/**
	 * Always "default", whatever the locale list shows; it forms the first segment of
	 * getFullTemplatePath.
	 */
	public String getLocaleName() 
	{
		// ignore the locale field so far
		return "default"; //$NON-NLS-1$
	}
	
	/**
	 * Keeps only the last segment of the typed name and appends ".isml" when it has no extension,
	 * e.g. "sub/page" gives "page.isml" while "page.txt" stays as it is and is later rejected by
	 * validateForm.
	 */
	public String getTemplateName() 
	{
		return String.valueOf(SWTUtil.syncExec(new SWTRunnable() 
		{
			public Object run()
			{
				IPath cartridgePath = new Path(templateNameField.getText());
				
				if (cartridgePath.getFileExtension() == null)
				{
					return new StringBuilder(String.valueOf(cartridgePath.lastSegment().toString()))
						.append(".")
						.append("isml").toString();
				}
				
				return cartridgePath.lastSegment().toString();
			}
		})); 
	}

	/**
	 * Checks run in order and the first failure sets the message: blank name, surrounding
	 * whitespace, existing file, invalid workspace path, wrong extension. Because the blank check
	 * comes first, getTemplateName is only reached with a non-blank name.
	 */
	protected void validateForm(boolean error) 
	{
		String message = null;
		String templateName = templateNameField.getText();

		if (templateName.trim().length() == 0)
		{
			message = "Please enter a template name."; 
		}
		else if (templateName.trim().length() != templateName.length())
		{
			message = "The template name must not begin or end with white spaces."; 
		}
		else
		{
			final IPath templatePath = getFullTemplatePath();
			
			// The existence test is relative to the registry's folder, so for folder "views" and
			// name "page" it looks for default/views/page.isml beneath it.
			final IFolder folder = (IFolder) cartridgeTemplate.getLocaleDependendElementRegistry().getResource();

			
			if (folder != null && folder.exists(templatePath))
			{
				message = "The template '" + templatePath + "' already exists."; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else 
			{
				// The path is validated as an absolute workspace file path, which catches illegal
				// characters or segments that the earlier checks allow.
				IStatus validationStatus = BeehivePlugin.getWorkspace().validatePath(templatePath.makeAbsolute().toString(),
						IResource.FILE);

				if (!validationStatus.isOK())
				{
					message = validationStatus.getMessage();
				}
				else
				{
					final String templateExtension = templatePath.getFileExtension();

					// A name without an extension never reaches this check, because
					// getTemplateName has already added ".isml"; only an explicit non-isml
					// extension such as ".txt" fails, and the comparison ignores case.
					if (templateExtension != null && !"isml".equalsIgnoreCase(templateExtension))
					{
						message = "Templates must have '.isml' as file extension.";
					}

				}
			}
		}

		// Completion does not depend on the error flag; the flag only decides whether the message
		// is displayed, otherwise any earlier error is cleared.
		setPageComplete(message == null);

		if (message != null && error) 
		{
			setErrorMessage(message);
		}
		else
		{
			setErrorMessage(null);
		}
	}

	/**
	 * For folder text "views/shop" and name "page" this gives default/views/shop/page.isml.
	 */
	protected IPath getFullTemplatePath() 
	{
		final IPath localeFolderPath = new Path(getLocaleName());
		return localeFolderPath.append(getFolderName()).append(getTemplateName());
	}

	public IPath getTemplatePath()
	{
		// Dropping the first segment removes "default", so the example above becomes
		// views/shop/page.isml.
		return getFullTemplatePath().removeFirstSegments(1);
	}
}
