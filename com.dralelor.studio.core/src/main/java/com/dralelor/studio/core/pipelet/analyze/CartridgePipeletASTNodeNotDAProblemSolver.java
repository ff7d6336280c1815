/*
 * Resolves a dictionary access that is undeclared or declared in the wrong group, either by
 * declaring a matching pipelet property or by adding one built from an existing property found by
 * search. canRun must succeed first: init splits the context into access type, property class and
 * key, and looks for a dictionary property already declared with that key. solveProblem then acts
 * on the chosen option. Option 0 regroups the found property or creates a new one with a
 * user-entered description. Option 1 searches, filters by the in or out flag and lets the user
 * pick. The pipelet is saved whenever it changes.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.dialog.LocalizedStringInputDialog;
import com.dralelor.studio.view.dialog.PipeletPropertyBrowseDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class CartridgePipeletASTNodeNotDAProblemSolver extends
        CartridgePipeletASTNodeProblemResolver {
	/**
	 * Access type parsed by init; GET and GET_FORM select the input group and flag, every other
	 * value the output ones.
	 */
	private int dictAccessType = 0;
    private String propertyClass = null;
    private String value = null;
    /**
     * Set by init to the first dictionary property whose key equals the accessed key, or left
     * null.
     */
    private CartridgePipeletProperty alreadyThereProperty = null;

    /**
     * Relies on init having run through canRun; otherwise propertyClass and value are still null.
     */
    public void solveProblem() throws CoreException {

        CartridgePipelet pipelet = this.getPipelet();

        switch (this.getOption()) {
        case 0:

            // A property already declared with this key is moved to dictionary-inout instead of
            // being duplicated, whatever the access type.
            if (this.alreadyThereProperty != null) {
                alreadyThereProperty.getDProperty().setGroup(
                        "dictionary-inout");
            } else {

                // access types ACCESS_TYPE_GET and ACCESS_TYPE_GET_FORM read from the dictionary
                String group = "dictionary-out";
                if (dictAccessType == PipeletDictionaryAccess.ACCESS_TYPE_GET
                      	|| dictAccessType == PipeletDictionaryAccess.ACCESS_TYPE_GET_FORM) {
                	group = "dictionary-in";
                }
                
                DPipeletProperty newProperty = new DPipeletProperty();
                newProperty.setPropertyClass(this.propertyClass);
                newProperty.setKey(this.value);
                newProperty.setGroup(group);
                // The id joins group and key, e.g. group "dictionary-in" and key "Basket" give
                // "dictionary-in_Basket".
                newProperty.setId(group + "_" + this.value);
                
                CartridgePipeletProperty pipeletProperty = pipelet.createPropertyForDigitalObject(newProperty);
                
                LocalizedString dButton = new LocalizedString();
                LocalizedStringInputDialog dialog = new LocalizedStringInputDialog(
                        BeehivePlugin.getActiveWorkbenchShell(),
                        dButton, true);
                dialog.setTitle("Enter Description of the new Property");
                // The property is created before the dialog opens, so cancelling still keeps it,
                // only without a description.
                if (dialog.open() == Window.OK) {
                    pipeletProperty.setLocalizedString(dialog
                            .getLocalizedString(), "Description");
                }
                
            }
            
            // Saves in both branches of option 0.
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
            
            // E.g. a GET access keeps only found properties whose status has the FLAG_TYPE_IN bit
            // set; any other access type requires FLAG_TYPE_OUT.
            int dType = CartridgePipeletProperty.FLAG_TYPE_OUT;
            if (dictAccessType == PipeletDictionaryAccess.ACCESS_TYPE_GET
             	|| dictAccessType == PipeletDictionaryAccess.ACCESS_TYPE_GET_FORM) {
            	dType = CartridgePipeletProperty.FLAG_TYPE_IN;
            } 
            // Filtering removes entries through the iterator, so the search must return a
            // modifiable set.
            Iterator properties = searchResults.iterator();
            while (properties.hasNext()) {
            	CartridgePipeletProperty cpp = (CartridgePipeletProperty)properties.next();
            	if ((cpp.getPropertyStatus() & dType) == 0) {
            		properties.remove();
            	}
            }
            

            // An empty set after filtering shows an information message and changes nothing.
            if (!searchResults.isEmpty()) {

                try {
                    PipeletPropertyBrowseDialog dialog = new PipeletPropertyBrowseDialog(
                            BeehivePlugin.getActiveWorkbenchShell(), pipelet
                                    .getCartridge(), searchResults);
                    dialog.open();
                    if (dialog.getReturnCode() == Window.OK) {
                    	// Only the first selected result is used; the pipelet is saved only if one
                    	// was chosen.
                    	CartridgePipeletProperty bc = (CartridgePipeletProperty) dialog.getFirstResult();

                        if (bc != null) {
                        	pipelet.createPropertyForDigitalObject((DPipeletProperty)bc.getDescribable());
                            pipelet.save();
                        }
                    }
                } catch (InstantiationException e) {
                    throw new BeehiveCoreException(e);
                } catch (IllegalAccessException e) {
                    throw new BeehiveCoreException(e);
                } catch (InvocationTargetException e) {
                    // InvocationTargetException is unwrapped to its cause, while the other checked
                    // exceptions are wrapped as they are.
                    throw new BeehiveCoreException(e.getCause());
                } catch (NoSuchMethodException e) {
                    throw new BeehiveCoreException(e);
                }

            } else {
                new MessageDialog(
                        BeehivePlugin.getActiveWorkbenchShell(),
                        "No Property Found",
                        null,
                        new StringBuilder()
                                .append("Property ")
                                .append(this.value)
                                .append(" cannot be found.").toString(),
                        MessageDialog.INFORMATION, new String[] { "Ok" }, 0).open();
            }

            break;
        }

    }

    /**
     * Calling canRun also runs init, which fills the fields that solveProblem and
     * getOptionMessages read.
     */
    public boolean canRun() {
        if (super.canRun() && this.init()) {
            return true;
        }
        return false;
    }

    /**
     * Splits the context at its first two colons, e.g. "2:java.lang.String:Basket" gives access
     * type 2, class "java.lang.String" and key "Basket". Any further colons stay in the key. An
     * empty first or second part, or an empty key, returns false.
     */
    protected boolean init() {
        String ctx = this.getProblemResolutionContextString();
        int dpos = ctx.indexOf(":");
        if (dpos > 0 && ctx.length() > dpos + 1) {
        	// A non-numeric first part makes parseInt throw NumberFormatException.
        	this.dictAccessType = Integer.parseInt(ctx.substring(0, dpos));
            String tmp = ctx.substring(dpos + 1);
            dpos = tmp.indexOf(":");
            if (dpos > 0 && tmp.length() > dpos + 1) {
                this.propertyClass = tmp.substring(0, dpos);
                this.value = tmp.substring(dpos + 1);

                BeehiveElement[] be = this.getPipelet()
                        .getDictionaryProperties();
                // The first dictionary property whose key matches is taken; the loop stops there.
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
     * Message order matches the option cases in solveProblem, index 0 declaring and 1 choosing.
     * The text uses fields set by init.
     */
    public String[] getOptionMessages() {
        String optionMessage1 = "Declare dictionary " + this.value
                + " of type " + this.propertyClass + " in pipelet "
                + this.getPipelet().getIdentifyingName();
        String optionMessage2 = "Choose existing property.";

        return new String[] { optionMessage1, optionMessage2 };
    }

    protected CartridgePipeletProperty getAlreadyDeclaredProperty() {
        return this.alreadyThereProperty;
    }

    protected String getPropertyClassName() {
        return this.propertyClass;
    }

}
