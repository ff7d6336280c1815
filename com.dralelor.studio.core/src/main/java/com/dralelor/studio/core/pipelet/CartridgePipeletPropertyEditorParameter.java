/*
 * Wraps a single DPropertyEditorParameter as a child of a property editor element and gives
 * null-safe access to its key and value. getKey and getValue turn a missing key or value into an
 * empty string. createUnifiedName uses the raw key and falls back to the parent editor's
 * identifying name when the key is null. getNameForSearch returns the empty-safe key.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameterDesc;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.ISearchName;

public class CartridgePipeletPropertyEditorParameter extends BeehiveDescribableElement implements ISearchName {

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveElement#setParent(com.dralelor.studio.core.common.BeehiveElement)
     */
    @Override
    public void setParent(BeehiveElement parent) {
        // The parent must be a property editor, because getPropertyEditor casts to that type.
        assert (parent instanceof CartridgePipeletPropertyEditor);

        super.setParent(parent);
    }

    public DPropertyEditorParameter getDPropertyEditorParameter() {
        return (DPropertyEditorParameter) getDescribable();
    }

    public String getKey() {
        String key = getDPropertyEditorParameter().getKey();
        // Gives an empty string instead of null, so callers can compare the result without a null
        // check.
        return key != null ? key : "";
    }
    
    public String getValue() {
        String value = getDPropertyEditorParameter().getValue();
        return value != null ? value : "";
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveDigitalObjectElement#getDescriptionClass()
     */
    @Override
    protected Class getDescriptionClass() {
        return DPropertyEditorParameterDesc.class;
    }

    /**
     * get the Parent CartridgePipeletPropertyEditor
     * @return CartridgePipeletPropertyEditor
     */
    public CartridgePipeletPropertyEditor getPropertyEditor() {
        return (CartridgePipeletPropertyEditor) getParent();
    }
    

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.search.ISearchName#createUnifiedName()
     */        
    @Override
    public String createUnifiedName() {
        // Uses the raw key, not getKey, so a null key falls back to the parent editor's name
        // instead of an empty string.
        return getDPropertyEditorParameter().getKey() != null ? getDPropertyEditorParameter().getKey() : getPropertyEditor()
                .getIdentifyingName();
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.search.ISearchName#getNameForSearch()
     */        
    @Override
    public String getNameForSearch() {
        return getKey();
    }
    
}
