package com.dralelor.studio.vpm.editor.edit.requests;

import java.util.Collections;
import java.util.List;

import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Move request that also carries the related edit parts which are edited in the same batch, stored in
 * <i>otherEditParts</i>.
 */
public class MovePipelineNodeRequest extends ChangeBoundsRequest {

    private List otherEditParts;

    public MovePipelineNodeRequest() {
        super();
    }

    /**
     * Constructs a ChangeBoundsRequest with the given type.
     * 
     * @param type
     *            the type
     */
    public MovePipelineNodeRequest(Object type) {
        super(type);
    }

    /**
     * Returns the list of related parts which are also edited in this batch, or an empty list if none were set
     * 
     * @return node batch parts
     */
    public List getOtherEditParts() {
        // The fallback list is immutable, so callers must not add to the returned list. Setting
        // null brings the fallback back.
        return otherEditParts != null ? otherEditParts : Collections.EMPTY_LIST;
    }

    public void setOtherEditParts(List editParts) {
        // The list is stored as passed, so later changes by the caller show through this request.
        this.otherEditParts = editParts;
    }
}
