/*
 * Opens a page template of a cartridge project in the workbench editor and tests what that
 * editor's source viewer configuration supplies: IS tag completion, a link from an isinclude
 * template name to the template, and a problem annotation on the broken isset. openTemplate runs
 * once, creating the project with its nature, a header template and the page, and opening the
 * page. It keeps the editor, its viewer and its configuration in static fields that every test
 * reads. The tests share that one open editor and document.
 */
package com.dralelor.studio.wst.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * An .isml template of a cartridge opens in WST's XML source editor, whose own configuration offers
 * the IS tags as content assist, links an isinclude template name to the included template, and shows
 * the validator's problem on a broken tag.
 */
@Tag("ui")
public class ISMLEditorTest {

	/**
	 * Line two includes util/header, which openTemplate creates, and line three has an isset with
	 * a value but no name, the tag the problem test looks for.
	 */
	private static final String TEXT = "<html>\n<isinclude template=\"util/header\"/>\n<isset value=\"#1#\">\n</html>\n"; //$NON-NLS-1$

	/**
	 * Set once in openTemplate and read by every test; none of the tests edit the document.
	 */
	private static ITextEditor editor;
	private static ISourceViewer viewer;
	private static SourceViewerConfiguration configuration;

	@BeforeAll
	public static void openTemplate() throws Exception {
		// The project name appears in the link text the hyperlink test expects.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("h9_isml_cartridge"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Gives the project the beehive nature before any template is created.
		description.setNatureIds(new String[] { "com.dralelor.studio.core.beehiveNature" }); //$NON-NLS-1$
		project.setDescription(description, null);
		// The include target must exist for the isinclude value to resolve to a link.
		create(project.getFile("cartridge/templates/default/util/header.isml"), "<div>header</div>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile page = create(project.getFile("cartridge/templates/default/page.isml"), TEXT); //$NON-NLS-1$

		// Needs an active workbench window, which the "ui" tag marks.
		IEditorPart part = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), page);
		editor = part.getAdapter(ITextEditor.class);
		viewer = (ISourceViewer)part.getAdapter(ITextOperationTarget.class);
		// The configuration is only reachable through AbstractTextEditor's protected getter, hence
		// the reflective call.
		Method getConfiguration = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration"); //$NON-NLS-1$
		getConfiguration.setAccessible(true);
		configuration = (SourceViewerConfiguration)getConfiguration.invoke(editor);
	}

	@Test
	public void contentAssistOffersISTags() throws Exception {
		// Offset of the "<" of isinclude, a place where tag names are completed.
		int offset = TEXT.indexOf("<isinclude"); //$NON-NLS-1$
		// Content assist processors are chosen per partition, so the partition type at the offset
		// selects the one to ask.
		String partition = TextUtilities.getContentType(viewer.getDocument(), configuration.getConfiguredDocumentPartitioning(viewer), offset, false);
		IContentAssistProcessor processor = configuration.getContentAssistant(viewer).getContentAssistProcessor(partition);
		List<String> names = new ArrayList<String>();
		for (ICompletionProposal proposal : processor.computeCompletionProposals(viewer, offset))
			names.add(proposal.getDisplayString());
		// The full name list is the failure message, which shows what was offered instead.
		assertTrue(names.contains("isprint"), names.toString()); //$NON-NLS-1$
	}

	@Test
	public void includedTemplateNameIsALink() throws Exception {
		// Offset of the first character of the template name inside its quotes.
		int offset = TEXT.indexOf("util/header"); //$NON-NLS-1$
		List<String> links = new ArrayList<String>();
		for (IHyperlinkDetector detector : configuration.getHyperlinkDetectors(viewer)) {
			// Every detector is asked at a zero-length region; true allows one detector to return
			// several links.
			IHyperlink[] found = detector.detectHyperlinks(viewer, new Region(offset, 0), true);
			// A detector may return null when it finds nothing, so null is skipped.
			for (int i = 0; found != null && i < found.length; i++)
				links.add(found[i].getHyperlinkText() + " at " + viewer.getDocument().get(found[i].getHyperlinkRegion().getOffset(), found[i].getHyperlinkRegion().getLength())); //$NON-NLS-1$
		}
		// The link's region takes in the quotes around the template name.
		assertTrue(links.contains("/util/header.isml (h9_isml_cartridge) at \"util/header\""), links.toString()); //$NON-NLS-1$
	}

	@Test
	public void brokenTagShowsProblem() throws Exception {
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
		Annotation problem = null;
		Display display = Display.getCurrent();
		// Polls for up to 30 seconds until an annotation with 'name' in its text appears, since
		// the problem is not there as soon as the editor opens.
		for (long end = System.currentTimeMillis() + 30000; problem == null && System.currentTimeMillis() < end;) {
			// Drains pending UI events each round, so updates posted to the display can reach the
			// annotation model.
			while (display.readAndDispatch()) {
			}
			for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
				Annotation annotation = it.next();
				if (annotation.getText() != null && annotation.getText().contains("'name'")) //$NON-NLS-1$
					problem = annotation;
			}
			// A short pause between rounds so the loop does not spin.
			Thread.sleep(50);
		}
		assertNotNull(problem);
		assertEquals("org.eclipse.wst.sse.ui.temp.error", problem.getType()); //$NON-NLS-1$
		// The annotation starts at the start of the isset tag.
		assertEquals(document.get().indexOf("<isset"), model.getPosition(problem).getOffset()); //$NON-NLS-1$
	}

	/**
	 * Creates the missing parent folders first, because creating a file fails when its parent does
	 * not exist.
	 */
	private static IFile create(IFile file, String text) throws Exception {
		createFolder(file.getParent());
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/**
	 * Recurses upwards until it reaches a container that exists, then creates the folders on the
	 * way back down, outermost first. The project always exists here, so only folders reach the
	 * cast.
	 */
	private static void createFolder(IContainer folder) throws Exception {
		if (!folder.exists()) {
			createFolder(folder.getParent());
			((IFolder)folder).create(true, true, null);
		}
	}
}
