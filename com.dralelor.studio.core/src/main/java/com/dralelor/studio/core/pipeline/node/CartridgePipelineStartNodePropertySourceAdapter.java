/*
 * Supplies the property-sheet view of a pipeline start node on top of the generic node adapter.
 * getPropertyDescriptorList appends call mode, an optional prefix pipeline entry, name, parameters
 * and a secure-connection flag to the inherited descriptors. doGetPropertyValue reads those values
 * from the start node, and doSetPropertyValue writes them back, committing the describable element
 * when a setter returns true. The parameters entry is not edited in place: its cell editor's
 * button opens the new-parameter action for the current start node. Ids not handled here fall
 * through to the superclass.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipeline.action.NewStartNodeParameterAction;
import com.dralelor.studio.ui.celleditor.TextDialogCellEditor;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PropertySourceAdaptableCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CartridgePipelineStartNodePropertySourceAdapter extends
		CartridgePipelineNodePropertySourceAdapter {

	public static final String PROP_ID_SESSION_MODE = "sessionMode";
	public static final String PROP_ID_CALL_MODE = "callMode";
	public static final String PROP_ID_START_NODE_NAME = "name";
	public static final String PROP_ID_START_NODE_SECURE = "secure";
	public static final String PROP_ID_PARAMETERS = "parameters";
	public static final String PROP_ID_PREFIX_PIPELINE = "prefixPipeline";

	/**
	 * Maps the stored call-mode keys to the labels shown in the Call Mode drop-down;
	 * doGetPropertyValue returns these same keys, and doSetPropertyValue compares against
	 * "public".
	 */
	private static Map CALL_MODES = new HashMap();
	private static Map SESSION_MODES = new HashMap();

	static {
		CALL_MODES.put("public", "Public");
		CALL_MODES.put("private", "Private");
	}

	public CartridgePipelineStartNodePropertySourceAdapter(
			BeehiveElement describableElement) {
		super(describableElement);
	}

	@Override
	protected List getPropertyDescriptorList() {
		// Copies the inherited descriptors first so the start-node entries follow them in the
		// sheet.
		List list = new ArrayList(super.getPropertyDescriptorList());
		list
				.add(new MapPropertyDescriptor(
						PROP_ID_CALL_MODE,
						"Call Mode",
						"Call Properties",
						null,
						null,
						false,
						CALL_MODES,
						"<b>public</b> for external like HTTP etc., <b>private</b> for call or jump node entires only"));

		// Prefix pipeline option is only shown when a main search context exists.
		if(BeehiveElementSearchEngine.getInstance().getMainSearchContext() != null) {
			list.add(new BeehivePropertyDescriptor(PROP_ID_PREFIX_PIPELINE,
					"Prefix Pipeline",
					"Call Properties",
					null, null,
					false,
					"External name of the start node"));
		}
		
		list.add(new BeehivePropertyDescriptor(PROP_ID_START_NODE_NAME,
				"Name", "Properties", null, null, false,
				"External name of the start node"));

		list.add(new BeehivePropertyDescriptor(PROP_ID_PARAMETERS,
				"Parameters",
				"Call Properties",
				null,
				null,
				false,
				"Pipeline dictionary parameters this start node expects to be passed in.\n"
						+ "To add a new parameter click the button <b>Add New Parameter</b>.\n"
						+ "Select the parameter to edit or delete it.") {
			@Override
			protected ImageDescriptor getImageDescriptor() {
				return BeehivePlugin
						.getImageDescriptor("element/dictionary_variable.gif");
			}

			@Override
			protected CellEditor doCreatePropertyEditor(final Composite parent) {
				// The dialog button runs the new-parameter action against the current start node
				// and returns an empty string, and getValueLabel shows nothing, so the cell never
				// displays or edits the parameter collection itself.
				return new TextDialogCellEditor(parent, getEditorStyle()) {
					@Override
					protected Object openDialogBox() {
						NewStartNodeParameterAction.run(getStartNode(), parent
								.getShell());
						return "";
					}

					@Override
					protected String getValueLabel(Object value) {
						return "";
					}

					@Override
					protected Button createButton(Composite parent) {
						// Labelled Add New Parameter; the parent here is the cell editor's
						// composite, which shadows the outer parent used for the dialog shell.
						Button result = new Button(parent, SWT.DOWN);
						result.setText("Add New Parameter");
						return result;
					}
				};
			}
		});

		list.add(new BooleanPropertyDescriptor(PROP_ID_START_NODE_SECURE,
				"Secure Connection Required", "Call Properties", null, null,
				false));

		return list;
	}

	protected DStartNode getDStartNode() {
		return (DStartNode) getDNode();
	}

	public Object doGetPropertyValue(Object id) throws CoreException {
		if (id.equals(PROP_ID_START_NODE_NAME)) {
			return getStartNode().getStartNodeName();
		} else if (id.equals(PROP_ID_START_NODE_SECURE)) {
			// Boxed to a Boolean for the boolean descriptor; call mode below is reported as one of
			// the CALL_MODES keys.
			return getStartNode().isSecureConnectionRequired() ? Boolean.TRUE
					: Boolean.FALSE;
		} else if (id.equals(PROP_ID_CALL_MODE)) {
			return getStartNode().isPublic() ? "public" : "private";
		} else if (PROP_ID_PARAMETERS.equals(id)) {
			// Builds a fresh wrapper on each call from the node's current start parameters.
			return new PropertySourceAdaptableCollection(getStartNode()
					.getStartParameters());
		} else {
			return super.doGetPropertyValue(id);
		}
	}

	protected CartridgePipelineStartNode getStartNode() {
		return (CartridgePipelineStartNode) getPipelineNode();
	}

	public void doSetPropertyValue(Object id, Object value) throws Exception {
		if (id.equals(PROP_ID_CALL_MODE)) {
			// Any value other than the string "public", including null, sets the node private;
			// commit runs only when the setter returns true.
			if (getStartNode().setPublic("public".equals(value))) {
				getDescribableElement().commit();
			}
		} else if (id.equals(PROP_ID_START_NODE_NAME)) {
			if (getStartNode().setStartNodeName((String) value)) {
				getDescribableElement().commit();
			}
		}
		if (id.equals(PROP_ID_START_NODE_SECURE)) {
			// Anything but Boolean.TRUE, including null or the string "true", clears the
			// requirement.
			boolean secureRequired = Boolean.TRUE.equals(value);
			if (getStartNode().setSecureConnectionRequired(secureRequired)) {
				getDescribableElement().commit();
			}
		} else {
			super.doSetPropertyValue(id, value);
		}
	}

	@Override
	public Object getMainProperty() {
		// Name is reported as the main property, matching its inclusion in
		// getEqualityTestPropertyIds.
		return PROP_ID_START_NODE_NAME;
	}

	public List getEqualityTestPropertyIds() {
		// Adds the start-node name to a copy of the inherited ids, leaving the superclass list
		// unchanged.
		List ids = new ArrayList(super.getEqualityTestPropertyIds());
		ids.add(PROP_ID_START_NODE_NAME);
		return ids;
	}

	public List getSecondarySimilarPropertyDescriptors() {
		// Returns the call-mode and session-mode descriptors as found by
		// getPropertyDescriptorsByIDs.
		return Arrays.asList(getPropertyDescriptorsByIDs(new Object[] {
				PROP_ID_CALL_MODE, PROP_ID_SESSION_MODE }));
	}
}
