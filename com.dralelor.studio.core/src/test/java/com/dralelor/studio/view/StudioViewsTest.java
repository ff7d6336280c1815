package com.dralelor.studio.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.ui.viewsupport.LazyBeehiveTableViewer;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizard;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;
import com.dralelor.studio.wizard.pipeline.PipelineCreationWizard;
import com.dralelor.studio.wizard.script.ScriptCreationWizard;
import com.dralelor.studio.wizard.template.TemplateCreationWizard;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The Cartridge Explorer and the list and dictionary views open under their ids in a workspace
 * holding a cartridge. The open Templates and Scripts views list a template and a script put into a
 * new subfolder, by their wizards or copied in and refreshed, at once, and their headers count the
 * rows as on reopening, and so are new subfolders under two different folders found by one refresh; the
 * Pipelets view, open while the wizard makes two pipelets, lists them at once; the open Pipelines,
 * Pipelets and Templates views list what the wizards make in a cartridge made while they are open;
 * the open Templates view lists the templates of a cartridge imported as an existing project, the
 * Pipelines and Pipelets views keep the rows of the other cartridges when a cartridge is removed, and
 * the Pipelines view lists a cartridge made after change operations ran on several threads at once.
 */
@Tag("ui")
public class StudioViewsTest {

	@Test
	public void viewsOpen() throws Exception {
		CartridgeProjectCreationWizardTest.cartridgeProject();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Class<?>[] views = { CartridgeView.class, PipelineView.class, PipeletView.class, TemplateView.class, ScriptView.class,
				ControllerView.class, DictionaryView.class };
		String[] ids = { "cartridgeView", "pipelineView", "pipeletView", "templateView", "scriptView", "controllerView", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"dictionaryView" }; //$NON-NLS-1$
		for (int i = 0; i < ids.length; i++) {
			IViewPart view = page.showView("com.dralelor.studio.ui.views." + ids[i]); //$NON-NLS-1$
			assertEquals(views[i], view.getClass());
		}
	}

