package com.dralelor.studio.vpm.editor.edit;

import org.eclipse.gef.GraphicalEditPart;

/**
 * Interface for any GEF edit parts that are within a pipeline editor and have
 * a pipeline edit part as a parent.
 */
public interface IPipelineEditorEditPart extends GraphicalEditPart
{
  /**
   * Get Pipeline edit part that this edit part is a child of
   *
   * @return parent pipeline edit part
   */
  PipelineEditPart getPipelineEditPart();
}
