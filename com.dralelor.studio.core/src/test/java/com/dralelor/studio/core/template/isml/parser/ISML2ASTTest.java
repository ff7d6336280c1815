/*
 * Parses ISML templates from strings and checks the tree the parser builds. The parse helper feeds
 * the UTF-8 bytes of a template to ISML2AST with a null progress monitor. The problems helper
 * gathers the problems left on the nodes through an ISMLASTVisitor whose defaultVisit records each
 * visited node's problem. The tests cover top-level node kinds and text spans, expression
 * subtrees, recovery after errors with one problem per line, and the dictionary access visitor run
 * over parsed trees.
 */
package com.dralelor.studio.core.template.isml.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.template.isml.analyze.ISMLDictionaryAccessASTVisitor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * The ISML parser builds the tree the analyzers and checkers walk, keeps going behind errors and
 * leaves them on the nodes for ASTNodeChecker; the dictionary access analysis reads that tree.
 */
public class ISML2ASTTest {

	private static ASTISML parse(String template) throws Exception {
		return new ISML2AST(new NullProgressMonitor(), new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8))).ast();
	}

	/**
	 * Collects only non-null problems, in visiting order, into a raw List.
	 */
	private static List problems(SimpleNode root) {
		final List problems = new ArrayList();
		root.jjtAccept(new ISMLASTVisitor() {
			@Override
			protected void defaultVisit(SimpleNode node, Object data) {
				if (node.getProblem() != null) {
					problems.add(node.getProblem());
				}
			}
		}, null);
		return problems;
	}

	@Test
	public void buildsTreeOfTagsExpressionsAndText() throws Exception {
		String template = "<html><iscomment>note</iscomment>\n" //$NON-NLS-1$
			+ "<isset name=\"Greeting\" value=\"#'Hello ' . User:Name#\">\n" //$NON-NLS-1$
			+ "<isif condition=\"#Basket:Count > 0#\">full<iselseif condition=\"#Basket:Count == 0#\">empty<iselse>none</isif>\n" //$NON-NLS-1$
			+ "<isloop iterator=\"Basket:Items\" alias=\"Item\"><isif condition=\"#Item:Gift#\"><isnext></isif><isprint value=\"#Item:Name#\"><isbreak></isloop>\n" //$NON-NLS-1$
			+ "<ismodule template=\"modules/Price\" name=\"price\" attribute=\"value\">\n<isprice value=\"#Item:Price#\"></html>"; //$NON-NLS-1$
		ASTISML ast = parse(template);
		// The root's text equals the whole template, so the text nodes keep every character
		// between the tags, newlines included.
		assertEquals(template, ast.getText());
		// The 13 children are the text "<html>", the comment, then alternating "\n" text and tag
		// nodes (isset, isif, isloop, ismodule, the custom isprice), and finally the text
		// "</html>". The html tags themselves stay plain text.
		Class[] expected = { ASTText.class, ASTComment.class, ASTText.class, ASTTagNode.class, ASTText.class, ASTISIF.class, ASTText.class,
			ASTISLoop.class, ASTText.class, ASTTagNode.class, ASTText.class, ASTCustomTagNode.class, ASTText.class };
		SimpleNode[] nodes = ast.getChildren();
		assertEquals(expected.length, nodes.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], nodes[i].getClass());
		}
		assertEquals("note", nodes[1].getFirstChildOfType(ASTCommentText.class).getText()); //$NON-NLS-1$

		// isset: a plain value and an expression value, spans in document offsets
		SimpleNode isset = nodes[3];
		assertEquals(ISML2ASTConstants.ISSET, isset.getFirstToken().kind);
		// Node offsets count characters from the start of the whole template, not from the parent
		// node.
		assertEquals(template.indexOf("<isset"), isset.getOffset()); //$NON-NLS-1$
		assertEquals("<isset name=\"Greeting\" value=\"#'Hello ' . User:Name#\">", isset.getText()); //$NON-NLS-1$
		assertEquals("Greeting", isset.getAttribute(ISML2ASTConstants.ATT_NAME).getAttributeStringValue()); //$NON-NLS-1$
		// The value's expression starts with a concat operation. Its first child has the literal
		// value without quotes, and its second is the object path User:Name with one ASTVariable
		// for each of its two parts.
		SimpleNode concat = isset.getAttribute(ISML2ASTConstants.ATT_VALUE).getFirstChildOfType(ASTExpression.class).getChildren()[0];
		assertEquals(ASTOperation.class, concat.getClass());
		assertEquals("concat", concat.getName()); //$NON-NLS-1$
		assertEquals("Hello ", concat.getChildren()[0].getValue()); //$NON-NLS-1$
		assertEquals("User:Name", concat.getChildren()[1].getText()); //$NON-NLS-1$
		assertEquals(2, concat.getChildren()[1].getChildrenOfType(ASTVariable.class).length);

		// isif with its condition, then-part and the iselseif/iselse parts
		SimpleNode isif = nodes[5];
		// A relational expression is named by its operator, and its text spans only the part
		// between the # delimiters.
		SimpleNode condition = isif.getAttribute(ISML2ASTConstants.ATT_CONDITION).getFirstChildOfType(ASTExpression.class).getChildren()[0];
		assertEquals(ASTRelationalExpression.class, condition.getClass());
		assertEquals(">", condition.getName()); //$NON-NLS-1$
		assertEquals("Basket:Count > 0", condition.getText()); //$NON-NLS-1$
		assertEquals("full", isif.getFirstChildOfType(ASTISIFStatement.class).getFirstChildOfType(ASTText.class).getText()); //$NON-NLS-1$
		// Both iselseif and iselse become ASTISElseStatement children of the isif, and only the
		// one from iselseif has a condition attribute.
		SimpleNode[] elses = isif.getChildrenOfType(ASTISElseStatement.class);
		assertEquals(2, elses.length);
		assertNotNull(elses[0].getAttribute(ISML2ASTConstants.ATT_CONDITION));
		assertEquals("empty", elses[0].getFirstChildOfType(ASTText.class).getText()); //$NON-NLS-1$
		assertNull(elses[1].getAttribute(ISML2ASTConstants.ATT_CONDITION));
		assertEquals("none", elses[1].getFirstChildOfType(ASTText.class).getText()); //$NON-NLS-1$

		// isloop over an object path, with isnext and isbreak in its body
		SimpleNode isloop = nodes[7];
		// The iterator has no # delimiters and is parsed as an object path, not as an expression.
		assertEquals("Basket:Items", isloop.getAttribute(ISML2ASTConstants.ATT_ITERATOR).getFirstChildOfType(ASTObjectPath.class).getText()); //$NON-NLS-1$
		assertEquals("Item", isloop.getAttribute(ISML2ASTConstants.ATT_ALIAS).getAttributeStringValue()); //$NON-NLS-1$
		SimpleNode body = isloop.getFirstChildOfType(ASTISLoopStatement.class);
		// The isnext sits in the then-part of the isif that is nested inside the loop body.
		assertNotNull(body.getFirstChildOfType(ASTISIF.class).getFirstChildOfType(ASTISIFStatement.class).getFirstChildOfType(ASTISLoopNext.class));
		assertEquals(ISML2ASTConstants.ISPRINT, body.getFirstChildOfType(ASTTagNode.class).getFirstToken().kind);
		assertNotNull(body.getFirstChildOfType(ASTISLoopBreak.class));

		// the custom tag is known through the ismodule before it
		ASTCustomTagNode custom = (ASTCustomTagNode) nodes[11];
		// The custom tag is named "price" after the ismodule's name attribute, while its tag info
		// carries the tag name "isprice".
		assertEquals("price", custom.getCustomTagName()); //$NON-NLS-1$
		assertEquals("isprice", ISMLTagHelper.getTagInfo(custom).getName()); //$NON-NLS-1$
		assertEquals("Item:Price", custom.getAttribute("value").getFirstChildOfType(ASTExpression.class).getText()); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(0, problems(ast).size());
	}

	@Test
	public void customTagDeclaredWithAValuelessAttributeIsKnown() throws Exception {
		// A bare "attribute" with no value on ismodule must still declare the custom tag and
		// produce no problem.
		ASTISML ast = parse("<ismodule template=\"modules/Price\" name=\"price\" attribute>\n<isprice value=\"#Item:Price#\">"); //$NON-NLS-1$
		assertEquals("isprice", ISMLTagHelper.getTagInfo(ast.getFirstChildOfType(ASTCustomTagNode.class)).getName()); //$NON-NLS-1$
		assertEquals(0, problems(ast).size());
	}

	@Test
	public void keepsParsingBehindErrorsAndReportsThemAtTheirLines() throws Exception {
		ASTISML ast = parse("<html>\n<isif condition=\"#A#\">\n<isprint value=\"#1 +#\">\n<isset value=\"x\">\n</html>"); //$NON-NLS-1$
		ASTISIF isif = (ASTISIF) ast.getFirstChildOfType(ASTISIF.class);
		SimpleNode statement = isif.getFirstChildOfType(ASTISIFStatement.class);
		SimpleNode[] tags = statement.getChildrenOfType(ASTTagNode.class);
		// With no </isif>, everything after the isif goes into its then-part: both tag nodes and
		// the trailing "\n</html>" text.
		assertEquals(2, tags.length);
		assertEquals("\n</html>", statement.getChildren()[statement.getChildren().length - 1].getText()); //$NON-NLS-1$

		Map lines = new HashMap();
		for (Object o : problems(ast)) {
			IProblem problem = (IProblem) o;
			lines.put(Integer.valueOf(problem.getSourceLineNumber()), problem);
		}
		assertEquals(3, lines.size());
		IProblem unclosed = (IProblem) lines.get(Integer.valueOf(2));
		assertTrue(unclosed.isError());
		assertTrue(unclosed.getMessage().contains("</isif>")); //$NON-NLS-1$
		// The unclosed-isif problem starts at the offset of the isif node itself.
		assertEquals(isif.getOffset(), unclosed.getSourceStart());
		assertTrue(((IProblem) lines.get(Integer.valueOf(3))).getMessage().contains("Was expecting an expression")); //$NON-NLS-1$
		assertTrue(((IProblem) lines.get(Integer.valueOf(4))).getMessage().contains("'name'")); //$NON-NLS-1$
	}

	@Test
	public void dictionaryAccessAnalysisFindsReadAndWrittenVariables() throws Exception {
		// Reads are keyed by the first part of the object path. Basket is read inside a
		// multiplication and is typed java.lang.Double, while Customer is read by isprint.
		ASTISML ast = parse("<isset name=\"Total\" value=\"#Basket:Price * 2#\"><isprint value=\"#Customer:Name#\">"); //$NON-NLS-1$
		// The access set is created with null, and the visitor fills it as it walks the tree.
		DictionaryAccessSet accesses = DictionaryAccessSet.createAccessSet(null);
		ast.jjtAccept(new ISMLDictionaryAccessASTVisitor(), accesses);
		Map reads = new HashMap();
		DictionaryAccess[] readAccesses = accesses.getReadAccesses();
		for (int i = 0; i < readAccesses.length; i++) {
			reads.put(readAccesses[i].getKey(), readAccesses[i]);
		}
		assertEquals(2, reads.size());
		assertEquals("java.lang.Double", ((DictionaryAccess) reads.get("Basket")).getTypeName()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotNull(reads.get("Customer")); //$NON-NLS-1$
		assertEquals(1, accesses.getWriteAccesses().length);
		assertEquals("Total", accesses.getWriteAccesses()[0].getKey()); //$NON-NLS-1$
	}

	@Test
	public void dictionaryAccessAnalysisReadsTheLoopIterator() throws Exception {
		ASTISML ast = parse("<isloop iterator=\"Basket:Items\" alias=\"Item\"><isprint value=\"#Customer:Name#\"></isloop>"); //$NON-NLS-1$
		DictionaryAccessSet accesses = DictionaryAccessSet.createAccessSet(null);
		ast.jjtAccept(new ISMLDictionaryAccessASTVisitor(), accesses);
		// the iterator is read under its alias, and the loop is left again
		assertEquals("java.util.Iterator", accesses.getReadAccess("Item").getTypeName()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotNull(accesses.getReadAccess("Customer")); //$NON-NLS-1$
		// A null looped access after the walk shows that the visitor has left the loop again.
		assertNull(accesses.getLoopedAccess());
	}
}
