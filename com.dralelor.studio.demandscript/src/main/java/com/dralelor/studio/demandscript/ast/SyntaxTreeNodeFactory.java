/*
 * Picks the syntax-tree node class for each statement from the kind of its first token.
 * makeRootTreeNode builds the root. makeSyntaxTreeNode switches on the token kind and falls back
 * to an expression statement for any kind not listed. Every node built here receives the tree
 * stored in the factory's field.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

/**
 * Factory class to create a SysntaxTree structure
 */
public class SyntaxTreeNodeFactory
{
	/**
	 * The tree handed to every node this factory builds. It is set once in the constructor.
	 */
	private SyntaxTree syntaxTree;

    
	public SyntaxTreeNodeFactory(SyntaxTree syntaxTree)
	{
		this.syntaxTree = syntaxTree;
	}
	
	/**
	 * The root node is built without a first token.
	 */
	public SyntaxTreeNode makeRootTreeNode()
	{
		// The root uses the one-argument constructor, the same form LiteralElementNode uses. No
		// token or newline flag is recorded for it.
		return new SyntaxTreeNode(this.syntaxTree);
	}

    /**
     * The node class depends on the kind of the statement's first token. Any kind not listed
     * becomes an ExprStmtNode.
     */
    public SyntaxTreeNode makeSyntaxTreeNode(SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
	{
		SyntaxTreeNode node;

		// srcToken and its token must be non-null, because the kind is read before any case is
		// chosen.
		int tokenKind = srcToken.getToken().kind;
		
		// the node type depends on the kind of the first token
		switch(tokenKind) {
		// Each XML kind and its _PART variant build the same class. XmlCdataNode then keeps later
		// CDATA tokens after a part token, so a CDATA section split across tokens stays in one
		// node.
		case DemandScriptParserConstants.XML_PI_PART:
		case DemandScriptParserConstants.XML_PI:
			node = new XmlProcessingInstNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.XML_COMMENT_PART:
		case DemandScriptParserConstants.XML_COMMENT:
			node = new XmlCommentNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.XML_CDATA_PART:
		case DemandScriptParserConstants.XML_CDATA:
			node = new XmlCdataNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.XML_TEXT:
			node = new XmlTagContentNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		// Each of these keywords opens its own statement class. That class decides how later
		// tokens, children and blocks are handled.
		case DemandScriptParserConstants.RETURN:
			node = new ReturnNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.YIELD:
			node = new YieldNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.BREAK:
			node = new BreakNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.CASE:
		case DemandScriptParserConstants.DEFAULT_KW:
			// Both kinds share one class. SwitchCaseNode checks an expression only for CASE.
			node = new SwitchCaseNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.CATCH:
			node = new CatchNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.CONTINUE:
			node = new ContinueNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.DO:
			node = new DoStmtNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.ELSE:
			node = new ElseNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.FINALLY:
			node = new FinallyNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.FOR:
			node = new ForLoopNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.FUNCTION:
			node = new FunctionDefinitionNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.IF:
			node = new IfNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.LET:
			node = new LetDeclNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.SWITCH:
			node = new SwitchStmtNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.THROW:
			node = new ThrowNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.TRY:
			node = new TryNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.VAR:
			node = new VarDeclNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case DemandScriptParserConstants.WHILE:
			node = new WhileLoopNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
			
		// The three kinds share one node class, which is given the kind to tell them apart.
		case DemandScriptParserConstants.IMPORT_CLASS:
			// For example, an IMPORT_PACKAGE token builds ImportStmtNode with IMPORT_PACKAGE as
			// the last constructor argument.
			node = new ImportStmtNode(this.syntaxTree, srcToken, anyNewLineAhead, DemandScriptParserConstants.IMPORT_CLASS);
			break;
		case DemandScriptParserConstants.IMPORT_PACKAGE:
			node = new ImportStmtNode(this.syntaxTree, srcToken, anyNewLineAhead, DemandScriptParserConstants.IMPORT_PACKAGE);
			break;
		case DemandScriptParserConstants.IMPORT_SCRIPT:
			node = new ImportStmtNode(this.syntaxTree, srcToken, anyNewLineAhead, DemandScriptParserConstants.IMPORT_SCRIPT);
			break;
		
		// EMBED_OPEN starts an embedded script expression node.
		case DemandScriptParserConstants.EMBED_OPEN:
			node = new EmbeddedScriptExprNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;

		// A closing brace at statement start gets its own node, so an unmatched one can be
		// reported.
		case DemandScriptParserConstants.RBRACE:
			node = new ScriptBlockEndNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
			
		// Start tags and end tags get separate classes. An XML_END_TAG_OPEN token at statement
		// start therefore never reaches XmlTagNode through this factory.
		case DemandScriptParserConstants.XML_START_TAG_OPEN:
			node = new XmlTagNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
			
		case DemandScriptParserConstants.XML_END_TAG_OPEN:
			node = new XmlEndTagNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
			
		// Identifiers, literals, LBRACE and every other unlisted kind land here. For example, "x =
		// 1;" starts with an identifier and becomes an ExprStmtNode.
		default:
			node = new ExprStmtNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		}
		
		// Exactly one node is created for each call, and the switch never leaves node unassigned.
		return node;
	}

}
