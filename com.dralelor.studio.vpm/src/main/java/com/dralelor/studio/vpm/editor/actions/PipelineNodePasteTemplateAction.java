/*
 * Pastes a pipeline node template at the fixed point (10, 10). The template object is cast to a
 * Class and handed to the editor's template creation factory.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.editor.PipelineEditorEditPartFactory;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.ui.IEditorPart;

public class PipelineNodePasteTemplateAction extends PasteTemplateAction
{
    public PipelineNodePasteTemplateAction(IEditorPart editor)
    {
        super(editor);    
    }
    
    protected CreationFactory getFactory(Object template)
    {
        // A template that is not a Class fails with a ClassCastException at this cast.
        return new PipelineEditorEditPartFactory.CreateTemplateFactory((Class)template);
    }

    protected Point getPasteLocation() {
        return new Point(10, 10);
    }

}
