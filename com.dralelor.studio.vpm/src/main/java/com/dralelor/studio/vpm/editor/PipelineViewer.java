package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.vpm.VPMPlugin;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

/**
 * Simple extension to the {@link ScrollingGraphicalViewer} to manage the
 * <link>LightweightSystem</link> within a figure canvas. This class also
 * provides smooth scrolling and lookup of edit parts by beehive element.
 */
public class PipelineViewer extends ScrollingGraphicalViewer {

	private VPMEventDispatcher eventDispatcher;

	/**
	 * Creates the <link>LightweightSystem</link>, preferring the GDI+ based
	 * implementation if it can be loaded, and installs the deferred update
	 * manager and the VPM event dispatcher.
	 * 
	 * @return the lightweight system
	 */
	@Override
	protected LightweightSystem createLightweightSystem() {
		LightweightSystem system;
		try {
			// The GDI+ lightweight system is loaded by name through the plugin bundle, so it stays
			// optional. Any failure to load, create or cast it falls to the catch and the default
			// system is used.
			Class<?> clazz = VPMPlugin.getInstance().getBundle().loadClass("ru.nlmk.eclipse.gdiplus.draw2d.GDIPlusLightweightSystem");
			System.setProperty("USE_GDI+", "true");
			system = (LightweightSystem) clazz.newInstance();
		} catch (Exception e) {
			system = super.createLightweightSystem();
		}
		
		// The update manager and dispatcher are installed on whichever system was chosen.
		system.setUpdateManager(new BeehiveDeferredUpdateManager());
		
		// setEditDomain replaces this dispatcher with one bound to the new domain.
		eventDispatcher = new VPMEventDispatcher(getEditDomain(), this);
		system.setEventDispatcher(eventDispatcher);
		return system;
	}

	public VPMEventDispatcher getVPMEventDispatcher() {
		return eventDispatcher;
	}

	/**
	 * Accepts the specified <i>editDomain</i> and installs a new VPM event
	 * dispatcher for it.
	 * 
	 * @param editDomain
	 *            The new edit domain
	 */
	@Override
	public void setEditDomain(EditDomain editDomain) {
		super.setEditDomain(editDomain);
		// A dispatcher is bound to one edit domain, so a new one is built and installed each time
		// the domain changes. getVPMEventDispatcher returns the latest one.
		eventDispatcher = new VPMEventDispatcher(editDomain, this);
		getLightweightSystem().setEventDispatcher(eventDispatcher);

	}

	/**
	 * Scrolls smoothly to the given point.
	 * 
	 * @param p
	 */
	public boolean reveal(Point p) {
		// The scroll is animated. This method always returns false.
		getFigureCanvas().scrollSmoothTo(p.x, p.y);
		return false;
	}

	/**
	 * @return the current scroll position
	 */
	public Point getScrollPosition() {
		return getFigureCanvas().getViewport().getViewLocation();
	}

	/**
	 * Sets the scroll position to the given values.
	 * 
	 * @param p
	 */
	public void restoreScrollPosition(Point p) {
		// When there is no canvas or viewport yet, the call does nothing.
		if (getFigureCanvas() != null &&
				getFigureCanvas().getViewport() != null)
		getFigureCanvas().getViewport().setViewLocation(p);
	}

	/**
	 * Gets the corresponding edit part for the element beehive object the
	 * parameter. Will return <code>null</code> if no edit part is found.
	 * 
	 * @param beehiveObj
	 *            beehive element object
	 * @return the corresponding edit part of the object.
	 */
	public EditPart getEditpart(BeehiveElement beehiveObj) {
		if (beehiveObj != null) {
			// Looks the element up as a registry key first. Only on a miss does it scan every
			// entry with isEqualsTo and return the first match in iteration order. That scan is
			// linear in the registry size.
			EditPart part = (EditPart) getEditPartRegistry().get(beehiveObj);
			if (part == null) {
				Iterator<Map.Entry<Object, EditPart>> it = getEditPartRegistry().entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Object, EditPart> e = it.next();
					if (e.getKey() instanceof BeehiveElement && ((BeehiveElement) e.getKey()).isEqualsTo(beehiveObj)) {
						return e.getValue();
					}
				}
				return null;
			}
			return part;
		}
		// A null element always yields null.
		return null;
	}

}
