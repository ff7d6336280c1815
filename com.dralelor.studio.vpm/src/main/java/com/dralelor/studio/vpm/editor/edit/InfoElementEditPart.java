package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.editor.edit.directedit.DirectEditHelper;
import com.dralelor.studio.vpm.editor.edit.figures.ILabelFigure;
import com.dralelor.studio.vpm.editor.edit.figures.InfoElementFigure;
import com.dralelor.studio.vpm.editor.edit.figures.InfoElementRootFigure;
import com.dralelor.studio.vpm.editor.edit.policies.PropertySourceDirectEditPolicy;
import com.dralelor.studio.vpm.editor.edit.policies.TableSelectionEditPolicy;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.ExposeHelper;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.ViewportExposeHelper;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * EditPart for info elements (non-graphical elements) in the pipeline
 * editor
 */
public class InfoElementEditPart extends AbstractPipelineEditorEditPart implements IKeyHandlingEditPart
{
  /**
   * Is this element expanded in the pipeline editor?
   */
  private boolean isExpanded = false;

  boolean isExpanding = false;

  /**
   * Public constructor for instantiation via GEF extension point
   *
   * @param model model to represent
   */
  public InfoElementEditPart(Object model)
  {
    super(model);
  }

  /**
   * Create figure for representation
   *
   * @return figure
   */
  @Override
  protected IFigure createFigure()
  {
    // Parts nested directly in a describable info part get the root figure; all others get the
    // nested element figure.
    if (getParent() instanceof DescribableInfoEditPart)
    {
      return new InfoElementRootFigure();
    }
    return new InfoElementFigure(true);
  }

  /**
   * Children are added to the label figure's content pane, so every figure built by createFigure
   * must be an ILabelFigure.
   */
  public IFigure getContentPane()
  {
    return ((ILabelFigure) getFigure()).getContentPane();
  }

  /**
   * Refresh visuals
   */
  @Override
  protected void refreshVisuals()
  {
      // set figure text
    ILabelProvider labelProvider = getPipelineEditPart().getLabelProvider();
    // Text and image both come from the pipeline's label provider for this model.
    getLabelFigure().setLabelContent(labelProvider.getText(getModel()), labelProvider.getImage(getModel()));
  }

  protected ILabelFigure getLabelFigure()
  {
    return (ILabelFigure) getFigure();
  }

  /**
   * Get model children
   * <p>
   * The method is final in order to be sure model children of the
   * element are only present in all nested subclasses when the
   * element is expanded
   * </p>
   *
   * @return model children list
   */
  @Override
  protected final List getModelChildren()
  {

      // no children, if not expanded
    if (!isExpanded())
    {
      // A collapsed part reports no children, so a refresh after collapsing removes the child edit
      // parts.
      return Collections.EMPTY_LIST;
    }

    // Subclasses supply their children here; this is only consulted while the part is expanded.
    return doGetModelChildren();
  }

  /**
   * Return model children
   * <p>
   * Default implementation is to return an empty list.
   * </p>
   *
   * @return model children list
   */
  protected List doGetModelChildren()
  {
    return Collections.EMPTY_LIST;
  }

