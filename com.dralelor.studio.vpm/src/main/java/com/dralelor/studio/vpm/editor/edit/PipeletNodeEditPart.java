package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.vpm.editor.edit.figures.PipeletNodeFigure;

import org.eclipse.draw2d.IFigure;

/**
 * EditPart for pipelet nodes in the pipeline editor
 */
public class PipeletNodeEditPart extends PipelineNodeEditPart implements IBeehiveElementChangeListener
{
  /**
   * Public Constructor for instantiation via GEF extension point
   *
   * @param pipelineNode pipelet node to represent
   */
  public PipeletNodeEditPart(CartridgePipelinePipeletNode pipelineNode)
  {
    super(pipelineNode);
  }

  /**
   * Get pipelet node
   *
   * @return pipelet node
   */
  protected CartridgePipelinePipeletNode getPipeletNode()
  {
    return (CartridgePipelinePipeletNode) getPipelineNode();
  }

  /**
   * Get pipelet this edit part represents
   *
   * @return pipelet
   */
  protected CartridgePipelet getPipelet()
  {

      // pipelet node may be null
    if (getPipeletNode() == null)
    {
      // Without a pipelet node there is no pipelet either.
      return null;
    }
    return getPipeletNode().getPipelet();
  }

  /**
   * Create figure for representation
   *
   * @return figure
   */
  protected IFigure createFigure()
  {
    return new PipeletNodeFigure(this);
  }

  /**
   * Get name of the pipelet this node represents
   *
   * @return pipelet name, '[unclassified]' if there is none
   */
  public String getPipeletName()
  {

      // pipelet name may be null
    String pipeletName = getPipeletNode().getDPipeletNode().getPipeletName();
    // A node with no pipelet name is shown as "[unclassified]".
    return pipeletName != null ? pipeletName : "[unclassified]";
  }

  /**
   * Query if the pipelet node has a pipelet
   *
   * @return truth value
   */
  public boolean hasPipelet()
  {
    // True only when the node exists and resolves to a pipelet.
    if (getPipelet() != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Activate
   */
  public void activate()
  {

      // register this edit part as listener for element changes
    CartridgePipelet pipelet = getPipelet();
    if (pipelet != null)
    {
      // The listener is registered before the superclass activates, so changes are seen from the
      // start.
      pipelet.addElementChangeListener(this);
    }
    super.activate();
  }

  /**
   * Deactivate
   */
  public void deactivate()
  {

      // remove this edit part as listener for element changes
    CartridgePipelet pipelet = getPipelet();
    if (pipelet != null)
    {
      // The pipelet is looked up again here, and the listener is removed from it before the
      // superclass deactivates.
      pipelet.removeElementChangeListener(this);
    }
    super.deactivate();
  }

  /**
   * Element change action callback. Used to trigger
   * refresh of the edit part.
   *
   * @param event change event
   */
  public void elementChange(IBeehiveElementChangeEvent event)
  {

      // refresh on matching pipelet change events
    if (isValid() && event.hasType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.DELETE))
    {
      // Refreshes only for ADD, CHANGE or DELETE events, and only while isValid() holds.
      refresh();
    }
  }
}
