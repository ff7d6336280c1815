package com.dralelor.studio.demandscript.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dralelor.studio.demandscript.editorsupport.AbstractDemandScriptEditor;
import com.dralelor.studio.demandscript.editorsupport.SourceLine;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.TextStyle;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Lexes scripts line by line the way the editor does (StringLexer, each line starting in the
 * context the line before ended in) and checks the token kinds and lexer states.
 */
public class DemandScriptLexerTest implements DemandScriptParserConstants {

	private final AbstractDemandScriptEditor editor = new AbstractDemandScriptEditor() {
		@Override
		public void setTextStyle(int position, int length, TextStyle textStyle, boolean repairing) {
		}

		@Override
		public void lineStyled(SourceLine sourceLine) {
		}
	};

	/** Lexes the text line by line; each line keeps its terminator. */
	@SuppressWarnings("unchecked")
	private List<SourceLine> lex(String text) {
		List<SourceLine> lines = new ArrayList<SourceLine>();
		SourceLine prev = null;
		LexContext ctx = new LexContext();
		for (String lineText : text.split("(?<=\n)")) { //$NON-NLS-1$
			SourceLine line = new SourceLine(prev, editor.getSourceState());
			line.getTextBuffer().append(lineText);
			line.setSourceTokens(editor.getStringLexer().getSourceTokens(line, ctx));
			ctx = line.getFinalLexContext();
			lines.add(line);
			prev = line;
		}
		return lines;
	}

	private static int[] kinds(SourceLine line) {
		List<SourceToken> tokens = line.getSourceTokens(true);
		int[] kinds = new int[tokens.size()];
		for (int i = 0; i < kinds.length; i++) {
			kinds[i] = tokens.get(i).getToken().kind;
		}
		return kinds;
	}

	@Test
	public void regexAfterAssignAndDivisionAfterIdentifier() {
		List<SourceLine> lines = lex("var re = /a+b/g;\nvar q = x / 2 / y;\nq = q\n/ 4;\n"); //$NON-NLS-1$
		assertArrayEquals(new int[] { VAR, IDENTIFIER_NAME, ASSIGN, REGULAR_EXPRESSION_LITERAL, SEMICOLON }, kinds(lines.get(0)));
		assertEquals("/a+b/g", lines.get(0).getSourceTokens().get(3).getToken().image); //$NON-NLS-1$
		assertArrayEquals(new int[] { VAR, IDENTIFIER_NAME, ASSIGN, IDENTIFIER_NAME, SLASH, DECIMAL_LITERAL, SLASH,
				IDENTIFIER_NAME, SEMICOLON }, kinds(lines.get(1)));
		// an operand at the end of a line makes the '/' on the next one a division
		assertEquals(OPERATOR, lines.get(3).getFirstLexContext().lexState);
		assertArrayEquals(new int[] { SLASH, DECIMAL_LITERAL, SEMICOLON }, kinds(lines.get(3)));
	}

	@Test
	public void xmlLiteralWithEmbeddedScript() {
		List<SourceLine> lines = lex("var doc = <order id={n}>\n  <item>{ items[0] }</item>\n</order>;\nvar b = a < c;\n"); //$NON-NLS-1$
		assertArrayEquals(new int[] { VAR, IDENTIFIER_NAME, ASSIGN, XML_START_TAG_OPEN, XML_NAME, XML_NAME, XML_ASSIGN,
				EMBED_OPEN, IDENTIFIER_NAME, EMBED_CLOSE, XML_TAG_CLOSE, XML_TEXT }, kinds(lines.get(0)));
		LexContext second = lines.get(1).getFirstLexContext();
		assertEquals(IN_XML_CONTENT, second.lexState);
		assertEquals(1, second.xmlTagNestingLevel);
		assertArrayEquals(new int[] { XML_TEXT, XML_START_TAG_OPEN, XML_NAME, XML_TAG_CLOSE, EMBED_OPEN, IDENTIFIER_NAME,
				LBRACKET, DECIMAL_LITERAL, RBRACKET, EMBED_CLOSE, XML_END_TAG_OPEN, XML_NAME, XML_TAG_CLOSE, XML_TEXT },
				kinds(lines.get(1)));
		// the tokens of the embedded script are lexed as embedded script
		assertEquals(SourceToken.STYLE_JS_EMBEDDED, lines.get(1).getSourceTokens(true).get(5).getTokenLanguageStyle());
		assertEquals(SourceToken.STYLE_XML_FRAGMENT, lines.get(1).getSourceTokens(true).get(2).getTokenLanguageStyle());
		assertArrayEquals(new int[] { XML_END_TAG_OPEN, XML_NAME, XML_TAG_CLOSE, SEMICOLON }, kinds(lines.get(2)));
		// after the literal '<' compares again
		assertEquals(new LexContext(), lines.get(3).getFirstLexContext());
		assertArrayEquals(new int[] { VAR, IDENTIFIER_NAME, ASSIGN, IDENTIFIER_NAME, LT, IDENTIFIER_NAME, SEMICOLON },
				kinds(lines.get(3)));
	}

	@Test
	public void stringsAcrossLines() {
		List<SourceLine> lines = lex("var t = 'one\\\ntwo';\nvar s = \"open\nx = 1;\n"); //$NON-NLS-1$
		assertArrayEquals(new int[] { VAR, IDENTIFIER_NAME, ASSIGN, SQ_STRING_PART }, kinds(lines.get(0)));
		assertEquals(IN_SQ_STRING, lines.get(1).getFirstLexContext().lexState);
		assertArrayEquals(new int[] { SQ_STRING, SEMICOLON }, kinds(lines.get(1)));
		// a string left open without a backslash ends at the line end as an illegal token
		assertArrayEquals(new int[] { VAR, IDENTIFIER_NAME, ASSIGN, DQ_STRING_ILLEGAL }, kinds(lines.get(2)));
		assertArrayEquals(new int[] { IDENTIFIER_NAME, ASSIGN, DECIMAL_LITERAL, SEMICOLON }, kinds(lines.get(3)));
		// every line ends with the sentinel token, which the parser never sees
		List<SourceToken> all = lines.get(3).getSourceTokens();
		assertEquals(ILLEGAL_CHAR, all.get(all.size() - 1).getToken().kind);
	}

	@Test
	public void blockCommentAcrossLines() {
		List<SourceLine> lines = lex("x = 1; /* one\ntwo\nthree */ y = /re/;\n"); //$NON-NLS-1$
		assertEquals(IN_MULTI_LINE_COMMENT, lines.get(1).getFirstLexContext().lexState);
		assertEquals(0, kinds(lines.get(1)).length);
		// the comment of a comment-only line hangs off the line's sentinel token
		Token sentinel = lines.get(1).getSourceTokens().get(0).getToken();
		assertEquals(ILLEGAL_CHAR, sentinel.kind);
		Token first = sentinel.specialToken;
		while (first.specialToken != null) {
			first = first.specialToken;
		}
		assertEquals(MULTI_LINE_COMMENT_PART, first.kind);
		assertEquals("two\n", first.image); //$NON-NLS-1$
		// after the comment the lexer is back in the state before it
		assertArrayEquals(new int[] { IDENTIFIER_NAME, ASSIGN, REGULAR_EXPRESSION_LITERAL, SEMICOLON }, kinds(lines.get(2)));
		assertEquals(MULTI_LINE_COMMENT, lines.get(2).getSourceTokens().get(0).getToken().specialToken.specialToken.kind);
		assertNotEquals(lines.get(1).getFirstLexContext(), lines.get(0).getFirstLexContext());
	}
}
