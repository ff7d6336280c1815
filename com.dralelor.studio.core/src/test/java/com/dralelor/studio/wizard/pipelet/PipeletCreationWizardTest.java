/*
 * Builds a Java cartridge with the New Java Cartridge wizard, drops the server's pipelet base
 * types into its source folder, then drives the New Pipelet wizard on it and looks the result up
 * in the cartridge's pipelet registry by class name. The helpers make a project or pipelet only
 * when it is missing, so workspace state lasts across tests and later calls reuse earlier results.
 * For example, two tests both ask for CheckStock and get the same pipelet. The tests check the
 * generated class and descriptor, the workbench adapter's children, pipelet lookup from a pipeline
 * node without a cartridge, and that the general properties part leaves the pipelet's flags set.
 */
package com.dralelor.studio.wizard.pipelet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.core.pipelet.CartridgePipeletWorkbenchAdapter;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.SinglePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.ui.viewsupport.BeehiveTreeItem;
import com.dralelor.studio.view.part.PipeletGeneralPropertiesPart;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.cartridge.JCartridgeProjectCreationWizard;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The New Pipelet wizard, run on a Java cartridge whose build path holds the server's pipelet base
 * types, writes the pipelet's Java class with its execute method and its descriptor, and the
 * cartridge's pipelet registry holds the new pipelet.
 */
@Tag("ui")
public class PipeletCreationWizardTest {

	private static final String CARTRIDGE = "h10_java_cartridge"; //$NON-NLS-1$

	/** The server's pipelet API as the core cartridge of a server install puts it on the build path. */
	private static final String[][] SERVER_TYPES = {
			{ "Pipelet", "public abstract class Pipelet {\n\tpublic static final int PIPELET_NEXT = 1;\n\tpublic static final int PIPELET_ERROR = 2;\n\tpublic void init() {\n\t}\n\tpublic abstract int execute(PipelineDictionary dict);\n}\n" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "PipelineDictionary", "public interface PipelineDictionary {\n\tObject get(String key);\n\tvoid put(String key, Object value);\n}\n" } }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * A Java cartridge made with the New Java Cartridge wizard, with the server's pipelet types in its
	 * source folder.
	 */
	public static IProject javaCartridgeProject() throws Exception {
		return javaCartridgeProject(CARTRIDGE);
	}

