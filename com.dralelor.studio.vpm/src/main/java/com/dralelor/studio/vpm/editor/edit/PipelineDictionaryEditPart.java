package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.editor.edit.figures.ILabelFigure;

import java.util.List;

/**
 * Dictionary edit part
 * <p/>
 * Used to represent the pipeline dictionary.
 */
public class PipelineDictionaryEditPart extends InfoElementEditPart
{
  /**
   * Public constructor for instantiation via GEF extension point
   *
   * @param model model element this part represents
   */
  public PipelineDictionaryEditPart(PipelineDictionaryProvider model)
  {
    super(model);
  }

  /**
   * Get model children
   * <p>
   * Returns the access properties of the dictionary provider model,
   * ordered by name.
   * <p/>
   *
   * @return model children
   */
  @Override
  protected List doGetModelChildren()
  {
    // The constructor only takes a dictionary provider, so this cast holds.
    PipelineDictionaryProvider provider = (PipelineDictionaryProvider) getModel();

    // Children come back sorted by name and are shown only while the part is expanded.
    return provider.getAccessProperties();
  }

  /**
   * Refresh visuals
   */
  @Override
  protected void refreshVisuals()
  {
    // set figure text
    ((ILabelFigure) getFigure()).setLabelContent("Dictionary", null);
  }
}
