/*
 * Wraps one DStartParameter as a child element of a start node. Its key is read with null mapped
 * to "", and setting a new key also updates the element's identifying name. Deleting it removes
 * the parameter through the parent start node, and saves the pipeline unless the pipeline is a
 * working copy.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameter;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameterDesc;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.core.runtime.CoreException;

/**
 * Pipeline start node parameter.
 * 
 */
public class CartridgePipelineStartNodeParameter extends BeehiveDescribableElement implements IPipelineNodeElement {
    @Override
    public void setParent(BeehiveElement parent) {
        // Only a start node may be the parent. getStartNode and getPipelineNode cast the parent
        // without further checks.
        assert parent instanceof CartridgePipelineStartNode : "Type CartridgePipelineStartNode expected as parent!";
        super.setParent(parent);
    }
    
    @Override
    public void setDigitalObject(DObject object) {
        assert object instanceof DStartParameter;
        super.setDigitalObject(object);
    }
    
    @Override
    protected Class getDescriptionClass() {
        return DStartParameterDesc.class;
    }
    
    public DStartParameter getDStartParameter() {
        return (DStartParameter) getDescribable();
    }
    
    public String getKey() {
        // A missing key reads as "", so key comparisons elsewhere need no null handling.
        return getDStartParameter().getKey() != null ? getDStartParameter().getKey() : "";
    }
    
    public void setKey(String key) {
        assert key != null;
        
        // Unchanged keys are skipped. A changed key updates both the data object and the
        // identifying name, so the two stay equal.
        if (!getKey().equals(key)) {
            getDStartParameter().setKey(key);
            setIdentifyingName(key);
        }
        
    }
    
    public CartridgePipelineStartNode getStartNode() {
        return (CartridgePipelineStartNode) getParent();
    }
    
    public CartridgePipelineNode getPipelineNode() {
        return (CartridgePipelineNode) getStartNode();
    }
    
    public String createUnifiedName() {
        // The unified name is simply the key.
        return getKey();
    }
    
    // *** BeehiveElement implementation
    public boolean delete() throws CoreException {
        // Removal goes through the parent, so both the DStartNode entry and the child wrapper are
        // dropped.
        getStartNode().removeStartParameter(this);
        // Outside a working copy the change is saved to the pipeline at once. Inside one, saving
        // is left to the working copy.
        if (!getStartNode().getPipeline().isWorkingCopy())
            getStartNode().getPipeline().save();
        
        // Returns true whenever the removal above completes without throwing.
        return true;
    }
    
    public CartridgePipeline getPipeline() {
        return getPipelineNode().getPipeline();
    }
    
}
