/*
 * Adds a property to a pipelet. The instance form walks from the selected element up its parent
 * chain to the enclosing pipelet, then passes it and the stored kind to the static run. The static
 * run picks a key prefix from the kind, creates a working copy of the pipelet with a new property
 * inside it, and shows that property in a PropertySheetPageDialog. The dialog's finish checker
 * validates key, name, uniqueness and type. The working copy is saved only when the dialog closes
 * with OK, and a CoreException along the way is reported through ExceptionHandler.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.action.SelectionDispatchAction;
import com.dralelor.studio.view.dialog.PropertySheetPageDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Creates a new pipelet property for the pipelet of the current selection.
 */
public class NewPipeletPropertyAction extends SelectionDispatchAction
{

	/**
	 * Kind selectors passed as newType or to the static run; any value other than 1, 2 or 3 is
	 * treated there like NEW_SESSION_PROPERTY.
	 */
	public final static int NEW_CONFIG_PROPERTY = 1;
	public final static int NEW_DICTIONARY_IN_PROPERTY = 2;
	public final static int NEW_DICTIONARY_OUT_PROPERTY = 3;
	public final static int NEW_SESSION_PROPERTY = 4;

	private int type;

	public NewPipeletPropertyAction(IWorkbenchSite site, String name, int newType)
	{
		super(site);
		this.type = newType;
		setText(name);
		setToolTipText("Creates a new pipelet property."); //$NON-NLS-1$

		// Only the configuration kind gets its own icon; the other kinds share one image.
		setImageDescriptor(BeehivePlugin.getImageDescriptor(NEW_CONFIG_PROPERTY == type ? "new_pipelet_config.gif" : "new_pipelet_property.gif")); //$NON-NLS-1$

		setEnabled(true);
	}

	protected void run(IStructuredSelection selection)
	{
		BeehiveElement selectedElement = SelectionUtils.getBeehiveElementFromSelection(selection);
		// Climbing parents lets the action work when a descendant of a pipelet is selected; if no
		// ancestor is a pipelet, the loop ends at null and nothing happens.
		while (selectedElement != null && !(selectedElement instanceof CartridgePipelet))
		{
			selectedElement = selectedElement.getParent();
		}
		if (selectedElement instanceof CartridgePipelet)
		{
			run((CartridgePipelet) selectedElement, this.type);
		}
	}

