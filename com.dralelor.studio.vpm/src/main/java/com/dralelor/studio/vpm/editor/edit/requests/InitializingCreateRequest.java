/*
 * Create request that carries a node initializer for whoever handles it; the initializer stays
 * null until setInitializer is called, so a handler must allow for its absence.
 */
package com.dralelor.studio.vpm.editor.edit.requests;

import com.dralelor.studio.vpm.editor.edit.commands.INodeInitializer;

import org.eclipse.gef.requests.CreateRequest;

public class InitializingCreateRequest extends CreateRequest {

    private INodeInitializer initializer;

    /**
     * @return the initializer
     */
    public INodeInitializer getInitializer() {
        return initializer;
    }

    /**
     * @param initializer
     *            the initializer to set
     */
    public void setInitializer(INodeInitializer initializer) {
        this.initializer = initializer;
    }

}
