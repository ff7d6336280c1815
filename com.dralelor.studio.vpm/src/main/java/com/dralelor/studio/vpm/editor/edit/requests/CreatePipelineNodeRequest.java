package com.dralelor.studio.vpm.editor.edit.requests;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Create request for pipeline nodes that initializes nodes.
 * 
 */
public class CreatePipelineNodeRequest extends CreateRequest {

    /** Node initializer */
    private INewNodeInitializer initializer;

    /**
     * @return the initializer
     */
    public INewNodeInitializer getInitializer() {
        // Null if no initializer was set. Callers must check before use.
        return initializer;
    }

    /**
     * @param initializer
     *            the initializer to set
     */
    public void setInitializer(INewNodeInitializer initializer) {
        this.initializer = initializer;
    }

    /**
     * New node initializer
     */
    public interface INewNodeInitializer {
        /**
         * Called on a newly created node. A CoreException from here aborts that node's
         * initialization.
         */
        void init(CartridgePipelineNode node) throws CoreException;
    }

}
