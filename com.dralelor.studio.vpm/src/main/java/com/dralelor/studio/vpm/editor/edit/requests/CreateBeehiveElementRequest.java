/*
 * Create request that sorts a dropped selection into either one beehive element or a batch of
 * pipeline nodes. fillWithElements clears both fields and then sets at most one of them, so a
 * reader checks getBeehiveElement first and falls back to getPipelineNodes. Its boolean result
 * says whether anything usable was found. The simpleCopy flag travels alongside for whatever
 * handles the request.
 */
package com.dralelor.studio.vpm.editor.edit.requests;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.template.CartridgeTemplate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.requests.CreateRequest;

public class CreateBeehiveElementRequest extends CreateRequest {

    /**
     * Set when the drop resolves to a single element, including a lone node picked out of a mixed
     * selection.
     */
    private BeehiveElement beehiveElement = null;
    /**
     * Non-null only when two or more pipeline nodes were found among several dropped elements.
     */
    private CartridgePipelineNode[] pipelineNodes = null;

    /**
     * Flag which indicates that drop does not come from outline.
     */
    private boolean simpleCopy = false;

    /**
     * @return the beehiveElement
     */
    public BeehiveElement getBeehiveElement() {
        return beehiveElement;
    }

    /**
     * @param beehiveElement
     *            the beehiveElement to set
     */
    public void setBeehiveElement(BeehiveElement beehiveElement) {
        this.beehiveElement = beehiveElement;
    }

    /**
     * @return the simpleCopy
     */
    public boolean isSimpleCopy() {
        return simpleCopy;
    }

    /**
     * @param simpleCopy
     *            the simpleCopy to set
     */
    public void setSimpleCopy(boolean simpleCopy) {
        this.simpleCopy = simpleCopy;
    }

    /**
     * @param newNode
     */
    public void setPipelineNodes(CartridgePipelineNode[] newNode) {
        this.pipelineNodes = newNode;
    }

    /**
     * @return the pipeline nodes
     */
    public CartridgePipelineNode[] getPipelineNodes() {
        return pipelineNodes;
    }

    public boolean fillWithElements(BeehiveElement[] elements) {
        // Clearing both fields first lets a request be refilled; otherwise a previous drop's
        // element would survive an unusable input and make the method return true.
        setBeehiveElement(null);
        setPipelineNodes(null);

        if (elements != null) {
            // can be only one element
            if (elements.length == 1
                    && (elements[0] instanceof CartridgePipelet || elements[0] instanceof CartridgePipeline
                            || elements[0] instanceof CartridgePipelineNode || elements[0] instanceof CartridgeTemplate)) {
                setBeehiveElement(elements[0]);
            } else if (elements.length > 0) {
                List<BeehiveElement> pipNodes = new ArrayList<BeehiveElement>();
                for (int i = 0; i < elements.length; i++) {
                    if (elements[i] instanceof CartridgePipelineNode) {
                        pipNodes.add(elements[i]);
                    }
                }

                if (!pipNodes.isEmpty()) {
                    // one node or multiple?
                    if (pipNodes.size() == 1) {
                        setBeehiveElement(pipNodes.get(0)); // set as sole
                                                            // beehive element
                    } else {
                        pipelineNodes = pipNodes.toArray(new CartridgePipelineNode[0]);
                    }
                }
            }
        }

        // Null or empty input, or a selection with no usable element, gives false.
        if (beehiveElement == null && pipelineNodes == null) {
            return false;
        } else {
            return true;
        }
    }

}
