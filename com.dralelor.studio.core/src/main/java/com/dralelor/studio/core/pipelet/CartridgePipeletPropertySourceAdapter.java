/*
 * Exposes a pipelet (a CartridgePipelet) to the property sheet: its name, its error-connector and
 * transaction flags, its registry status, and four rows listing its configuration, dictionary-in,
 * dictionary-out and session properties. Reads come from the element's status flags, parent
 * registry and property collections. Writes go through the element's setters and commit the
 * describable element when something changed. Editing the description can also rewrite the pipelet
 * class's Javadoc after asking the user. Each collection row's cell editor carries a button that
 * runs NewPipeletPropertyAction to create a property of the matching kind.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDescribablePropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.action.NewPipeletPropertyAction;
import com.dralelor.studio.ui.celleditor.TextDialogCellEditor;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.util.BeehiveCompilationUnit;
import com.dralelor.studio.util.JavaTools;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PropertySourceAdaptableCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property source adapter for 
 * pipelets
 */
public class CartridgePipeletPropertySourceAdapter extends BeehiveDescribablePropertySourceAdapter
{
	/**
	 * The session collection row is filtered as expert and described as deprecated in
	 * getPropertyDescriptorList.
	 */
	public static final String PROP_ID_SESSIONPROPERTIES = "sessionProperties";

	public static final String PROP_ID_DICTIONARY_IN_PROPERTIES = "dictionaryInProperties";

	public static final String PROP_ID_DICTIONARY_OUT_PROPERTIES = "dictionaryOutProperties";

	public static final String PROP_ID_CONFIGPROPERTIES = "configProperties";

	private static final String PROP_ID_REGISTRATION_STATUS = "registrationStatus";

	private static final String PROP_ID_TRANSACTION_CONTROL = "requiresTransaction";

	private static final String PROP_ID_ERROR_CONNECTOR = "hasErrorConnector";

	/**
	 * No descriptor is built for this id, yet doGetPropertyValue answers it with an empty string.
	 */
	private static final String PROP_ID_CLASS = "className";

	public static final String PROP_ID_PIPELET_NAME = "name";


	public CartridgePipeletPropertySourceAdapter(BeehiveElement element)
	{
		super(element);
	}

	/**
	 * Provides the PropertyDescriptor for the CartridgePipelet object
	 */
	protected List<PropertyDescriptor> getPropertyDescriptorList()
	{
		// Starts from a copy of the superclass rows and appends this adapter's rows after them.
		List list = new ArrayList(super.getPropertyDescriptorList());

		list.add(new BeehivePropertyDescriptor(PROP_ID_PIPELET_NAME, "Name",
				"Pipelet Properties", null, null, false));

		list.add(new BooleanPropertyDescriptor(PROP_ID_ERROR_CONNECTOR, "Error Connector",
			"Pipelet Properties", null, null, false));

		list.add(new BooleanPropertyDescriptor(PROP_ID_TRANSACTION_CONTROL, "Transaction Required",
			"Pipelet Properties", null, null, false));

		// This expert row takes its value from the parent registry in doGetPropertyValue, and
		// doSetPropertyValue has no branch of its own for it.
		list.add(new BeehivePropertyDescriptor(PROP_ID_REGISTRATION_STATUS, "Registered in Registry",
			"Status", null, EXPERT_FILTER, true));

		// Each collection row passes its tooltip text, icon path, button label and the
		// NewPipeletPropertyAction type that its button will create.
		list.add(new PipeletPropertyPropertyDescriptor(PROP_ID_CONFIGPROPERTIES,
				"Configuration Properties", "Pipelet Properties", null, null,
				false,
				"Configuration properties that can be edited using the Visual Pipeline Editor.",
				"element/pipelet_config.gif",
				"New Configuration Property", NewPipeletPropertyAction.NEW_CONFIG_PROPERTY));

		list.add(new PipeletPropertyPropertyDescriptor(PROP_ID_DICTIONARY_IN_PROPERTIES,
				"Dictionary In Properties", "Pipelet Properties", null, null,
				false,
				"Dictionary properties describe how the pipelet uses the pipelet dictionary.",
				"element/pipelet_property.gif",
				"New Dictionary In Property", NewPipeletPropertyAction.NEW_DICTIONARY_IN_PROPERTY));

		list.add(new PipeletPropertyPropertyDescriptor(PROP_ID_DICTIONARY_OUT_PROPERTIES,
				"Dictionary Out Properties", "Pipelet Properties", null, null,
				false,
				"Dictionary properties describe how the pipelet uses the pipelet dictionary.",
				"element/pipelet_property.gif",
				"New Dictionary Out Property", NewPipeletPropertyAction.NEW_DICTIONARY_OUT_PROPERTY));

		list.add(new PipeletPropertyPropertyDescriptor(PROP_ID_SESSIONPROPERTIES,
				"Session Properties", "Pipelet Properties", null, EXPERT_FILTER,
				false,
				"Deprecated.",
				"element/pipelet_property.gif",
				"New Session Property", NewPipeletPropertyAction.NEW_SESSION_PROPERTY));

		return list;
	}

