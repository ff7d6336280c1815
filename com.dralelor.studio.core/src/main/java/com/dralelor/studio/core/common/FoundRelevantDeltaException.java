/*
 * Unchecked exception that the resource delta visitor throws to stop its walk at the first
 * relevant change.
 */
package com.dralelor.studio.core.common;

class FoundRelevantDeltaException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final ResourceEventHandler resourceEventHandler;
    FoundRelevantDeltaException(ResourceEventHandler resourceEventHandler) {
        super();
        this.resourceEventHandler = resourceEventHandler;
    }
}
