package com.dralelor.studio.vpm.editor.edit.ruler;

import org.eclipse.gef.rulers.RulerProvider;

public class PipelineEditorRulerProvider extends RulerProvider {

    private final Object ruler;

    /**
     * Ruler provider for the pipeline editor
     * 
     * @param ruler
     *            the ruler instance
     */
    public PipelineEditorRulerProvider(Object ruler) {
        this.ruler = ruler;
    }

    /*
     * @see org.eclipse.gef.rulers.RulerProvider#getRuler()
     */
    @Override
    public Object getRuler() {
        return ruler;
    }

    /*
     * @see org.eclipse.gef.rulers.RulerProvider#getUnit()
     */
    @Override
    public int getUnit() {
        // Fixed unit. The ruler never switches units at run time.
        return 2;
    }

}
