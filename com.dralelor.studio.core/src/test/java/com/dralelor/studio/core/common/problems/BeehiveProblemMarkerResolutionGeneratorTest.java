/*
 * Saves a pipelet descriptor naming a class that is absent from the Java cartridge project, runs
 * CheckAction on it the way the workbench calls an action delegate, and runs the first marker
 * resolution found among the pipelet's problem markers, expecting the class to exist afterwards. A
 * second test opens LocalizedStringChooseDialog with criteria whose pattern is meant to match no
 * pipeline and expects open() to return with no localized string chosen.
 */
package com.dralelor.studio.core.common.problems;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.view.action.CheckAction;
import com.dralelor.studio.view.dialog.LocalizedStringChooseDialog;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Studio > Check on a pipelet whose descriptor names a class that does not exist marks it with a
 * pipelet problem; Quick Fix offers the registered generator's solution, which writes the class.
 * The chooser of an existing localized string closes by itself when there is none to offer.
 */
@Tag("ui")
public class BeehiveProblemMarkerResolutionGeneratorTest {

	/**
	 * The same fully qualified name goes into the descriptor and into the findType lookup at the
	 * end.
	 */
	private static final String CLASS_NAME = "com.h15.pipelet.MissingClass"; //$NON-NLS-1$

	@Test
	public void quickFixWritesMissingPipeletClass() throws Exception {
		CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(
				CartridgeManager.getInstance().getCartridge(PipeletCreationWizardTest.javaCartridgeProject()));
		CartridgePipelet pipelet = registry.getOrCreatePipelet(CLASS_NAME, null);
		// The descriptor is saved before the check runs.
		pipelet.save();

		CheckAction check = new CheckAction();
		check.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// A bare Action gives the delegate the IAction its methods take.
		Action action = new Action() {};
		// selectionChanged comes before run, in the order the workbench calls them.
		check.selectionChanged(action, (ISelection)new StructuredSelection(pipelet));
		check.run(action);

		IMarkerResolution fix = null;
		IMarker invalidClass = null;
		StringBuilder problems = new StringBuilder();
		// Every message is appended with " / " so a failed assertion lists what the check
		// reported.
		for (IMarker marker : BeehiveMarkerManager.getMarkers(pipelet, false, "com.dralelor.studio.core.pipelet_problem", false)) { //$NON-NLS-1$
			problems.append(marker.getAttribute(IMarker.MESSAGE, "")).append(" / "); //$NON-NLS-1$ //$NON-NLS-2$
			// If several markers have resolutions, the last one wins and only its first resolution
			// is kept.
			if (IDE.getMarkerHelpRegistry().hasResolutions(marker)) {
				invalidClass = marker;
				fix = IDE.getMarkerHelpRegistry().getResolutions(marker)[0];
			}
		}
		assertNotNull(fix, "no quick fix among " + problems); //$NON-NLS-1$
		// The resolution runs on the marker it came from.
		fix.run(invalidClass);
		// A non-null findType means the class is now in the Java project.
		assertTrue(pipelet.getJavaProject().findType(CLASS_NAME) != null, fix.getLabel());
	}

	@Test
	public void localizedStringChooserWithNothingToOfferCloses() throws Exception {
		BeehiveElementSearchCriteria criteria = BeehiveElementSearchEngine.createSearchCriteria();
		criteria.setSearchedForClass(CartridgePipeline.class);
		criteria.setSearchPattern("H4NoSuchPipeline"); //$NON-NLS-1$
		criteria.setLocalizedStringProperty("Description"); //$NON-NLS-1$
		LocalizedStringChooseDialog dialog = new LocalizedStringChooseDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(CartridgeManager.getInstance().getCartridge(CartridgeProjectCreationWizardTest.cartridgeProject())), criteria);
		// If the dialog blocks on open, the test only gets past this line once the dialog has
		// closed.
		dialog.open();
		// Null means nothing was chosen.
		assertNull(dialog.getLocalizedString());
	}
}