	/**
	 * Callable without an action instance; for example, type NEW_DICTIONARY_OUT_PROPERTY gives
	 * prefix "dictionary-out" and checks names against the dictionary list.
	 */
	public static void run(CartridgePipelet pipelet, int type)
	{
		final String prefix;
		switch (type)
		{
		case NEW_CONFIG_PROPERTY:
		{
			prefix = "config";
			break;
		}
		case NEW_DICTIONARY_IN_PROPERTY:
		{
			prefix = "dictionary-in";
			break;
		}
		case NEW_DICTIONARY_OUT_PROPERTY:
		{
			prefix = "dictionary-out";
			break;
		}
		// Type 4 and any unknown value land here, so an out-of-range type creates a session-in
		// property.
		default:
		{
			prefix = "session-in";
			break;

		}
		}

		try
		{
			// The property is created in a working copy, and that copy is saved only on OK further
			// down, so a cancelled dialog performs no save.
			final CartridgePipelet pipeletWC = (CartridgePipelet) pipelet.createWorkingCopy();
			CartridgePipeletProperty propertyNewWC = pipeletWC.createProperty(prefix, false);

			PropertySheetPageDialog dlg = new PropertySheetPageDialog(BeehivePlugin.getActiveWorkbenchShell(),
					propertyNewWC);
			dlg.setTitle("New Pipelet Property");
			dlg.setDescription("Enter properties of the pipelet property to be created.");
			dlg.setDialogAboutToFinishChecker(new PropertySheetPageDialog.IDialogAboutToFinish()
			{
				// Returns the message of the first failing check, or null once all pass; the order
				// below decides which message appears when several rules fail.
				public String validate(IAdaptable adaptable)
				{
					final CartridgePipeletProperty newWC = (CartridgePipeletProperty) adaptable;

					// A blank key such as "   " trims to length 0 and is caught here, before the
					// leading and trailing space rule.
					if (newWC.getKey().trim().length() == 0) return "Please enter a key.";

					// Example: " id" has length 3 but trimmed length 2, so it fails, and the
					// message shows the trimmed key "id".
					if (newWC.getKey().length() != newWC.getKey().trim().length())
						return new StringBuilder("Property ").append(newWC.getKey().trim()).append(" should not start or end with spaces.").toString();

					// Colons are rejected only for properties with status FLAG_TYPE_DICTIONARY.
					if (newWC.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY)
							&& newWC.getKey().indexOf(":") > -1)
						return new StringBuilder("Property ").append(newWC.getKey().trim()).append(" should not contain colons.").toString();

					// Minus characters are refused for every kind, unlike colons; "a-b" fails
					// here.
					if (newWC.getKey().indexOf('-') > -1)
						return new StringBuilder("Property ").append(newWC.getKey().trim()).append(" must not contain minus characters.").toString();

					// Both the empty string and the literal "[NEW]" are refused as names.
					if (newWC.getIdentifyingName().equals(""))
						return "The property should have a name.";
					else if (newWC.getIdentifyingName().equals("[NEW]"))
						return "Please rename this property.";
					else
					{
						// look if there are other properties with same name
						BeehiveElement[] props = null;
						// Unlike the prefix switch, both dictionary kinds share one list here, so
						// an in and an out property with the same name conflict; the default label
						// comes first, but Java still matches the later case labels.
						switch (type)
						{
						case NEW_CONFIG_PROPERTY:
							props = pipeletWC.getConfigProperties();
							break;
						default:
							props = pipeletWC.getSessionProperties();
							break;
						case NEW_DICTIONARY_IN_PROPERTY:
						case NEW_DICTIONARY_OUT_PROPERTY:
							props = pipeletWC.getDictionaryProperties();
							break;
						}

						for (int i = 0; i < props.length; i++)
						{
							CartridgePipeletProperty tmp = (CartridgePipeletProperty) props[i];
							// The identity check skips the new property itself if it appears in
							// the list, so only other properties count as duplicates.
							if (tmp != newWC && tmp.getIdentifyingName().equals(newWC.getIdentifyingName())) { return "This pipelet already contains a property with name "
									+ newWC.getIdentifyingName(); }
						}
					}
					// Check whether the property has a valid class.
					if ((null != newWC.getDProperty().getPropertyClass())
							&& (false == newWC.getDProperty().getPropertyClass().equals("")))
					{
						try
						{
							// The class name is looked up in the property's Java project; a
							// primitive such as "int" finds no type and is reported.
							IType foundType = newWC.getJavaProject().findType(newWC.getDProperty().getPropertyClass());
							if (null == foundType) { return new StringBuilder("The type name '").append(newWC.getDProperty().getPropertyClass()).append(
									"' is not a fully qualified type name! Note that primitive types are considered as invalid.").toString(); }
						}
						catch (JavaModelException e)
						{
							BeehivePlugin.log(e);
						}
					}
					else
					{
						// A missing or empty class name fails validation, so each new property
						// must be given a type.
						return "The property value should be have a type!";
					}
					return null;
				}
			});

			// Only the OK return code leads to save; any other result leaves the working copy
			// unsaved.
			if (dlg.open() == Window.OK)
			{
				pipeletWC.save();
			}
		}
		catch (CoreException e)
		{
			// Any CoreException from the try block is shown here with a title and message instead
			// of propagating.
			ExceptionHandler.handle(e, "Could not Create New Property", "Unable to create new property.");
		}
	}

}
