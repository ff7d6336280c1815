/*
 * Base for elements held by a pipeline. The parent is checked to be a CartridgePipeline when set
 * and is cast back to one when the pipeline is read.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.IPipelineElement;

/**
 * Base class for pipeline element classes that are children of a pipeline.
 */
public abstract class CartridgePipelineChild extends BeehiveDescribableElement implements IPipelineElement {

    /**
     * @see com.dralelor.studio.core.common.BeehiveElement#setParent(com.dralelor.studio.core.common.BeehiveElement)
     */
    public void setParent(BeehiveElement aBeehiveElement) {
        // The check only runs with assertions enabled. Without it, any parent is accepted: a null
        // parent later makes getPipeline return null, and another type makes it throw
        // ClassCastException.
        assert (aBeehiveElement instanceof CartridgePipeline) : "Type CartridgePipeline expected as parent!";
        super.setParent(aBeehiveElement);
    }

    /**
     * @see com.dralelor.studio.core.pipeline.IPipelineElement#getPipeline()
     */
    public final CartridgePipeline getPipeline() {
        return (CartridgePipeline) getParent();
    }
}
