/*
 * Builds an editor whose styling callbacks do nothing, puts script text into its SourceState, and
 * styles every pending line so each one is lexed. It then parses that SourceState into a
 * SyntaxTree whose GlobalScope has no metadata providers. The tests check three things: the node
 * kinds under the root and under a function, the parse errors of one category with their line
 * numbers, and how line text and character positions follow edits.
 */
package com.dralelor.studio.demandscript.editorsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.demandscript.ast.GlobalScope;
import com.dralelor.studio.demandscript.ast.SyntaxTreeNode;
import com.dralelor.studio.metadata.IMetadataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Parses scripts the way the editor's syntax checker does: the text goes into a SourceState, which
 * lexes it line by line, and the SyntaxTree is built from the lines' tokens.
 */
public class SyntaxTreeTest {

	/**
	 * Both callbacks are left empty, so styling only computes tokens and nothing is drawn or
	 * reported.
	 */
	private static AbstractDemandScriptEditor newEditor() {
		return new AbstractDemandScriptEditor() {
			@Override
			public void setTextStyle(int position, int length, TextStyle textStyle, boolean repairing) {
			}

			@Override
			public void lineStyled(SourceLine sourceLine) {
			}
		};
	}

	private SyntaxTree parse(String text) {
		AbstractDemandScriptEditor editor = newEditor();
		editor.getSourceState().insertText(0, text);
		// Loops until hasLinesToStyle is false, styling the first pending line each time, so every
		// line of the text has been lexed before parseFile reads the SourceState.
		while (editor.getSourceState().hasLinesToStyle()) {
			editor.styleSourceLine(editor.getSourceState().getFirstLineToStyle(), true);
		}
		SyntaxTree tree = new SyntaxTree();
		// The scope gets an empty provider array, so the results depend only on the parsed text.
		tree.initFileScope(new GlobalScope(new IMetadataProvider[0]), "test.ds"); //$NON-NLS-1$
		tree.parseFile(editor.getSourceState(), true);
		return tree;
	}

	private static List<SourceCodeError> errors(SyntaxTree tree, String category) {
		List<SourceCodeError> errors = new ArrayList<SourceCodeError>();
		// getSyntaxErrors hands back a raw Iterator, so each element is cast; errors of any other
		// category are dropped.
		for (Iterator<?> it = tree.getSyntaxErrors(); it.hasNext();) {
			SourceCodeError error = (SourceCodeError) it.next();
			if (error.getCategory().equals(category)) {
				errors.add(error);
			}
		}
		return errors;
	}

	/** The node classes of the children, as the outline lists them. */
	private static List<String> kinds(SyntaxTreeNode node) {
		List<String> kinds = new ArrayList<String>();
		// The list keeps the order getChildren returns, and the assertions compare that order as
		// well as the kinds.
		for (Object child : node.getChildren()) {
			kinds.add(child.getClass().getSimpleName());
		}
		return kinds;
	}

	@Test
	public void smallScriptBuildsOutlineNodes() {
		SyntaxTree tree = parse("importPackage( dw.system );\n\n" //$NON-NLS-1$
				+ "function add(a, b)\n{\n\tvar sum = a + b;\n\tif (sum > 10) {\n\t\treturn sum / 2;\n\t}\n\treturn sum;\n}\n\n" //$NON-NLS-1$
				+ "var re = /x+/g;\nvar doc = <a n={add(1, 2)}>text</a>;\n"); //$NON-NLS-1$
		SyntaxTreeNode root = tree.getRootNode();
		// Only the import, the function and the two var declarations are direct children of the
		// root; statements inside the function body are not listed here.
		assertEquals(Arrays.asList("ImportStmtNode", "FunctionDefinitionNode", "VarDeclNode", "VarDeclNode"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				kinds(root));
		SyntaxTreeNode function = (SyntaxTreeNode) root.getChildren().get(1);
		// The function has two returns but lists only one ReturnNode as a direct child: the return
		// inside the if block is not among the function's children.
		assertEquals(Arrays.asList("VarDeclNode", "IfNode", "ReturnNode", "ScriptBlockEndNode"), kinds(function)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(errors(tree, SourceCodeError.PARSE_ERROR).isEmpty());
	}

	@Test
	public void textTypedAtTheStartOfALineAfterAnEditAboveGoesIntoThatLine() {
		SourceState state = newEditor().getSourceState();
		state.insertText(0, "ab\ncd\n"); //$NON-NLS-1$
		state.insertText(0, "x"); //$NON-NLS-1$
		// After "x" is inserted, the first line is "xab\n", four characters long, so offset 4 is
		// the start of the second line. The "y" must join "cd" rather than stay at the end of the
		// first line, and the second line's charPos becomes 4.
		state.insertText(4, "y"); //$NON-NLS-1$
		SourceLine second = state.getFirstLine().getNext();
		assertEquals("ycd\n", second.getText()); //$NON-NLS-1$
		assertEquals(4, second.getCharPos());
	}

	@Test
	public void syntaxErrorIsReportedAtItsLine() {
		SyntaxTree tree = parse("var a = 1;\nvar b = (a + ;\nvar d = 3;\n"); //$NON-NLS-1$
		List<SourceCodeError> errors = errors(tree, SourceCodeError.PARSE_ERROR);
		assertEquals(1, errors.size());
		// Line numbers count from zero: the broken expression is on the second line of the text,
		// which getLineNum reports as 1.
		assertEquals(1, errors.get(0).getSourceLine().getLineNum());
		assertFalse(errors.get(0).getMessage().isEmpty());
	}

	@Test
	public void catchWithoutParenthesesIsReportedAtItsLine() {
		SyntaxTree tree = parse("try {\n} catch {\n}\n"); //$NON-NLS-1$
		List<SourceCodeError> errors = errors(tree, SourceCodeError.PARSE_ERROR);
		assertEquals(1, errors.size());
		assertEquals(1, errors.get(0).getSourceLine().getLineNum());
	}
}
