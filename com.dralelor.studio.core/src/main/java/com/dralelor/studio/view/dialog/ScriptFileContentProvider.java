/*
 * Supplies tree content for browsing script files. A server input yields its open cartridges that
 * belong to a project, a cartridge yields its scripts folder, and a folder yields its members.
 * Lookup failures are logged and give null instead of an array. getChildren also records the most
 * recently expanded cartridge, which getCartridge returns.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.script.ScriptUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ScriptFileContentProvider implements ITreeContentProvider {

	/**
	 * Starts as the constructor's cartridge and is replaced whenever getChildren is asked for a
	 * cartridge's children; dispose sets it to null.
	 */
	private Cartridge	cartridge;

	public ScriptFileContentProvider(Cartridge cartridge) {
		this.cartridge = cartridge;
	}

	@Override
	public Object[] getChildren(Object element) {
		if (element != null && element instanceof IFolder)
			try {
				// members(false) leaves out phantom resources.
				return ((IFolder) element).members(false);
			} catch (Exception ex) {
				BeehivePlugin.log(ex);
				return null;
			}
		if (element instanceof Cartridge) {

		    IFolder scriptFolder = null;
			try {
                scriptFolder = ScriptUtil.getScriptsFolder((Cartridge)element);
                // Assigned only after the scripts folder was found, so a failed lookup keeps the
                // previous cartridge.
                this.cartridge = (Cartridge)element;
            } catch (CoreException e) {
                BeehivePlugin.log("Could not locate Scripts folder");
                return null;
            }

			return new Object[] { scriptFolder };

		}
		return null;
	}

	@Override
	public Object getParent(Object element) {
		// Parents are never reported, so the provider only walks downward from the input.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element == null)
			return false;
		// Every folder reports children, even an empty one; its real members are fetched on
		// expansion.
		if (element instanceof IFolder)
			return true;
		if (element instanceof Cartridge)
			return true;
		return false;
	}

	@Override
	public Object[] getElements(Object element) {
		if (element instanceof Cartridge) {
		    IFolder scriptFolder = null;
            try {
                scriptFolder = ScriptUtil.getScriptsFolder((Cartridge)element);
            } catch (CoreException e) {
                BeehivePlugin.log("Could not locate Scripts folder");
                return null;
            }
            return new Object[] { scriptFolder };
		}
		if (element instanceof IFolder) {
			try {
				return ((IFolder) element).members(false);
			} catch (Exception ex) {
				BeehivePlugin.log(ex);
				return null;
			}
		}
		if (element instanceof BeehiveServer) {
			try {
				BeehiveElement[] elements = ((BeehiveServer) element)
						.getChildrenElements();
				if (elements == null)
					return elements;

				// Works in two passes. The first counts elements that have a project and an open
				// cartridge, and the second copies them into an array of exactly that size: 3
				// elements of which 2 qualify give a 2-element array. When none qualify, null is
				// returned rather than an empty array.
				int count = 0;
				for (int i = 0; i < elements.length; i++) {
					if (elements[i].getBeehiveProject() != null
							&& elements[i].getCartridge().isOpen())
						count += 1;
				}
				if (count > 0) {
					int idx = 0;
					BeehiveElement[] tmpElements = new BeehiveElement[count];
					for (int i = 0; i < elements.length; i++) {
						if (elements[i].getBeehiveProject() != null
								&& elements[i].getCartridge().isOpen())
							tmpElements[idx++] = elements[i];
					}
					return tmpElements;
				} else
					return null;
			} catch (Exception ex) {
				BeehivePlugin.log(ex);
				return null;
			}
		}
		return null;
	}

	@Override
	public void dispose() {
		// Drops the cartridge reference, so getCartridge returns null afterwards.
		this.cartridge = null;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * 
	 * @return Cartridge
	 */
	public Cartridge getCartridge() {
		return this.cartridge;
	}

}
