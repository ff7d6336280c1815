/*
 * Runs the DemandScript editor tools inside a live workbench on the UI thread, as
 * Display.getCurrent() and the readAndDispatch loop require. Each workbench test makes its own
 * project, stores it in the shared field, writes one script into it and opens it through
 * IDE.openEditor. It then checks one feature: colouring, outline and syntax markers; hover;
 * content assist and open declaration across importScript; or the Enter auto-edit. The partitioner
 * test needs no workbench and leaves the field null. tearDown closes all editors before deleting
 * the project.
 */
package com.dralelor.studio.demandscript.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.demandscript.ast.SyntaxTreeNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Opens a script of a project folder in the workbench: the registered DemandScript editor shows it
 * coloured, with an outline of its syntax tree and a syntax error marker on its broken line; its hover
 * shows the types that the metadata gives the members.
 */
@Tag("ui")
public class DemandScriptEditorTest {

	private static final String SCRIPT = "importPackage( dw.system );\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "function total(items)\n" //$NON-NLS-1$
			+ "{\n" //$NON-NLS-1$
			+ "\tvar sum = 0; // running sum\n" //$NON-NLS-1$
			+ "\treturn sum / 2;\n" //$NON-NLS-1$
			+ "}\n" //$NON-NLS-1$
			+ "var broken = (1 + ;\n"; //$NON-NLS-1$

	/**
	 * Set before the project is created so tearDown deletes it even if the test fails halfway;
	 * stays null in tests that make no project.
	 */
	private IProject project;

