package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * An abstract base class for beehivelement parts.
 * 
 */
public abstract class AbstractBeehiveElementEditPart extends AbstractPipelineEditorEditPart implements NodeEditPart,
		IBeehiveElementEditPart
{
	/**
	 * Created lazily on the first getElementProblemModel call and kept for the life of this part,
	 * so it holds the problem reporter found at that first call.
	 */
	private BeehiveElementProblemModel elementProblemModel;
	
	/**
	 * Constructor.
	 * 
	 * @param beehiveElement the beehive element to edit
	 */
	public AbstractBeehiveElementEditPart(BeehiveElement beehiveElement)
	{
		super(beehiveElement);
	}
	
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart#getBeehiveElement()
	 */
	public BeehiveElement getBeehiveElement()
	{
		// The cast relies on the model being the BeehiveElement passed to the constructor.
		return (BeehiveElement) getModel();
	}
	
	/**
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection)
	{
		// All four anchor methods return null, so this class supplies no connection anchors of its
		// own.
		return null;
	}
	
	/**
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request)
	{
		return null;
	}
	
	/**
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection)
	{
		return null;
	}
	
	/**
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request)
	{
		return null;
	}
	
	/**
	 * Returns true if the corresponding beehive element still exists.
	 * <p>
	 * Note: Methods inherited from {@link EditPart} are badly named. An element doesn't
	 *       need to be active for all this to work, but only "valid" and "alive".
	 * </p>
	 * TODO: consider renaming to 'alive'?
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart#isValid()
	 */
	public boolean isValid()
	{
		// True while the underlying element exists, whether or not GEF has activated this part.
		return getBeehiveElement().exists();
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class key)
	{
		// A key that is the element's class or any supertype of it, Object.class included, yields
		// the element itself. IJavaElement is delegated to the element, and every other key goes
		// to the pipeline-level adapters.
		if (key.isAssignableFrom(getBeehiveElement().getClass()))
			return getBeehiveElement();
		else if (key == IJavaElement.class)
			return getBeehiveElement().getAdapter(key);
			
		return super.getAdapter(key);
	}
	
	/** 
	 * Refreshes this edit part and its referenced problems. Any changes to the model
	 * will okay after executing this method.
	 * 
	 * Important! When you extends/override this method make sure that GEF calls this method
	 * within the UI thread of the workbench. All UI operations must be performed within
	 * the UI thread.
	 * 
	 * @see #superRefresh()
	 * @see org.eclipse.gef.EditPart#refresh()
	 */
	@Override
	public void refresh()
	{
		// Display.getCurrent() is null off the UI thread. In that case the refresh is queued with
		// asyncExec and runs later, so callers cannot count on the part being refreshed when this
		// returns.
		if (Display.getCurrent() == null) 
		{
			// not in UI thread
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				
				public void run()
				{
					superRefresh();
				}
			});
		}
		else
		{
			superRefresh();
		}
	}
	
	/**
	 * Is normally called by the private inner class {@link Runnable} in the
	 * {@link AbstractBeehiveElementEditPart#refresh()} method. This method
	 * actually refreshes this edit part. Subclasses, which extends or
	 * override {@link #refresh()} should override this method to
	 * refresh actually the edit part.
	 * TODO: override/re-implement refresh if the coding for this subject has improved.
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refresh()
	 */
	/*package visibility*/ void superRefresh()
	{
		// Runs GEF's refresh without the thread check, so it may only be called on the UI thread.
		super.refresh();
	}
	
	/**
	 * Returns the {@link BeehiveElementProblemModel} for this edit part.
	 * 
	 * <p>The returned problem model depends on the current pipeline edit part
	 * and on problem markers (see {@link BeehiveProblemMarkerManager}). By calling 
	 * {@link #refresh()} these dependencies are automatically reflected into the 
	 * problem model.</p>
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart#getElementProblemModel()
	 */
	public BeehiveElementProblemModel getElementProblemModel()
	{
		// Throws NullPointerException when no ancestor is a PipelineEditPart, because
		// getPipelineEditPart then returns null.
		if (elementProblemModel == null)
			elementProblemModel = new BeehiveElementProblemModel(getBeehiveElement(), getPipelineEditPart()
					.getPipelineProblemReporter());
		
		return elementProblemModel;
	}
	
}