  /**
   * Create edit policies
   * <p>
   * Installs the table selection layout policy and the direct edit policy.
   * </p>
   */
  @Override
  protected void createEditPolicies()
  {
      // table row selection handling
    installEditPolicy(LayoutEditPolicy.LAYOUT_ROLE, new TableSelectionEditPolicy());

      // set edit policy to support 'direct editing' requests
    installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new PropertySourceDirectEditPolicy());
  }

  /**
   * Perform requests from the edit part
   *
   * @param request request to perform
   */
  @Override
  public void performRequest(Request request)
  {
    // An open request toggles expansion and a direct edit request starts in-place editing; all
    // other requests go to the superclass.
    if (request.getType() == RequestConstants.REQ_OPEN)
    {
      handleOpenRequest();
    }
    else if (request.getType() == RequestConstants.REQ_DIRECT_EDIT)
    {
      handleDirectEditRequest();
    }
    else
    {
      super.performRequest(request);
    }
  }

  /**
   * Handle open request from the edit part
   */
  protected void handleOpenRequest()
  {
      // inverse expansion status
    setExpanded(!isExpanded());
  }

  /**
   * Handle direct edit request from edit part
   */
  protected void handleDirectEditRequest()
  {
    DirectEditHelper.performDirectEdit(this);
  }

  /**
   * Handle key pressed event
   *
   * @param keyEvent key pressed
   * @return <code>true</code> if key event was handled, <code>false</code> otherwise
   */
  public boolean keyPressed(KeyEvent keyEvent)
  {
      // collapse on left-arrow
    if (SWT.ARROW_LEFT == keyEvent.keyCode)
    {
        // if already expanded, collapse, otherwise collapse an expanded parent and select it
      if (isExpanded())
      {
        setExpanded(false);
      }
      else if (getParent() instanceof InfoElementEditPart)
      {
        InfoElementEditPart infoElementParentEditPart = (InfoElementEditPart) getParent();
        if (infoElementParentEditPart.isExpanded())
        {
          infoElementParentEditPart.setExpanded(false);
          selectAndReveal(infoElementParentEditPart);
        }
      }
      // The left arrow counts as handled even when neither this part nor its parent was collapsed.
      return true;
    }
    else

      // expand on right-arrow
    if (SWT.ARROW_RIGHT == keyEvent.keyCode)
    {
      if (!isExpanded())
      {
        setExpanded(true);
      }
      // The right arrow counts as handled even when the part was already expanded.
      return true;
    }
    else

      // 'up' arrow on the first element of a subsection selects the parent
    if ((SWT.ARROW_UP == keyEvent.keyCode) &&
      (getParent().getChildren().indexOf(this) == 0))
    {
      // The parent is selected but not revealed, unlike the down-arrow moves.
      getViewer().select(getParent());
      return true;
    }
    else

      // 'down' arrow moves to next element
    if (SWT.ARROW_DOWN == keyEvent.keyCode)
    {

        // expanded elements select their first child
      if (isExpanded())
      {
        // An expanded part with no children falls through and moves to its next sibling instead.
        List children = getChildren();
        if (!children.isEmpty())
        {
          getViewer().select((EditPart) children.get(0));
          return true;
        }
      }

        // go to next sibling
      List children = getParent().getChildren();
      int getIndex = children.indexOf(this);
      // The last child sits at index size - 1; for example, index 2 of 3 children skips this step.
      if (getIndex < children.size() - 1)
      {
        selectAndReveal((EditPart) children.get(getIndex + 1));
        return true;
      }

        // retrieve parent sibling
      children = getParent().getParent().getChildren();
      int getStructuralParentIndex = children.indexOf(getParent());
      if (getStructuralParentIndex < children.size()-1)
      {
        selectAndReveal((EditPart) children.get(getStructuralParentIndex + 1));
        return true;
      }
    }
    // Reached for other keys, and for the down arrow when neither this part nor its parent has a
    // next sibling.
    return false;
  }

  /**
   * Select and reveal edit part.
   *
   * @param part edit part
   */
  protected void selectAndReveal(EditPart part)
  {
    // Selection comes first, then the viewer scrolls the part into view.
    getViewer().select(part);
    getViewer().reveal(part);
  }

  /**
   * Handles key release event
   *
   * @param keyEvent key released
   * @return <code>true</code> if it was handled, <code>false</code> otherwise
   */
  public boolean keyReleased(KeyEvent keyEvent)
  {
    return false;
  }

  /**
   * Set expanded status.
   *
   * @param isExpanded <code>true</code> to expand, <code>false</code> to collapse
   */
  public void setExpanded(boolean isExpanded)
  {
      // handle change
    if (isExpanded != isExpanded())
    {

        // update state and rebuild table
      this.isExpanded = isExpanded;
      // A refresh runs only when the state actually changes; it rebuilds the children through
      // getModelChildren.
      refresh();
    }
  }

  /**
   * Is this (info) element expanded?
   *
   * @return truth value
   */
  public boolean isExpanded()
  {
    return isExpanded;
  }

  /**
   * Extension to enhance EditPart functionality
   *
   * @param adapterType type to adapt
   * @return GEF or JDT type supported
   */
  @Override
  public Object getAdapter(Class adapterType)
  {
    if (ExposeHelper.class == adapterType)
    {
      // Each call returns a new expose helper bound to this part.
      return new ViewportExposeHelper(this);
    }
    if (IJavaElement.class == adapterType)
    {
      // A JDT element is available only from an IAdaptable model; otherwise null is returned.
      return getModel() instanceof IAdaptable ? ((IAdaptable) getModel()).getAdapter(adapterType) : null;
    }
    return super.getAdapter(adapterType);
  }
}
