package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.ISearchName;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryReadAccess;
import com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor;

/**
 * provides common logic for CartridgePipelineNode elements which reference other pipeline start nodes
 * 
 */
public abstract class PipelineRefOwnerNode extends CartridgePipelineNode implements IPipelineRefOwner,
                IDictionaryAccessor, ISearchName, IReferencesBeehiveElementInContext {

    /**
     * referenced start node, could be from within same or other pipeline
     * 
     * @return referenced start node or null if not found or defined
     */
    public CartridgePipelineStartNode getReferencedStartNode() {
        // A ref starting with this pipeline's name plus "-" is internal. For pipeline "Account",
        // "Account-Login" looks up start node "Login" here. Any other ref goes to the registry,
        // and "Account-" yields null.
        String pipelineRef = getPipelineRef();
        if (null != pipelineRef) {
            // check if element references other pipline or node in same pipeline
            if (!pipelineRef.startsWith(getPipeline().getIdentifyingName() + "-")) {
                // external reference - search in registry
                return getCartridgePipeline().getCartridgePipelineRegistry()
                                .getCartridgePipelineStartNodeByPipelineRef(pipelineRef);
            }
            else {
                // internal reference - search in pipeline
                String nodeName = pipelineRef.substring(pipelineRef.indexOf("-") + 1);
                // don't even bother checking if pipeline contains it, simply get result
                return nodeName.length() > 0 ? getPipeline().getStartNode(nodeName) : null;
            }
        }
        else {
            // no pipeline-ref -> empty result
            return null;
        }
    }

    /**
     * @see com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor#getDictionaryAccesses(java.lang.String)
     */
    public DictionaryAccess[] getDictionaryAccesses(String sourceConnectorName) {
        // A non-empty dynamic ref is read from the dictionary as a String, whatever the connector.
        // A missing or empty dynamic ref yields null.
        if (getDynamicPipelineRef() != null && getDynamicPipelineRef().length()>0) {
            // element with dynamic reference
            return new DictionaryAccess[] { new DictionaryReadAccess(this, getDynamicPipelineRef(), null, "java.lang.String", false) };
        } else {
            // element with constant reference
            return null;
        }
    }

    /**
     * Handles referenced elements searches.
     * 
     * @return Object[] with a single element or null
     * @see com.dralelor.studio.core.common.IReferencesBeehiveElementInContext
     */
    public Object[] getReferencedBeehiveElements() {
        CartridgePipelineStartNode startNode = getReferencedStartNode();

        // Returns null, not an empty array, when nothing resolves.
        return startNode != null ? new Object[] { startNode } : null;
    }

    public String getNameForSearch() {
        // The static ref wins over the dynamic one. Gives "" when neither is set, so the search
        // never receives null.
        return getPipelineRef() != null ? getPipelineRef() : (getDynamicPipelineRef() != null ? getDynamicPipelineRef() : "");
    }

    /**
     * Handles referenced elements searches in the given search context.
     * 
     * @return Object[] with a single element or null
     * @see com.dralelor.studio.core.common.IReferencesBeehiveElementInContext
     */
    public Object[] getReferencedBeehiveElements(BeehiveElementSearchContext searchContext) {
        CartridgePipelineStartNode startNode = null;

        String pipelineRef = getPipelineRef();
        if (pipelineRef != null) {
            // Same internal and external split as getReferencedStartNode, except that the registry
            // lookup is limited to the search context.
            if (pipelineRef.startsWith(getPipeline().getIdentifyingName() + "-")) {
                // internal reference - search in pipeline
                String nodeName = pipelineRef.substring(pipelineRef.indexOf("-") + 1);
                if (nodeName.length() > 0) {
                    startNode = getPipeline().getStartNode(nodeName);
                }
            }
            else {
                // external reference - search in registry
                startNode = getPipeline().getCartridgePipelineRegistry()
                                .getCartridgePipelineStartNodeByPipelineRef(getPipelineRef(), searchContext);
            }
        }

        return startNode != null ? new Object[] { startNode } : null;
    }

}
