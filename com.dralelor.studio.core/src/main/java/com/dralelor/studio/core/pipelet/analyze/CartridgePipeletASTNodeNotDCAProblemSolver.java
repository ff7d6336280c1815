/*
 * Resolves an undeclared configuration access, either by declaring a "config" property in the
 * pipelet or by adding one built from an existing configuration property chosen from a search.
 * canRun must succeed first: init splits the resolution context but keeps only the property class
 * and key, and looks for an existing property with that key. Option 0 regroups that property or
 * creates a new one with a user-entered description; option 1 filters search results by the
 * configuration status bit and lets the user pick. Every exception in solveProblem is handed to
 * ExceptionHandler.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.dialog.LocalizedStringInputDialog;
import com.dralelor.studio.view.dialog.PipeletPropertyBrowseDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class CartridgePipeletASTNodeNotDCAProblemSolver extends
		CartridgePipeletASTNodeProblemResolver {

	private String propertyClass = null;
	private String value = null;
	/**
	 * Set by init to the first property returned by getDictionaryProperties whose key equals the
	 * accessed key, or left null.
	 */
	private CartridgePipeletProperty alreadyThereProperty = null;

	
	@Override
	public void solveProblem() throws InvocationTargetException {

		// The same group is used both for a new property and for regrouping the found one.
		String group = "config";
		CartridgePipelet pipelet = this.getPipelet();

		try {
			switch (this.getOption()) {
			case 0:

				// The property found by init is moved into the config group instead of being
				// duplicated.
				if (this.alreadyThereProperty != null) {
					alreadyThereProperty.getDProperty().setGroup(group);
				} else {

					DPipeletProperty newProperty = new DPipeletProperty();
					newProperty.setPropertyClass(this.propertyClass);
					newProperty.setKey(this.value);
					newProperty.setGroup(group);
					// E.g. key "MaxItems" gives id "config_MaxItems".
					newProperty.setId(group + "_" + this.value);

					CartridgePipeletProperty pipeletProperty = pipelet
							.createPropertyForDigitalObject(newProperty);

					LocalizedString dButton = new LocalizedString();
					LocalizedStringInputDialog dialog = new LocalizedStringInputDialog(
							BeehivePlugin.getActiveWorkbenchShell(), dButton,
							true);
					dialog.setTitle("Enter Description of the new Configuration Property");
					// The property already exists at this point, so cancelling keeps it without a
					// description. The save below runs either way.
					if (dialog.open() == Window.OK) {
						pipeletProperty.setLocalizedString(dialog
								.getLocalizedString(),
								"Description");
					}

				}

				pipelet.save();
				
				break;
			case 1:

				BeehiveElementSearchCriteria searchC = BeehiveElementSearchEngine
						.createSearchCriteria();
				searchC.setConsiderContextAsParent(false);
				searchC.setSearchedForClass(CartridgePipeletProperty.class);
				searchC.setSearchPattern(this.value);

				Set searchResults = BeehiveElementSearchEngine.getInstance()
						.search(
								BeehiveElementSearchEngine
										.createCartridgeAndRequiredSearchContext(pipelet
												.getCartridge()), searchC);

				// property status flag of configuration properties
				int dType = 1;
				
				// E.g. a status of 3 has bit 1 set and is kept, while a status of 2 is removed.
				// Removal through the iterator requires a modifiable result set.
				Iterator properties = searchResults.iterator();
				while (properties.hasNext()) {
					CartridgePipeletProperty cpp = (CartridgePipeletProperty) properties
							.next();
					if ((cpp.getPropertyStatus() & dType) == 0) {
						properties.remove();
					}
				}

				// An empty set after filtering shows an information message and leaves the pipelet
				// unchanged.
				if (!searchResults.isEmpty()) {
						
						
					PipeletPropertyBrowseDialog dialog = new PipeletPropertyBrowseDialog(
							BeehivePlugin.getActiveWorkbenchShell(), pipelet
									.getCartridge(), searchResults);
					dialog.open();
						
					if (dialog.getReturnCode() == Window.OK) {
						CartridgePipeletProperty bc = (CartridgePipeletProperty) dialog
								.getFirstResult();
						
						// Only the first selected result is added, and the pipelet is saved only
						// then.
						if (bc != null) {
						  pipelet.createPropertyForDigitalObject((DPipeletProperty)bc.getDescribable());
						  pipelet.save();
					    }
					}
					
				} else {
					new MessageDialog(BeehivePlugin.getActiveWorkbenchShell(),
							"No Property Found", null, new StringBuilder()
									.append(
											"Configuration Property ").append(
											this.value).append(
											" cannot be found.").toString(),
							MessageDialog.INFORMATION, new String[] { "Ok" }, 0)
							.open();
				}

				break;
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e, "Error",
					"An unexpected error occured.");
		}

	}

	public boolean canRun() {
		if (super.canRun() && this.init()) {
			return true;
		}
		return false;
	}

	protected boolean init() {
		String ctx = this.getProblemResolutionContextString();
		int dpos = ctx.indexOf(":");
		if (dpos > 0 && ctx.length() > dpos + 1) {
			// The access type before the first colon is skipped; e.g.
			// "0:java.lang.String:MaxItems" yields class "java.lang.String" and key "MaxItems". An
			// empty first or second part, or an empty key, returns false.
			String tmp = ctx.substring(dpos + 1);
			dpos = tmp.indexOf(":");
			if (dpos > 0 && tmp.length() > dpos + 1) {
				this.propertyClass = tmp.substring(0, dpos);
				this.value = tmp.substring(dpos + 1);

				BeehiveElement[] be = this.getPipelet()
						.getDictionaryProperties();
				for (int i = 0; i < be.length; i++) {
					CartridgePipeletProperty cpp = (CartridgePipeletProperty) be[i];
					if (this.value.equals(cpp.getDProperty().getKey())) {
						this.alreadyThereProperty = cpp;
						break;
					}
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * Message order matches the option cases in solveProblem; the text uses fields set by init.
	 */
	public String[] getOptionMessages() {
		String optionMessage1 = "Declare configuration value " + this.value
				+ " of type " + this.propertyClass + " in pipelet "
				+ this.getPipelet().getIdentifyingName();
		String optionMessage2 = "Choose existing configuration property.";

		return new String[] { optionMessage1, optionMessage2 };
	}

	protected CartridgePipeletProperty getAlreadyDeclaredProperty() {
		return this.alreadyThereProperty;
	}

	protected String getPropertyClassName() {
		return this.propertyClass;
	}

}
