package com.dralelor.studio.wizard.pipeline;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The New Pipeline wizard, run on a cartridge with a pipeline name, saves the pipeline file and the
 * cartridge's pipeline registry holds the new pipeline.
 */
@Tag("ui")
public class PipelineCreationWizardTest {

	/**
	 * The pipeline "H2Pipeline" of the test cartridge, made with the wizard when it is not there yet.
	 */
	public static CartridgePipeline pipeline() throws Exception {
		IProject project = CartridgeProjectCreationWizardTest.cartridgeProject();
		CartridgePipelineRegistry registry = CartridgePipelineRegistry.getCartridgePipelineRegistry(CartridgeManager.getInstance().getCartridge(project));
		if (registry.getDescribableBaseElementByBaseName("H2Pipeline") == null) //$NON-NLS-1$
			CartridgeProjectCreationWizardTest.runWizard(new PipelineCreationWizard(), new StructuredSelection(project), "H2Pipeline"); //$NON-NLS-1$
		return (CartridgePipeline)registry.getDescribableBaseElementByBaseName("H2Pipeline"); //$NON-NLS-1$
	}

	@Test
	public void createsPipelineInTheRegistry() throws Exception {
		assertNotNull(PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("com.dralelor.studio.beehivePipelineCreationWizard")); //$NON-NLS-1$
		CartridgePipeline pipeline = pipeline();
		assertNotNull(pipeline);
		IFile file = (IFile)pipeline.getAdapter(IFile.class);
		assertTrue(file != null && file.exists());
	}
}