	@Test
	public void newSubfoldersShowInTemplatesAndScripts() throws Exception {
		IProject project = CartridgeProjectCreationWizardTest.cartridgeProject();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BeehiveTableView templates = (BeehiveTableView)page.showView(TemplateView.TEMPLATE_VIEW_ID);
		BeehiveTableView scripts = (BeehiveTableView)page.showView(ScriptView.SCRIPT_VIEW_ID);
		settle(templates);
		settle(scripts);

		// folder, then name: both folders are new
		CartridgeProjectCreationWizardTest.runWizard(new TemplateCreationWizard(), new StructuredSelection(project), "h26tdir", "h26template"); //$NON-NLS-1$ //$NON-NLS-2$
		CartridgeProjectCreationWizardTest.runWizard(new ScriptCreationWizard(), new StructuredSelection(project), "h26sdir", "h26script"); //$NON-NLS-1$ //$NON-NLS-2$
		// a new folder with a file copied in beside each, found by a refresh (F5)
		for (String name : new String[] { "h26template.isml", "h26script.ds" }) { //$NON-NLS-1$ //$NON-NLS-2$
			IFile made = (IFile)find(project, name);
			Path copy = made.getParent().getParent().getLocation().toFile().toPath().resolve("h26copy"); //$NON-NLS-1$
			Files.createDirectories(copy);
			Files.copy(made.getLocation().toFile().toPath(), copy.resolve("h26copied" + name.substring(name.indexOf('.')))); //$NON-NLS-1$
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		for (BeehiveTableView view : new BeehiveTableView[] { templates, scripts }) {
			awaitShown(view, view == templates ? "h26template" : "h26script"); //$NON-NLS-1$ //$NON-NLS-2$
			awaitShown(view, "h26copied"); //$NON-NLS-1$
			// the header as the view shows it on reopening, after a refresh
			String live = view.getContentDescription();
			view.getViewer().refresh();
			settle(view);
			assertEquals(view.getContentDescription(), live);
		}

		// one refresh bringing new subfolders under two different folders that are there already
		for (String name : new String[] { "h26template.isml", "h26script.ds" }) { //$NON-NLS-1$ //$NON-NLS-2$
			IFile made = (IFile)find(project, name);
			Path parent = made.getParent().getParent().getLocation().toFile().toPath();
			for (String folder : new String[] { made.getParent().getName() + "/h26more", "h26copy/h26extra" }) { //$NON-NLS-1$ //$NON-NLS-2$
				Files.createDirectories(parent.resolve(folder));
				Files.copy(made.getLocation().toFile().toPath(), parent.resolve(folder).resolve(folder.substring(folder.indexOf('/') + 1) + name.substring(name.indexOf('.'))));
			}
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		for (BeehiveTableView view : new BeehiveTableView[] { templates, scripts }) {
			awaitShown(view, "h26more"); //$NON-NLS-1$
			awaitShown(view, "h26extra"); //$NON-NLS-1$
		}
	}

	@Test
	public void listsWhatIsMadeInACartridgeMadeWhileTheViewsAreOpen() throws Exception {
		CartridgeProjectCreationWizardTest.cartridgeProject();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BeehiveTableView[] views = { (BeehiveTableView)page.showView(PipelineView.PIPELINE_VIEW_ID),
				(BeehiveTableView)page.showView(PipeletView.PIPELET_VIEW_ID), (BeehiveTableView)page.showView(TemplateView.TEMPLATE_VIEW_ID) };
		for (BeehiveTableView view : views)
			settle(view);

		IProject project = PipeletCreationWizardTest.javaCartridgeProject("h29_cartridge"); //$NON-NLS-1$
		// a job loads the new cartridge; the views take it up before anything is made in it
		CartridgeProjectCreationWizardTest.awaitJobs();
		for (BeehiveTableView view : views)
			settle(view);
		CartridgeProjectCreationWizardTest.runWizard(new PipelineCreationWizard(), new StructuredSelection(project), "H29Pipeline"); //$NON-NLS-1$
		PipeletCreationWizardTest.pipelet(project, "com.h29.pipelet", "H29Pipelet"); //$NON-NLS-1$ //$NON-NLS-2$
		CartridgeProjectCreationWizardTest.runWizard(new TemplateCreationWizard(), new StructuredSelection(project), "h29dir", "h29template"); //$NON-NLS-1$ //$NON-NLS-2$
		String[] names = { "H29Pipeline", "H29Pipelet", "h29template" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < views.length; i++)
			awaitShown(views[i], names[i]);
	}

	@Test
	public void listsTheTemplatesOfAnImportedCartridge() throws Exception {
		CartridgeProjectCreationWizardTest.cartridgeProject();
		BeehiveTableView templates = (BeehiveTableView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(TemplateView.TEMPLATE_VIEW_ID);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("h32_imported"); //$NON-NLS-1$
		CartridgeProjectCreationWizardTest.runWizard(new CartridgeProjectCreationWizard(), StructuredSelection.EMPTY, project.getName());
		CartridgeProjectCreationWizardTest.awaitJobs();
		CartridgeProjectCreationWizardTest.runWizard(new TemplateCreationWizard(), new StructuredSelection(project), "h32dir", "h32template"); //$NON-NLS-1$ //$NON-NLS-2$
		IPath location = project.getLocation();
		project.delete(false, true, null);
		CartridgeProjectCreationWizardTest.awaitJobs();
		settle(templates);

		// File > Import > Existing Projects into Workspace: the folders come with a background refresh
		IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(location.append(".project")); //$NON-NLS-1$
		project.create(description, null);
		project.open(IResource.BACKGROUND_REFRESH, null);
		awaitShown(templates, "h32template"); //$NON-NLS-1$
	}

	@Test
	public void keepsTheRowsOfOtherCartridgesWhenACartridgeIsRemoved() throws Exception {
		IProject[] kept = { CartridgeProjectCreationWizardTest.cartridgeProject(), PipeletCreationWizardTest.javaCartridgeProject() };
		CartridgeProjectCreationWizardTest.runWizard(new PipelineCreationWizard(), new StructuredSelection(kept[0]), "H32First"); //$NON-NLS-1$
		CartridgeProjectCreationWizardTest.runWizard(new PipelineCreationWizard(), new StructuredSelection(kept[1]), "H32Second"); //$NON-NLS-1$
		PipeletCreationWizardTest.pipelet("com.h32.pipelet", "H32Pipelet"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject removed = ResourcesPlugin.getWorkspace().getRoot().getProject("h32_removed"); //$NON-NLS-1$
		CartridgeProjectCreationWizardTest.runWizard(new CartridgeProjectCreationWizard(), StructuredSelection.EMPTY, removed.getName());
		CartridgeProjectCreationWizardTest.awaitJobs();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BeehiveTableView[] views = { (BeehiveTableView)page.showView(PipelineView.PIPELINE_VIEW_ID),
				(BeehiveTableView)page.showView(PipeletView.PIPELET_VIEW_ID) };
		List<List<String>> rows = new ArrayList<List<String>>();
		List<Object[]> dropped = new ArrayList<Object[]>();
		for (BeehiveTableView view : views) {
			settle(view);
			rows.add(rows(view));
			List<Object> elements = new ArrayList<Object>();
			for (TableItem item : view.getTableViewer().getTable().getItems())
				elements.add(item.getData());
			dropped.add(elements.toArray());
		}

		// a removal drops every cartridge and loads the others again
		removed.delete(false, true, null);
		CartridgeProjectCreationWizardTest.awaitJobs();
		for (int i = 0; i < views.length; i++) {
			settle(views[i]);
			assertEquals(rows.get(i), rows(views[i]));
			// the dropped registries' removals, when they come while a refresh writes the reloaded rows
			LazyBeehiveTableViewer viewer = (LazyBeehiveTableViewer)views[i].getTableViewer();
			viewer.refresh();
			for (long end = System.currentTimeMillis() + 20000; !viewer.isRefreshing() && System.currentTimeMillis() < end;)
				Thread.sleep(5);
			viewer.remove(dropped.get(i));
			settle(views[i]);
			assertEquals(rows.get(i), rows(views[i]));
			// and when they come after it
			viewer.remove(dropped.get(i));
			assertEquals(rows.get(i), rows(views[i]));
			assertTrue(views[i].getContentDescription().contains(" " + rows.get(i).size() + " items"), views[i].getContentDescription()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void listsANewCartridgeAfterChangeOperationsOnSeveralThreadsAtOnce() throws Exception {
		CartridgeProjectCreationWizardTest.cartridgeProject();
		BeehiveTableView pipelines = (BeehiveTableView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(PipelineView.PIPELINE_VIEW_ID);
		settle(pipelines);
		// resource events, the reload of the cartridges after a removal and the views' jobs open and
		// close change operations on their own threads at once
		for (int i = 0; i < 4; i++) {
			Job.create("h35 changes", monitor -> { //$NON-NLS-1$
				for (int k = 0; k < 100000; k++) {
					BeehiveElementManager.getInstance().startBeehiveElementChange();
					BeehiveElementManager.getInstance().finishBeehiveElementChange();
				}
			}).schedule();
		}
		CartridgeProjectCreationWizardTest.awaitJobs();

		IProject made = PipeletCreationWizardTest.javaCartridgeProject("h35_cartridge"); //$NON-NLS-1$
		CartridgeProjectCreationWizardTest.awaitJobs();
		CartridgeProjectCreationWizardTest.runWizard(new PipelineCreationWizard(), new StructuredSelection(made), "H35Pipeline"); //$NON-NLS-1$
		awaitShown(pipelines, "H35Pipeline"); //$NON-NLS-1$
	}

	@Test
	public void listsWizardMadePipelets() throws Exception {
		PipeletCreationWizardTest.javaCartridgeProject();
		PipeletView view = (PipeletView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(PipeletView.PIPELET_VIEW_ID);
		settle(view);
		CartridgePipelet[] pipelets = { PipeletCreationWizardTest.pipelet("com.h10.pipelet", "RoundTotal"), //$NON-NLS-1$ //$NON-NLS-2$
				PipeletCreationWizardTest.pipelet("com.h10.pipelet", "TaxTotal") }; //$NON-NLS-1$ //$NON-NLS-2$
		List<Object> shown = new ArrayList<Object>();
		long end = System.currentTimeMillis() + 10000;
		while ((!shown.contains(pipelets[0]) || !shown.contains(pipelets[1])) && System.currentTimeMillis() < end) {
			dispatch();
			shown.clear();
			for (TableItem item : view.getTableViewer().getTable().getItems())
				shown.add(item.getData());
		}
		assertTrue(shown.contains(pipelets[0]) && shown.contains(pipelets[1]), shown.toString());
	}

	@Test
	public void pipelinesAndPipeletsViewsHaveADescriptionColumn() throws Exception {
		CartridgeProjectCreationWizardTest.cartridgeProject();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (String id : new String[] { PipelineView.PIPELINE_VIEW_ID, PipeletView.PIPELET_VIEW_ID }) {
			List<String> labels = new ArrayList<String>();
			for (TableColumn column : ((BeehiveTableView)page.showView(id)).getTableViewer().getTable().getColumns())
				labels.add(column.getText());
			assertTrue(labels.contains("Description"), id + " " + labels); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void savePartListenerSubclassHearsDeactivation() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView(PipelineView.PIPELINE_VIEW_ID);
		List<IWorkbenchPart> deactivated = new ArrayList<IWorkbenchPart>();
		new SavePartListener() {
			protected void handlePartDeactivated(IWorkbenchPart part) {
				deactivated.add(part);
			}
		}.partDeactivated(page.getReference(view));
		assertEquals(List.of(view), deactivated);
	}

	private static void awaitShown(BeehiveTableView view, String baseName) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !shows(view, baseName) && System.currentTimeMillis() < end;)
			dispatch();
		assertTrue(shows(view, baseName), baseName + " in " + rows(view)); //$NON-NLS-1$
	}

	private static List<String> rows(BeehiveTableView view) {
		List<String> shown = new ArrayList<String>();
		for (TableItem item : view.getTableViewer().getTable().getItems())
			shown.add(((BeehiveElement)item.getData()).getIdentifyingName());
		return shown;
	}

	private static boolean shows(BeehiveTableView view, String baseName) {
		for (TableItem item : view.getTableViewer().getTable().getItems())
			if ((((BeehiveElement)item.getData()).getIdentifyingName() + ".").startsWith(baseName + ".")) //$NON-NLS-1$ //$NON-NLS-2$
				return true;
		return false;
	}

	private static IResource find(IProject project, String name) throws Exception {
		IResource[] found = new IResource[1];
		project.accept(resource -> {
			if (resource.getName().equals(name))
				found[0] = resource;
			return true;
		});
		return found[0];
	}

	/** Waits until the view's refresh jobs are done and its header tells their outcome. */
	public static void settle(BeehiveTableView view) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			dispatch();
			String header = view.getContentDescription();
			if (Job.getJobManager().find(view).length == 0 && header.startsWith(" (") && !header.contains("processing")) //$NON-NLS-1$ //$NON-NLS-2$
				return;
		}
	}

	private static void dispatch() throws Exception {
		if (!Display.getCurrent().readAndDispatch())
			Thread.sleep(20);
	}
}
