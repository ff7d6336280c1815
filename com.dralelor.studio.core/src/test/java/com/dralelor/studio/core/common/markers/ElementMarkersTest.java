/*
 * Tests that element bookmarks and tasks created through BeehiveMarkerManager on the cartridge of
 * the wizard test's cartridge project have the workspace bookmark or task type and the persistent
 * element marker type, keep their message and resolve back to the same cartridge. A second test
 * deletes a weak connected problem marker on that project and waits until the project is gone from
 * the weak connected resources of the .project file the marker names as its creator.
 */
package com.dralelor.studio.core.common.markers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Bookmarks and tasks set on an element, as the Add Bookmark/Add Task actions set them, are
 * bookmarks/tasks of the workspace and persistent element markers that lead back to the element.
 */
@Tag("ui")
public class ElementMarkersTest {

	@Test
	public void bookmarkAndTaskOnElement() throws Exception {
		Cartridge cartridge = CartridgeManager.getInstance().getCartridge(CartridgeProjectCreationWizardTest.cartridgeProject());
		// Each row pairs a studio marker type with the platform type it must derive from, so the
		// loop creates two markers on the cartridge.
		String[][] kinds = { { "com.dralelor.studio.core.beehive_element_bookmark", IMarker.BOOKMARK }, //$NON-NLS-1$
				{ "com.dralelor.studio.core.beehive_element_task", IMarker.TASK } }; //$NON-NLS-1$
		for (String[] kind : kinds) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put(IMarker.MESSAGE, "look here"); //$NON-NLS-1$
			IMarker marker = BeehiveMarkerManager.createMarker(cartridge, attributes, kind[0]);
			assertNotNull(marker);
			assertTrue(marker.isSubtypeOf(kind[1]), kind[0]);
			assertTrue(marker.isSubtypeOf("com.dralelor.studio.core.beehive_element_persistent_marker"), kind[0]); //$NON-NLS-1$
			assertEquals("look here", marker.getAttribute(IMarker.MESSAGE)); //$NON-NLS-1$
			// assertSame: the marker must resolve to this very cartridge instance, not just an
			// equal one.
			assertSame(cartridge, BeehiveMarkerManager.getBeehiveElement(marker));
			// At least one marker of this kind must then be found on the cartridge.
			assertTrue(BeehiveMarkerManager.getMarkers(cartridge, false, kind[0], true).length > 0, kind[0]);
		}
	}

	@Test
	public void deletedWeakConnectedMarkerNoLongerLeadsToItsResource() throws Exception {
		IProject project = CartridgeProjectCreationWizardTest.cartridgeProject();
		IResource creator = project.getFile(".project"); //$NON-NLS-1$
		// The result is discarded; the creator's lookup is only read once before the marker
		// exists.
		BeehiveProblemMarkerManager.getWeakConnectedMarkerResources(creator);
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The creator-path attribute holds the OS form of the file's full path, which ties the
		// marker on the project to the .project file.
		attributes.put("creator-path", creator.getFullPath().toOSString()); //$NON-NLS-1$
		IMarker marker = project.createMarker("com.dralelor.studio.core.weak_connected_problem", attributes); //$NON-NLS-1$
		// While the marker existed, the project is what the creator's lookup would report; the
		// loop below polls for up to 10000 ms until that stops.
		marker.delete();
		// the workspace may broadcast the removal a moment later, from its notification job
		for (long end = System.currentTimeMillis() + 10000; BeehiveProblemMarkerManager.getWeakConnectedMarkerResources(creator)
				.contains(project) && System.currentTimeMillis() < end;) {
			// Display.getCurrent() is null off the UI thread, so this must run there;
			// readAndDispatch returns false when no event waits, and only then does the loop sleep
			// 20 ms.
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
		}
		assertFalse(BeehiveProblemMarkerManager.getWeakConnectedMarkerResources(creator).contains(project));
	}
}