	public Object doGetPropertyValue(Object propertyId) throws CoreException
	{
		// The adapted element must be a CartridgePipelet, or this cast fails.
		CartridgePipelet element = (CartridgePipelet)getElement();
		
		if (propertyId.equals(PROP_ID_PIPELET_NAME))
		{
			return element.getIdentifyingName();
		}
		if (propertyId.equals(PROP_ID_CLASS))
		{
			return "";
		}
		if (propertyId.equals(PROP_ID_ERROR_CONNECTOR))
		{
			return new Boolean(element.hasPipeletStatus(CartridgePipelet.FLAG_ERROR_CONNECTOR));
		}
		if (propertyId.equals(PROP_ID_TRANSACTION_CONTROL))
		{
			return new Boolean(element.hasPipeletStatus(CartridgePipelet.FLAG_TRANSACTION_REQUIRED));
		}
		if (propertyId.equals(PROP_ID_REGISTRATION_STATUS))
		{
			// The parent must be a CartridgePipeletRegistry. Status 0 shows empty text, 1 shows
			// "registered" and 2 shows "not registered"; any other value leaves the switch and
			// falls through the checks below to the superclass.
			switch (((CartridgePipeletRegistry)element.getParent()).getPipeletRegistrationStatus(element))
			{
				case 0:
					{
						return "";
					}

				case 1:
					{
						return "registered";
					}

				case 2:
					{
						return "not registered";
					}
			}
		}
		if (PROP_ID_CONFIGPROPERTIES.equals(propertyId))
		{
			// Each read wraps the element's current collection in a new
			// PropertySourceAdaptableCollection.
			return new PropertySourceAdaptableCollection(element
					.getConfigProperties());
		}
		if (PROP_ID_DICTIONARY_IN_PROPERTIES.equals(propertyId))
		{
			return new PropertySourceAdaptableCollection(element
					.getDictionaryInProperties());
		}
		if (PROP_ID_DICTIONARY_OUT_PROPERTIES.equals(propertyId))
		{
			return new PropertySourceAdaptableCollection(element
					.getDictionaryOutProperties());
		}
		if (PROP_ID_SESSIONPROPERTIES.equals(propertyId))
		{
			return new PropertySourceAdaptableCollection(element
					.getSessionProperties());
		}

		return super.doGetPropertyValue(propertyId);
	}

    public Object getMainProperty()
    {
        // "DisplayName" matches none of the ids this adapter handles, so reads of it reach the
        // superclass.
        return "DisplayName";
    }

	public void doSetPropertyValue(Object propertyId, Object value) throws Exception
	{
		CartridgePipelet element = (CartridgePipelet)getElement();

		// The branches form an else-if chain, and only the description branch and the final else
		// reach super.doSetPropertyValue; the flag and name branches handle their id alone.
		if (propertyId.equals(PROP_ID_ERROR_CONNECTOR))
		{
			// value must be a non-null Boolean, and in both flag branches the commit follows only
			// when the setter returns true.
			if (element.setErrorConnector(((Boolean)value).booleanValue()))
				getDescribableElement().commit();
		}
		else if (propertyId.equals(PROP_ID_TRANSACTION_CONTROL))
		{
			if (element.setTransactionRequired(((Boolean)value).booleanValue()))
				getDescribableElement().commit();
		}
		else if (propertyId.equals(PROP_ID_PIPELET_NAME))
		{
			String newName = (String)value;
			// An empty or null name is ignored without any error.
			if (newName == null || newName.length() == 0)
				return;
			// A rename is also dropped when it equals the current pipelet name or when the parent
			// registry already returns a pipelet for it, so this path never gives two pipelets the
			// same name.
			if ((element.getDPipelet().getPipeletName() != null && element
					.getDPipelet().getPipeletName().equals(newName))
					|| ((CartridgePipeletRegistry)element.getParent())
							.getPipelet(newName) != null)
				return;
			// Both the DPipelet name and the identifying name are updated before a single commit,
			// which keeps the name row, read from getIdentifyingName, in step with the stored
			// name.
			element.getDPipelet().setPipeletName(newName);
			element.setIdentifyingName(newName);
			getDescribableElement().commit();
		}
		else if (propertyId.equals("Description"))
		{
			// Javadoc sync is tried only when the description differs and a workbench shell exists
			// to parent the dialog; either way the superclass stores the new value afterwards.
			if (!element.getLocalizedString("Description").equals(value)
					&& (BeehivePlugin.getActiveWorkbenchShell() != null))
			{
				BeehiveCompilationUnit unit = null;
				try
				{
					unit = element.getCompilationUnit();

					// When the primary type has no documentation, doc is null and the Javadoc is
					// left alone.
					String doc = JavaTools.getDocumentation(unit.ensurePrimaryType());

					if (doc != null)
					{
						String curDesc = element.getLocalizedString("Description").getText();
						// compareComments reports whether the Javadoc and the current description
						// agree. With an open editor and agreeing text, the Javadoc is updated
						// without asking.
						boolean comparable = JavaTools.compareComments(doc, curDesc);

						boolean updatejdoc = true;

						IEditorPart editor = EditorUtility.findOpenedEditorForBeehiveElement(element);
						
						if ((editor == null) || (!comparable))
						{
							MessageDialog dialog = new MessageDialog(
								BeehivePlugin.getActiveWorkbenchShell(),
								"Pipelet Description as JavaDoc", null,
								"The java documentation of the pipelet does not match the new pipelet description. Should it be synchronized?",
								MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 2);
							
							// MessageDialog.open returns the index of the pressed button, and OK
							// is 0, the index of the Yes label, so only Yes gives true.
							updatejdoc = dialog.open() == MessageDialog.OK;
						}
						if (updatejdoc)
						{
							if (editor == null)
							{
								// The first unit is disposed before the reload, so the finally
								// block only has the reloaded one left to dispose. If openInEditor
								// returns null, nothing is written.
								editor = EditorUtility.openInEditor(element);
								unit.dispose();
								unit = element.getCompilationUnit(); //reload after opening the editor
							}
							if (editor != null)
							{
								// The whole new description replaces the Javadoc of the primary
								// type.
								JavaTools.setDocumentation(unit.ensurePrimaryType(), String.valueOf(value), 0, 0);
							}
						}
					}
				}
				catch(Throwable t) //errors are ignored, the property is still set below
				{
				}
				finally 
				{
					// The unit is disposed on every exit from the try, including after a swallowed
					// error.
					if (unit != null)
						unit.dispose();
				}
			}
			super.doSetPropertyValue(propertyId, value);
		}
		else
			super.doSetPropertyValue(propertyId, value);
	}

