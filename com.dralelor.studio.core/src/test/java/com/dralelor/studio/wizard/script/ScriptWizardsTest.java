package com.dralelor.studio.wizard.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.view.BaseElementView;
import com.dralelor.studio.view.ControllerView;
import com.dralelor.studio.view.ScriptView;
import com.dralelor.studio.view.StudioViewsTest;
import com.dralelor.studio.view.dialog.ScriptFileDialog;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The New Script, New Script Module and New Controller wizards, run on a cartridge, write the new
 * file with the content of their generation template, and the element model finds it; the generated
 * script, module and controller pass the script editor's check. The open Scripts and Controllers
 * views list a new script in an existing folder and a new controller at once. The script file chooser
 * keeps the cartridge of the folder selected in it.
 */
@Tag("ui")
public class ScriptWizardsTest {

	private static IFile find(IProject project, String baseName) throws Exception {
		final IFile[] found = new IFile[1];
		project.accept(resource -> {
			if (resource instanceof IFile && resource.getName().startsWith(baseName + ".")) //$NON-NLS-1$
				found[0] = (IFile)resource;
			return true;
		});
		assertNotNull(found[0], baseName);
		return found[0];
	}

	private static void check(IProject project, String baseName, String content) throws Exception {
		IFile file = find(project, baseName);
		try (InputStream in = file.getContents()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(text.contains(content), text);
		}
		BeehiveElement element = file.getAdapter(BeehiveElement.class);
		assertNotNull(element, file.getFullPath().toString());
	}

	private static boolean waitForRow(Table table, String baseName) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			for (TableItem item : table.getItems())
				if (item.getData() instanceof BeehiveElement && ((BeehiveElement)item.getData()).getIdentifyingName().startsWith(baseName + ".")) //$NON-NLS-1$
					return true;
			if (!table.getDisplay().readAndDispatch())
				Thread.sleep(20);
		}
		return false;
	}

	/** Shows the view and waits for its first fill: changes while it retrieves are left to that fill. */
	private static Table show(String id) throws Exception {
		BaseElementView view = (BaseElementView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
		StudioViewsTest.settle(view);
		return ((TableViewer)view.getViewer()).getTable();
	}

	@Test
	public void scriptModuleAndControllerWizards() throws Exception {
		IProject project = CartridgeProjectCreationWizardTest.cartridgeProject();
		for (String id : new String[] { "com.dralelor.studio.beehiveScriptCreationWizard", //$NON-NLS-1$
				"com.dralelor.studio.beehiveScriptModuleCreationWizard", "com.dralelor.studio.beehiveControllerCreationWizard" }) //$NON-NLS-1$ //$NON-NLS-2$
			assertNotNull(PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id), id);

		// folder, then script name
		CartridgeProjectCreationWizardTest.runWizard(new ScriptCreationWizard(), new StructuredSelection(project), "checkout", "h2script"); //$NON-NLS-1$ //$NON-NLS-2$
		check(project, "h2script", "function execute(args)"); //$NON-NLS-1$ //$NON-NLS-2$
		// a second script in the now existing folder shows in the open Scripts view at once
		Table scripts = show(ScriptView.SCRIPT_VIEW_ID);
		CartridgeProjectCreationWizardTest.runWizard(new ScriptCreationWizard(), new StructuredSelection(project), "checkout", "h2second"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(waitForRow(scripts, "h2second"), "h2second"); //$NON-NLS-1$ //$NON-NLS-2$

		CartridgeProjectCreationWizardTest.runWizard(new ScriptModuleCreationWizard(), new StructuredSelection(project), "util", "h2module"); //$NON-NLS-1$ //$NON-NLS-2$
		check(project, "h2module", "module.exports"); //$NON-NLS-1$ //$NON-NLS-2$
		// a module in the scripts folder itself, typed with a closing slash
		CartridgeProjectCreationWizardTest.runWizard(new ScriptModuleCreationWizard(), new StructuredSelection(project), "cartridge/scripts/", "h2rootmodule"); //$NON-NLS-1$ //$NON-NLS-2$
		check(project, "h2rootmodule", "module.exports"); //$NON-NLS-1$ //$NON-NLS-2$

		// the open Controllers view lists the new controller at once
		Table controllers = show(ControllerView.CONTROLLER_VIEW_ID);
		CartridgeProjectCreationWizardTest.runWizard(new ControllerCreationWizard(), new StructuredSelection(project), "H2Cart"); //$NON-NLS-1$
		check(project, "H2Cart", "Controller controllers/H2Cart"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(waitForRow(controllers, "H2Cart"), "H2Cart"); //$NON-NLS-1$ //$NON-NLS-2$
		// the script editors the wizards open find no problem in the generated script, module and controller
		for (String baseName : new String[] { "h2script", "h2module", "H2Cart" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (IMarker marker : find(project, baseName).findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
				fail(baseName + ": " + marker.getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void moduleFolderBesideAnIgnoredFolderIsAccepted() throws Exception {
		ScriptModuleCreationWizard wizard = new ScriptModuleCreationWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(CartridgeProjectCreationWizardTest.cartridgeProject()));
		ScriptModuleGeneralPropertiesPage page = new ScriptModuleGeneralPropertiesPage(wizard.getScript());
		// the folder tree offers cartridge/formsutil; only cartridge/forms and what lies below it are refused
		assertNull(page.getFolderPathErrorMessage("cartridge/formsutil")); //$NON-NLS-1$
		assertNotNull(page.getFolderPathErrorMessage("cartridge/forms/util")); //$NON-NLS-1$
	}

	@Test
	public void scriptChooserKeepsTheCartridgeOfTheSelectedFolder() throws Exception {
		Cartridge first = CartridgeManager.getInstance().getCartridge(CartridgeProjectCreationWizardTest.cartridgeProject());
		Cartridge second = CartridgeManager.getInstance().getCartridge(PipeletCreationWizardTest.javaCartridgeProject());
		ScriptFileDialog dialog = new ScriptFileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), first);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// the dialog opens with the first cartridge expanded; expand the second, then select the first's scripts folder
			Tree tree = tree(dialog.getShell());
			Event event = new Event();
			for (TreeItem item : tree.getItems()) {
				if (item.getData() == second) {
					event.item = item;
					tree.notifyListeners(SWT.Expand, event);
					item.setExpanded(true);
				}
				else if (item.getData() == first)
					tree.setSelection(item.getItem(0));
			}
			tree.notifyListeners(SWT.Selection, new Event());
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) {
				if (!tree.getDisplay().readAndDispatch())
					Thread.sleep(20);
			}
			assertSame(first, dialog.getCartridge());
			assertEquals(ScriptUtil.getScriptsFolder(first), dialog.getScriptsFolder());
		}
		finally {
			dialog.close();
		}
	}

	private static Tree tree(Composite composite) {
		for (Control child : composite.getChildren()) {
			Tree tree = child instanceof Tree ? (Tree)child : child instanceof Composite ? tree((Composite)child) : null;
			if (tree != null)
				return tree;
		}
		return null;
	}
}
