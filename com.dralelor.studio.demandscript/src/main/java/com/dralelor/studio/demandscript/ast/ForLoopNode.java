package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SourceTokenLexer;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParser;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.ParseException;
import com.dralelor.studio.demandscript.parser.Token;
import com.dralelor.studio.metadata.BasicTypeReference;
import com.dralelor.studio.metadata.BasicVariable;
import com.dralelor.studio.metadata.INameScope;

import java.util.List;

/**
 * In addition to standard {@link BlockStmtNode} functionality, ForLoopNode implements the following:
 * <ul>
 * <li>defines a block scope to hold variables declared in the "for" loop statement</li> 
 * </ul>
 */ 
class ForLoopNode extends BlockStmtNode {

	/**
	 * Creates new for loop block node with associated token and system-generated flag.
	 */
	public ForLoopNode(SyntaxTree tree, SourceToken firstToken,
			boolean systemGenerated) {
		super(tree, firstToken, systemGenerated);
	}

	@Override
	protected boolean allowsMultipleChildren() {
		return nodeHasBlock();
	}

	@Override
	public SyntaxTreeNode processToken(SourceToken token, SourceToken nextToken, boolean endOfFile) {
		// special case of the for loop header without braces; handle the 
		// block-less for loop similarly to the case with braces
		if (!nodeHasBlock() && !tokenStartsBlock(token) && getChildren().size() == 0) {
			List tokens = getTokens();
			if (tokens.size() >= 2 && ((SourceToken)tokens.get(tokens.size()-1)).getToken().kind == DemandScriptParserConstants.RPAREN) {
				// A zero paren count means the header's parentheses are balanced, so the next
				// token begins the body.
				if (countParens(tokens) == 0) {
					// the loop header is complete; the token starts the loop body
					SyntaxTreeNode node = syntaxTree.makeSyntaxTreeNode(token, endOfFile);
					addChild(node);
					return node;
				}
			}
		}
		return super.processToken(token, nextToken, endOfFile);
	}
	
	/**
	 * Returns true if the specified token starts a new statement, false otherwise.
	 */
	protected boolean tokenStartsStatement(SourceToken token, SourceToken nextToken) {
		// For these two token kinds a statement starts only once the preceding expression is
		// balanced.
		if (token.getToken().kind == DemandScriptParserConstants.VAR || token.getToken().kind == DemandScriptParserConstants.LET) {
			// add the statement only if the rest of the statement is balanced
			if (hasBalancedExpression()) 
				return true;
			else
				return false;
		}
		if (tokenStartsStatement(token)) {
			return true;
		} else {
			int kind = nextToken.getToken().kind;
			// && binds tighter than ||, so LBRACE and RBRACE start a statement even when there are
			// no children. SEMICOLON does so only after a first child.
			if (getChildren().size() > 0 && kind == DemandScriptParserConstants.SEMICOLON || kind == DemandScriptParserConstants.LBRACE || kind == DemandScriptParserConstants.RBRACE)
				return true;
			else
				return false;
		}
	}
	
	public void checkSyntax() {
		super.checkSyntax();
		
		if (getParent() != null) {
			// The block scope is created once from the parent's name scope and reused on later
			// checks.
			if (blockScope == null)
				blockScope = new BlockScope(getParent().getNameScope());
		}
		// create a list of source tokens that represent the for loop header
		SourceTokenLexer sourceTokens = new SourceTokenLexer(getTokens());
		DemandScriptParser parser = new DemandScriptParser(sourceTokens);
		ExpressionNode itemList;
		try {
			itemList = parser.forStatementStart();
			if (getParent() != null) {
				// init scope!
				List l = itemList.getItems("decl"); 
				for (int i=0, imax=l.size(); i<imax; i++) {
					ExpressionNode.Item item = (ExpressionNode.Item)l.get(i);
					ExpressionNode decl = item.getNode(); 
					ExpressionNode.Item varItem = decl.getItem("var"); 
					if (varItem != null) {
						Token varToken = varItem.getToken();
						// get the type of the variable to declare it properly  
						ExpressionNode.Item typeItem = decl.getItem("type");
						BasicTypeReference tref = null;
						if (typeItem != null) {
							checkExpression(typeItem, blockScope, sourceTokens);
							tref = new BasicTypeReference(blockScope, typeItem.toString());
						}
						BasicVariable v = new BasicVariable(blockScope, varToken.image, tref, null);
						// variable declaration offset points to the end of the declaration's last token 
						v.setDeclarationOffset(sourceTokens.getSourceToken(decl.getLastToken()).getEndOffset());
						blockScope.addDeclaredMember(v);
					}
				}
				// Roles absent from the header are null and are skipped by checkExpression.
				checkExpression(itemList.getItem("init"), blockScope, sourceTokens);
				checkExpression(itemList.getItem("test"), blockScope, sourceTokens);
				checkExpression(itemList.getItem("incr"), blockScope, sourceTokens);
				checkExpression(itemList.getItem("list"), blockScope, sourceTokens);
				checkExpression(itemList.getItem("var"), blockScope, sourceTokens);
			}
		} catch (ParseException ex) {
			// The error is anchored at the last token the parser consumed, or at the node's first
			// token if none was consumed.
			SourceToken sErrorToken = sourceTokens.getLastConsumedToken();
			if (sErrorToken == null)
				sErrorToken = getFirstToken();
			reportSourceCodeError(sErrorToken, sErrorToken, ex.getMessage(),
					SourceCodeError.SEVERITY_ERROR, "ParseError", null);
		}
	}
	
	void checkExpression(ExpressionNode.Item nodeItem, INameScope scope, SourceTokenLexer sourceTokens) {
		// Assumes the item holds a sub-expression. getNode throws ClassCastException for a token
		// item.
		if (nodeItem != null)
			checkNameResolution(nodeItem.getNode(), scope, sourceTokens);
	}

	@Override
	protected boolean isBreakStatementContainer() {
		return true;
	}
	
	@Override
	protected boolean isContinueStatementContainer() {
		return true;
	}
}