	public static IProject javaCartridgeProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			// Called for its side effect of setting the cartridge source directory option, which
			// it does when it first creates the plain test cartridge.
			CartridgeProjectCreationWizardTest.cartridgeProject(); // sets the cartridge source directory
			CartridgeProjectCreationWizardTest.runWizard(new JCartridgeProjectCreationWizard(), StructuredSelection.EMPTY, name);
			IJavaProject javaProject = JavaCore.create(project);
			IContainer folder = null;
			// Only the last source entry of the raw classpath is kept, and the steps below need at
			// least one.
			for (IClasspathEntry entry : javaProject.getRawClasspath()) {
				if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
					folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(entry.getPath());
			}
			// Creates the package folders one segment at a time, because a folder can only be
			// created once its parent exists.
			for (String segment : "com/dralelor/beehive/core/capi/pipeline".split("/")) { //$NON-NLS-1$ //$NON-NLS-2$
				folder = folder.getFolder(new org.eclipse.core.runtime.Path(segment));
				if (!folder.exists())
					((IFolder)folder).create(true, true, null);
			}
			for (String[] type : SERVER_TYPES) {
				// Each entry is a simple type name and its body, so the package line is put in
				// front and the file is named from the name, for example Pipelet.java.
				String source = "package com.dralelor.beehive.core.capi.pipeline;\n\n" + type[1]; //$NON-NLS-1$
				folder.getFile(new org.eclipse.core.runtime.Path(type[0] + ".java")).create( //$NON-NLS-1$
						new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, null);
			}
		}
		return project;
	}

	/**
	 * The pipelet of the given class in the Java cartridge, made with the wizard when it is not there yet.
	 */
	public static CartridgePipelet pipelet(String packageName, String className) throws Exception {
		return pipelet(javaCartridgeProject(), packageName, className);
	}

	public static CartridgePipelet pipelet(IProject project, String packageName, String className) throws Exception {
		CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(CartridgeManager.getInstance().getCartridge(project));
		// The key is the fully qualified class name, for example "com.h10.pipelet" and
		// "CheckStock" give "com.h10.pipelet.CheckStock". The registry fetched before the wizard
		// runs is searched again afterwards, so this relies on the same registry object being
		// updated.
		if (find(registry, packageName + "." + className) == null) { //$NON-NLS-1$
			PipeletCreationWizard wizard = new PipeletCreationWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// the class page: class name, package, super class
				Text[] fields = new Text[3];
				// Takes the first three Text widgets of the "pipeletClass" page in child order.
				// Only the class name and package are set, so the super class keeps the page's own
				// value. Unlike the shared runWizard helper, this search ignores visibility and
				// looks only at that page.
				collectTexts((Composite)wizard.getPage("pipeletClass").getControl(), fields, new int[1]); //$NON-NLS-1$
				fields[0].setText(className);
				fields[1].setText(packageName);
				// Drains pending UI events so the pages' modify listeners and validation run
				// before finishing.
				while (dialog.getShell().getDisplay().readAndDispatch()) {
					// let the pages validate what was typed
				}
				assertTrue(wizard.performFinish());
			}
			finally {
				// The dialog is closed even when performFinish fails the assertion.
				dialog.close();
			}
		}
		// Returns null when the wizard did not add the pipelet to the registry.
		return find(registry, packageName + "." + className); //$NON-NLS-1$
	}

	@Test
	public void createsPipeletDescriptorAndJavaClass() throws Exception {
		assertNotNull(PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(PipeletCreationWizard.NEW_PIPELET_WIZARD_ID));
		CartridgePipelet pipelet = pipelet("com.h10.pipelet", "CheckStock"); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotNull(pipelet);
		IFile descriptor = (IFile)pipelet.getAdapter(IFile.class);
		assertTrue(descriptor != null && descriptor.exists());
		IType type = pipelet.getJavaProject().findType("com.h10.pipelet.CheckStock"); //$NON-NLS-1$
		assertTrue(type != null && type.exists());
		String source = type.getCompilationUnit().getSource();
		// The generated class must extend the Pipelet type written into the cartridge and
		// implement its execute signature.
		assertTrue(source.contains("class CheckStock extends Pipelet") && source.contains("public int execute(PipelineDictionary dict)"), source); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void listsSessionPropertiesUnderThePipelet() throws Exception {
		CartridgePipelet pipelet = pipelet("com.h10.pipelet", "KeepCart"); //$NON-NLS-1$ //$NON-NLS-2$
		// Adds a session-in property keyed "Cart". The adapter is then expected to group it under
		// a "Session Properties" item among the pipelet's children.
		pipelet.createProperty("session-in", true).setPropertyKey("Cart"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> labels = new ArrayList<String>();
		for (Object child : new CartridgePipeletWorkbenchAdapter().getChildren(pipelet))
			labels.add(((BeehiveTreeItem)child).getLabel());
		assertTrue(labels.contains("Session Properties"), labels.toString()); //$NON-NLS-1$
	}

	@Test
	public void pipeletNodeWithoutCartridgeNameFindsItsPipelet() throws Exception {
		CartridgePipelet pipelet = pipelet("com.h10.pipelet", "CheckStock"); //$NON-NLS-1$ //$NON-NLS-2$
		// a pipeline file outside the pipelet's cartridge whose pipelet node names no cartridge
		CartridgePipeline pipeline = SinglePipelineRegistry.createRegistryForFile(Files.createTempDirectory("h10").toString()) //$NON-NLS-1$
				.createPipeline("NoSetId", true); //$NON-NLS-1$
		// The pipeline lives in a temporary directory outside any cartridge, so resolving the
		// node's pipelet has to search by name alone.
		CartridgePipelinePipeletNode node = (CartridgePipelinePipeletNode)pipeline.createNode(CartridgePipelinePipeletNode.class);
		node.getDPipeletNode().setPipeletName(pipelet.getIdentifyingName());
		assertEquals(pipelet.getClassName(), node.getPipelet().getClassName());
	}

	@Test
	public void generalPageKeepsThePipeletsFlags() throws Exception {
		CartridgePipelet pipelet = pipelet("com.h10.pipelet", "KeepFlags"); //$NON-NLS-1$ //$NON-NLS-2$
		// Both flags are set before the part reads the pipelet, so the assertions after it show
		// that synchronizing did not clear them.
		pipelet.setErrorConnector(true);
		pipelet.setTransactionRequired(true);
		// A child shell of the workbench window hosts the part, and disposing it in finally also
		// disposes the part's controls.
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			PipeletGeneralPropertiesPart part = new PipeletGeneralPropertiesPart(shell, PlatformUI.getWorkbench().getProgressService());
			part.setInput(pipelet);
			part.synchronizeProperties();
			while (shell.getDisplay().readAndDispatch()) {
				// let the page check the name it was given
			}
		}
		finally {
			shell.dispose();
		}
		assertTrue(pipelet.hasPipeletStatus(CartridgePipelet.FLAG_ERROR_CONNECTOR));
		assertTrue(pipelet.hasPipeletStatus(CartridgePipelet.FLAG_TRANSACTION_REQUIRED));
	}

	/**
	 * A linear search that casts every registry element to CartridgePipelet and returns the first
	 * whose class name matches, or null.
	 */
	private static CartridgePipelet find(CartridgePipeletRegistry registry, String className) {
		for (BeehiveElement element : registry.getPipelets()) {
			if (className.equals(((CartridgePipelet)element).getClassName()))
				return (CartridgePipelet)element;
		}
		return null;
	}

	/**
	 * Depth-first search with the count shared across recursion through the one-element array.
	 * Once the array is full, further Text widgets are skipped, but Composites are still walked.
	 */
	private static void collectTexts(Composite composite, Text[] texts, int[] count) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Text && count[0] < texts.length)
				texts[count[0]++] = (Text)child;
			else if (child instanceof Composite)
				collectTexts((Composite)child, texts, count);
		}
	}
}
