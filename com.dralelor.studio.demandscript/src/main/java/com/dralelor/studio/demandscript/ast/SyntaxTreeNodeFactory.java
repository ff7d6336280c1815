package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

/**
 * Factory class to create a SysntaxTree structure
 */
public class SyntaxTreeNodeFactory
{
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
		return new SyntaxTreeNode(this.syntaxTree);
	}

    /**
     * The node class depends on the kind of the statement's first token. Any kind not listed
     * becomes an ExprStmtNode.
     */
    public SyntaxTreeNode makeSyntaxTreeNode(SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
	{
		SyntaxTreeNode node;

		int tokenKind = srcToken.getToken().kind;
		
		// the node type depends on the kind of the first token
		switch(tokenKind) {
		case 13:
		case 14:
			node = new XmlProcessingInstNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 16:
		case 18:
			node = new XmlCommentNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 20:
		case 21:
			node = new XmlCdataNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 23:
			node = new XmlTagContentNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 53:
			node = new ReturnNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 55:
			node = new YieldNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 56:
			node = new BreakNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 57:
		case 60:
			// Both kinds share one class. SwitchCaseNode checks an expression only for kind 57.
			node = new SwitchCaseNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 58:
			node = new CatchNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 59:
			node = new ContinueNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 61:
			node = new DoStmtNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 62:
			node = new ElseNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 64:
			node = new FinallyNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 65:
			node = new ForLoopNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 66:
			node = new FunctionDefinitionNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 67:
			node = new IfNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 68:
			node = new LetDeclNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 72:
			node = new SwitchStmtNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 74:
			node = new ThrowNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 76:
			node = new TryNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 77:
			node = new VarDeclNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		case 79:
			node = new WhileLoopNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
			
		// The three kinds share one node class, which is given the kind to tell them apart.
		case 83:
			node = new ImportStmtNode(this.syntaxTree, srcToken, anyNewLineAhead, 83);
			break;
		case 84:
			node = new ImportStmtNode(this.syntaxTree, srcToken, anyNewLineAhead, 84);
			break;
		case 85:
			node = new ImportStmtNode(this.syntaxTree, srcToken, anyNewLineAhead, 85);
			break;
		
		case 133:
			node = new EmbeddedScriptExprNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;

		// A closing brace at statement start gets its own node, so an unmatched one can be
		// reported.
		case 138:
			node = new ScriptBlockEndNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
			
		case 139:
			node = new XmlTagNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
			
		case 140:
			node = new XmlEndTagNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
			
		default:
			node = new ExprStmtNode(this.syntaxTree, srcToken, anyNewLineAhead);
			break;
		}
		
		return node;
	}

}