	public List getEqualityTestPropertyIds()
	{
		List list = new ArrayList(super.getEqualityTestPropertyIds());

		// Pipelets are also compared by the name row, in addition to the superclass ids.
		list.add(CartridgePipeletPropertySourceAdapter.PROP_ID_PIPELET_NAME);

		return list;
	}

	public List getSecondarySimilarPropertyDescriptors()
	{
		List list = new ArrayList(super.getSecondarySimilarPropertyDescriptors());

		// Only the error connector row is added to the superclass's secondary descriptors.
		list.add(getPropertyDescriptorByID(CartridgePipeletPropertySourceAdapter.PROP_ID_ERROR_CONNECTOR));

		return list;
	}

	public Set getSimilarChildrenElements()
	{
		// The properties of every kind are collected into a HashSet, so entries that are equal to
		// each other collapse into one.
		return new HashSet(Arrays.asList(((CartridgePipelet)getElement()).getPipeletProperties()));
	}

	// BEGIN INNER TYPE /////////////////////////////////////////////
	class PipeletPropertyPropertyDescriptor extends BeehivePropertyDescriptor
	{
		/**
		 * The descriptor is not static, so its button can reach the enclosing adapter's element;
		 * it can only be created from an adapter instance, as getPropertyDescriptorList does.
		 */
		public PipeletPropertyPropertyDescriptor(Object ID, String displayName,
				String category, String helpContextId, String[] filterFlags,
				boolean isCompatibleOnly, String description,
				String imageName, String buttonName, int type)
		{

			super(ID, displayName, category, helpContextId, filterFlags,
					isCompatibleOnly, description);

			this.imageName = imageName;
			this.buttonName = buttonName;
			// The type selects which kind of property is created: NEW_CONFIG_PROPERTY,
			// NEW_DICTIONARY_IN_PROPERTY, NEW_DICTIONARY_OUT_PROPERTY or NEW_SESSION_PROPERTY, as
			// passed in getPropertyDescriptorList.
			this.type = type;
		}

		/**
		 * The icon path is resolved through BeehivePlugin.getImageDescriptor each time
		 * getImageDescriptor is called.
		 */
		private final String imageName;

		final String buttonName;

		final int type;

		protected ImageDescriptor getImageDescriptor()
		{
			return BeehivePlugin.getImageDescriptor(imageName);
		}

		protected CellEditor doCreatePropertyEditor(Composite parent)
		{
			// The cell editor offers a single button that starts creating a new property of this
			// row's type.
			return new TextDialogCellEditor(parent, getEditorStyle())
			{
				// no text is displayed for the value
				protected String getValueLabel(Object value)
				{
					return "";
				}

				protected Object openDialogBox()
				{
					// Runs the creation action for the enclosing adapter's pipelet with this row's
					// type, and hands "Creating..." back to the cell editor as its new value.
					NewPipeletPropertyAction.run((CartridgePipelet)CartridgePipeletPropertySourceAdapter.this.getElement(),type);
					return "Creating...";
				}

				protected Button createButton(Composite parent)
				{
					// The button is created with the SWT.DOWN style and labelled with the row's
					// button name.
					Button b = new Button(parent, SWT.DOWN);
					b.setText(buttonName);
					return b;
				}
			};
		}
	}
	// END INNER TYPE
	// ///////////////////////////////////////////////

}
