/*
 * Wraps a DPropertyEditor that belongs to a pipelet property and exposes its parameters as child
 * elements. loadChildren builds the children from the editor's parameter enumeration.
 * getParametersInDeclaringOrder walks that enumeration again to return the matching elements in
 * stored order. setParametersInDeclaringOrder rewrites the stored order by removing every
 * parameter and re-adding the given ones. getParametersByKey filters the loaded children by key,
 * and createUnifiedName derives a name from the owning property's identifying name.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;
import com.dralelor.studio.core.common.BeehiveDigitalObjectElement;
import com.dralelor.studio.core.common.BeehiveElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class CartridgePipeletPropertyEditor extends BeehiveDigitalObjectElement {

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveElement#setParent(com.dralelor.studio.core.common.BeehiveElement)
     */
    @Override
    public void setParent(BeehiveElement parent) {
        // The parent must be a pipelet property, because getPipeletProperty casts to it; this is
        // checked only when assertions are enabled.
        assert (parent instanceof CartridgePipeletProperty);

        super.setParent(parent);
    }

    public DPropertyEditor getDPropertyEditor() {
        return (DPropertyEditor) getDigitalObject();
    }

    /**
     * Returns the loaded child elements; getParametersByKey casts each one to a parameter element.
     */
    public BeehiveElement[] getParameters() {
        return getChildrenElements();
    }
    
    /**
     * retrieve all parameters in declaring order
     * @return value from parameters enumeration, uses the order of parameters enumeration
     */
    public List<CartridgePipeletPropertyEditorParameter> getParametersInDeclaringOrder() {
        List<CartridgePipeletPropertyEditorParameter> elementList = new ArrayList<CartridgePipeletPropertyEditorParameter>();
        // Iterates the underlying parameters rather than the children, so the result follows the
        // stored order.
        Enumeration params = getDPropertyEditor().getParameters();
        while (params.hasMoreElements()) {
            // Looks up the element that wraps each parameter; a null result is dropped, so the
            // list can be shorter than the enumeration.
            CartridgePipeletPropertyEditorParameter elem = (CartridgePipeletPropertyEditorParameter) getBeehiveElementByDObject(
                                                                                                                               (DPropertyEditorParameter) params.nextElement(),
                                                                                                                               true);
            if (elem != null) {
                elementList.add(elem);
            }
        }
        return elementList;
    }

    /**
     * set all parameters in online property editor of pipelet in proper order
     * @param params List(CartridgePipeletPropertyEditorParameter)
     */
    public void setParametersInDeclaringOrder(List<CartridgePipeletPropertyEditorParameter> params) {
        // clear all online params first
        DPropertyEditor propEdit = getDPropertyEditor();
        
        // Copies the parameters into an array first, so the enumeration is not walked while the
        // editor is being changed; the array size comes from getParametersCount.
        DPropertyEditorParameter[] editorParams = new DPropertyEditorParameter[propEdit.getParametersCount()];
        Enumeration parameterEnum = propEdit.getParameters();
        int count = 0;
        while (parameterEnum.hasMoreElements()) {
            editorParams[count] = (DPropertyEditorParameter) parameterEnum.nextElement();
            count++;
        }

        // Removal empties the editor, and the loop below re-adds the list's parameters in list
        // order. Anything missing from the list is dropped, and the list sets the final order; for
        // example, [b, a] leaves b before a.
        for (int i = 0; i < editorParams.length; i++) {
            propEdit.removeFromParameters(editorParams[i]);
        }
        
        // now add param list as requested
        for (CartridgePipeletPropertyEditorParameter elem : params) {
            // add this param back
            propEdit.addToParameters(elem.getDPropertyEditorParameter());
        }

    }

    /**
     * get all Parameters with given parameterKey as Set of CartridgePipeletPropertyEditorParameter
     * @param parameterKey
     * @return Set&lt;CartridgePipeletPropertyEditorParameter&gt;
     */
    public Set getParametersByKey(String parameterKey) {
        Set params = new HashSet();
        // A null key gives an empty set rather than matching parameters that have no key.
        if (parameterKey != null) {
            BeehiveElement[] elems = getParameters();
            for (int i = 0; i < elems.length; i++) {
                CartridgePipeletPropertyEditorParameter param = (CartridgePipeletPropertyEditorParameter) elems[i];
                // param.getKey maps null to an empty string, so an empty parameterKey matches the
                // parameters whose key is unset.
                if (param.getKey() != null && parameterKey.equals(param.getKey())) {
                    params.add(param);
                }
            }
        }
        return params;
    }
    

    /**
     * get the Parent CartridgePipeletProperty
     * @return CartridgePipeletProperty
     */
    public CartridgePipeletProperty getPipeletProperty() {
        return (CartridgePipeletProperty) getParent();
    }

    @Override
    protected void loadChildren() throws CoreException {
        // Builds one parameter child for each entry of the editor's parameter enumeration.
        handleLoadChildren(CartridgePipeletPropertyEditorParameter.class, getDPropertyEditor().getParameters());
    }


    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.search.ISearchName#createUnifiedName()
     */        
    @Override
    public String createUnifiedName() {
        // Example: a property named "Count" gives "Count_PropertyEditor".
        return getPipeletProperty().getIdentifyingName() + "_PropertyEditor";
    }

}