	@AfterEach
	public void tearDown() throws Exception {
		// Editors go first, without saving, so none still shows a file of the project when it is
		// deleted.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		if (project != null) {
			// Deletes the contents on disk too, and forces removal of resources out of sync.
			project.delete(true, true, null);
		}
	}

	@Test
	public void openingAScriptShowsItInTheScriptEditor() throws Exception {
		// The project name is fixed, so a project left by an earlier failed run makes create
		// throw.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("dsEditorTest"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		// Each folder is created before its child, as create needs the parent to exist.
		IFolder cartridge = project.getFolder("cartridge"); //$NON-NLS-1$
		cartridge.create(true, true, null);
		IFolder scripts = cartridge.getFolder("scripts"); //$NON-NLS-1$
		scripts.create(true, true, null);
		IFile file = scripts.getFile("total.ds"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream(SCRIPT.getBytes(StandardCharsets.UTF_8)), true, null);

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = IDE.openEditor(page, file);
		// Checks that the editor chosen for the .ds file is the DemandScript editor rather than
		// another editor registered for the name.
		assertEquals(DemandScriptEditor.EDITOR_ID, part.getSite().getId());
		DemandScriptEditor editor = (DemandScriptEditor) part;
		Display display = Display.getCurrent();
		// Drains pending UI events until none is left; the viewer applies its colours through
		// them.
		while (display.readAndDispatch()) {
			// let the viewer colour the text
		}

		// keywords, comments and strings are coloured
		StyledText text = (StyledText) editor.getAdapter(Control.class);
		// Counts style ranges with a foreground colour and non-zero length; any one suffices, and
		// which colour is not checked.
		int coloured = 0;
		for (StyleRange range : text.getStyleRanges()) {
			if (range.foreground != null && range.length > 0) {
				coloured++;
			}
		}
		assertTrue(coloured > 0);

		// the outline shows the top-level nodes of the script's syntax tree
		assertNotNull(editor.getAdapter(IContentOutlinePage.class));
		assertNotNull(editor.getSyntaxTree());
		// The root's children are checked by count and by class simple name, so renaming
		// FunctionDefinitionNode breaks this check.
		SyntaxTreeNode root = editor.getSyntaxTree().getRootNode();
		assertEquals(3, root.getChildCount());
		assertEquals("FunctionDefinitionNode", root.getChildren().get(1).getClass().getSimpleName()); //$NON-NLS-1$

		// the broken last line carries a syntax error marker
		IMarker[] markers = file.findMarkers(DemandScriptEditorPlugin.getSyntaxErrorMarkerId(), false, IResource.DEPTH_ZERO);
		// -1 stands for no error marker found and is also the default for a marker without a line;
		// when several error markers exist, the last one wins.
		int errorLine = -1;
		for (IMarker marker : markers) {
			if (marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR) {
				errorLine = marker.getAttribute(IMarker.LINE_NUMBER, -1);
			}
		}
		assertEquals(8, errorLine);
	}

	@Test
	public void hoverShowsTheMetadataTypesOfAMember() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("dsHoverTest"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		// `s : String` gives s a declared type, which the hover uses to look up the member length.
		String text = "var s : String;\nvar n = s.length;\n"; //$NON-NLS-1$
		IFile file = project.getFile("types.ds"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		DemandScriptEditor editor = (DemandScriptEditor) IDE.openEditor(page, file);
		// The editor's text operation target is taken to be its viewer.
		ITextViewer viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);
		String hover = new DSEditorTextHover(editor).getHoverInfo(viewer, new Region(text.indexOf("length"), 0)); //$NON-NLS-1$
		// The hover text itself is the failure message, so a mismatch shows what was returned.
		assertTrue(hover.contains("length:Number"), hover); //$NON-NLS-1$
	}

	@Test
	public void openDeclarationInAControllerOpensTheImportedScript() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("dsOpenDeclTest"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Replaces the project's natures with the Beehive nature alone.
		description.setNatureIds(new String[] { "com.dralelor.studio.core.beehiveNature" }); //$NON-NLS-1$
		project.setDescription(description, null);
		// Ordered parent first, because create fails when the parent folder is missing.
		for (String folder : new String[] { "cartridge", "cartridge/scripts", "cartridge/scripts/lib", "cartridge/controllers" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			project.getFolder(folder).create(true, true, null);
		String helper = "// the helper script, a good deal longer than the controller that imports it\nvar helperVar = 1;\n"; //$NON-NLS-1$
		project.getFile("cartridge/scripts/lib/helper.ds").create(new ByteArrayInputStream(helper.getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		IFile controller = project.getFile("cartridge/controllers/Cart.js"); //$NON-NLS-1$
		// The controller ends in the partial word helper with no newline, and lib/helper.ds is
		// written relative to cartridge/scripts, where the helper file lies.
		String text = "function show() {}\nshow();\nimportScript(\"lib/helper.ds\");\nhelper"; //$NON-NLS-1$
		controller.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);

		// content assist offers the variable of the imported script
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		DemandScriptEditor editor = (DemandScriptEditor) IDE.openEditor(page, controller);
		// Puts the caret at the very end, after the partial word.
		editor.selectAndReveal(text.length(), 0);
		ITextViewer viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);
		StringBuilder proposals = new StringBuilder();
		// The processor is built on the editor and asked at the document end; display strings are
		// joined with | so the failure message lists every proposal.
		for (ICompletionProposal proposal : new DSEditorCompletionProcessor(editor).computeCompletionProposals(viewer, text.length()))
			proposals.append(proposal.getDisplayString()).append('|');
		assertTrue(proposals.toString().contains("helperVar"), proposals.toString()); //$NON-NLS-1$

		// F3 on the import statement of a controller opens the imported script
		editor.selectAndReveal(text.indexOf("importScript") + 3, 0); //$NON-NLS-1$
		// Runs the open declaration command by ID through the handler service, with the caret
		// three characters into importScript.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.dralelor.studio.demandscript.editor.openDeclaration", null); //$NON-NLS-1$
		// The command must leave the imported file's editor active.
		assertEquals("helper.ds", page.getActiveEditor().getEditorInput().getName()); //$NON-NLS-1$
	}

	@Test
	public void enterAfterTheBraceOfAClosedBlockAddsNoSecondClosingBrace() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("dsAutoEditTest"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		// The if block is already closed by `\t}` on its own line.
		String text = "function f()\n{\n\tif (a) {\n\t}\n}\n"; //$NON-NLS-1$
		IFile file = project.getFile("block.ds"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		DemandScriptEditor editor = (DemandScriptEditor) IDE.openEditor(page, file);
		// DocumentCommand has only a protected constructor, hence the empty anonymous subclass.
		DocumentCommand command = new DocumentCommand() {
		};
		command.doit = true;
		// indexOf finds the if's opening brace, because the function's brace is followed by \tif
		// rather than \t}; +1 places the command right after that brace.
		command.offset = text.indexOf("{\n\t}") + 1; //$NON-NLS-1$
		command.text = "\n"; //$NON-NLS-1$
		// The strategy rewrites the command in place; only its text is checked.
		new DSEditorAutoEditStrategy(editor).customizeDocumentCommand(editor.getDocument(), command);
		// A newline plus two tabs, one level deeper than the \tif line, and no added closing
		// brace.
		assertEquals("\n\t\t", command.text); //$NON-NLS-1$
	}

	@Test
	public void partitionCoversTheWholeDocumentAfterARangeIsPartitioned() {
		// The document is 22 characters long.
		IDocument document = new Document("var a = 1;\nvar b = 2;\n"); //$NON-NLS-1$
		DSEditorPartitioner partitioner = new DSEditorPartitioner();
		// The partitioner is connected to the document before the document is given it.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		// Partitions only offsets 4 through 8 of the first line; offset 15 lies outside that
		// range, in the second line.
		partitioner.computePartitioning(4, 5);
		// The whole document, offsets 0 to 22, must still come back as one default partition.
		assertEquals(new TypedRegion(0, document.getLength(), DSEditorPartitioner.DS_EDITOR_DEFAULT), partitioner.getPartition(15));
	}
}
