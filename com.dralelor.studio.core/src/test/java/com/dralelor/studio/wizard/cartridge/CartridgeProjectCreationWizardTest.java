package com.dralelor.studio.wizard.cartridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.tests.TestRunner;
import com.dralelor.studio.view.CartridgeView;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.wizard.template.TemplateCreationWizard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The New Cartridge wizard, opened as registered and finished with a cartridge id, creates a cartridge
 * project with the cartridge nature and its .tern-project; the element model then knows the cartridge
 * with its registries, and the Cartridge Explorer opens on it. The New Template wizard, run on that
 * cartridge, writes the template from the generation template and the model finds it. A saved
 * template's problems become markers of the Problems view, and go when the template is mended. A
 * cartridge properties file that cannot be read is not overwritten by a save.
 */
@Tag("ui")
public class CartridgeProjectCreationWizardTest {

	private static final String CARTRIDGE = "h2_wizard_cartridge"; //$NON-NLS-1$

	/**
	 * Opens the wizard as the workbench would, types the given texts into its text fields in order
	 * and finishes it.
	 */
	public static void runWizard(Wizard wizard, IStructuredSelection selection, String... texts) {
		((IWorkbenchWizard)wizard).init(PlatformUI.getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			List<Text> fields = new ArrayList<Text>();
			collectTexts(dialog.getShell(), fields);
			for (int i = 0; i < texts.length; i++) {
				if (texts[i] != null)
					fields.get(i).setText(texts[i]);
			}
			while (dialog.getShell().getDisplay().readAndDispatch()) {
				// let the pages validate what was typed
			}
			assertTrue(wizard.performFinish());
		}
		finally {
			dialog.close();
		}
	}

	public static IProject cartridgeProject() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(CARTRIDGE);
		if (!project.exists()) {
			// cartridge sources go to the workspace, not to the default user home
			BeehiveOptions.setValue("com.dralelor.studio.options.cartridge.source.directory", //$NON-NLS-1$
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
			runWizard(new CartridgeProjectCreationWizard(), StructuredSelection.EMPTY, CARTRIDGE);
			// a job loads the new cartridge; until it is done the model answers for the cartridges before it
			awaitJobs();
		}
		return project;
	}

	/** Waits for the jobs a cartridge added or removed starts, and runs the refreshes they post. */
	public static void awaitJobs() throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !TestRunner.jobsDone() && System.currentTimeMillis() < end;) {
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
		}
		while (Display.getCurrent().readAndDispatch()) {
			// run the refreshes the jobs posted
		}
	}

	@Test
	public void createsCartridgeProjectSeenByTheModel() throws Exception {
		assertNotNull(PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(CartridgeProjectCreationWizard.NEW_PROJECT_WIZARD_ID));
		IProject project = cartridgeProject();
		assertTrue(project.isOpen());
		assertTrue(project.hasNature(BeehiveProject.NATURE_ID));
		assertTrue(project.getFile(".tern-project").exists()); //$NON-NLS-1$

		Cartridge cartridge = CartridgeManager.getInstance().getCartridge(project);
		assertNotNull(cartridge);
		assertEquals(CARTRIDGE, cartridge.getIdentifyingName());
		assertNotNull(CartridgePipeletRegistry.getCartridgePipeletRegistry(cartridge));

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertTrue(page.showView(CartridgeView.CARTRIDGE_VIEW_ID) instanceof CartridgeView);
	}

	@Test
	public void specificPropertiesListTheCartridgeEntries() throws Exception {
		// the wizard writes id and multipleLanguageStorefront under the cartridge's prefix
		List keys = CartridgeManager.getInstance().getCartridge(cartridgeProject()).getCartridgeSpecificPropertyKeys();
		assertTrue(keys.contains("multipleLanguageStorefront"), keys.toString()); //$NON-NLS-1$
	}

	@Test
	public void unreadablePropertiesAreNotOverwritten() throws Exception {
		IProject project = cartridgeProject();
		CartridgeManager manager = CartridgeManager.getInstance();
		IFile file = manager.getCartridgeDescriptor(project).getPropertiesFile();
		byte[] original;
		try (InputStream in = file.getContents()) {
			original = in.readAllBytes();
		}
		// a malformed escape in the first line: none of the entries load
		String malformed = "broken=\\u00zz\n" + new String(original, StandardCharsets.ISO_8859_1); //$NON-NLS-1$
		try {
			file.setContents(new ByteArrayInputStream(malformed.getBytes(StandardCharsets.ISO_8859_1)), true, false, null);
			manager.expireCartridgeDescriptorMap(project.getName());
			CartridgeDescriptor descriptor = manager.getCartridgeDescriptor(project);
			descriptor.setProperty("classname", "com.h20.Servlet"); //$NON-NLS-1$ //$NON-NLS-2$
			assertThrows(CoreException.class, () -> descriptor.saveProperties(new NullProgressMonitor()));
			try (InputStream in = file.getContents()) {
				assertEquals(malformed, new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
		finally {
			file.setContents(new ByteArrayInputStream(original), true, false, null);
			manager.expireCartridgeDescriptorMap(project.getName());
		}
	}

	@Test
	public void templateWizardAddsTemplateToTheModel() throws Exception {
		assertNotNull(PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("com.dralelor.studio.beehiveTemplateCreationWizard")); //$NON-NLS-1$
		IProject project = cartridgeProject();
		// folder field, then template name
		runWizard(new TemplateCreationWizard(), new StructuredSelection(project), "product", "productdetails"); //$NON-NLS-1$ //$NON-NLS-2$

		final IFile[] found = new IFile[1];
		project.accept(resource -> {
			if ("productdetails.isml".equals(resource.getName())) //$NON-NLS-1$
				found[0] = (IFile)resource;
			return true;
		});
		assertNotNull(found[0]);
		assertTrue(found[0].getFullPath().toString().contains("/product/"), found[0].getFullPath().toString()); //$NON-NLS-1$
		try (InputStream in = found[0].getContents()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("productdetails")); //$NON-NLS-1$
		}
		BeehiveElement element = found[0].getAdapter(BeehiveElement.class);
		assertNotNull(element);
		assertTrue(element instanceof CartridgeTemplate || element instanceof CartridgeTemplateFileElement, element.getClass().getName());
	}

	@Test
	public void savedTemplateProblemsBecomeMarkers() throws Exception {
		IFile template = cartridgeProject().getFile("broken.isml"); //$NON-NLS-1$
		// an unclosed isif and an isset without its name; the ${...} condition is fine
		template.create(new ByteArrayInputStream("<isif condition=\"${true}\">\n<isset value=\"#1#\">\n".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		assertEquals(2, waitForMarkers(template, 2).length);
		template.setContents(new ByteArrayInputStream("<isif condition=\"${true}\">\n<isset name=\"x\" value=\"#1#\">\n</isif>\n".getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$
		assertEquals(0, waitForMarkers(template, 0).length);
	}

	/** The problem markers of the file once there are count of them, or after 30 s. */
	private static IMarker[] waitForMarkers(IFile file, int count) throws Exception {
		IMarker[] markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		for (long end = System.currentTimeMillis() + 30000; markers.length != count && System.currentTimeMillis() < end;) {
			while (PlatformUI.getWorkbench().getDisplay().readAndDispatch()) {
				// let the build and validation jobs report
			}
			Thread.sleep(100);
			markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		}
		return markers;
	}

	private static void collectTexts(Composite composite, List<Text> texts) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Text && child.isVisible())
				texts.add((Text)child);
			else if (child instanceof Composite)
				collectTexts((Composite)child, texts);
		}
	}
}
