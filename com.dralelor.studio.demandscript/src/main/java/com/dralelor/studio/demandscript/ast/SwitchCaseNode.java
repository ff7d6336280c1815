package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

/**
 * The factory creates this node for CASE and DEFAULT_KW. After the label's colon, each following token
 * starts a nested statement.
 */
class SwitchCaseNode extends BlockStmtNode {

	public SwitchCaseNode(SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
	{
		super(syntaxTree, srcToken, anyNewLineAhead);
	}
	
	@Override
	protected boolean tokenStartsStatement(SourceToken srcToken, SourceToken lastToken)
	{
		// a token after the colon of the case label starts a statement
		if (lastToken.getToken().kind == DemandScriptParserConstants.COLON) {
			return true;
		}
		
		if (super.tokenStartsStatement(srcToken, lastToken)) {
			return true;
		}
		
		return false;
	}

	@Override
	public void checkSyntax()
	{
		super.checkSyntax();

		// "case" has an expression, "default" has none
		if (getFirstToken().getToken().kind == DemandScriptParserConstants.CASE) {
			checkExpression(1);
		}
		
		// Only the direct parent is checked.
		if ( !(getParent() instanceof SwitchStmtNode) ) {
			reportSourceCodeError(this.getFirstToken(), this.getFirstToken(), "case or default not inside of switch statement", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
		}
		
		// The colon must be the label's last token. A null last token also counts as missing.
		SourceToken lastSrcToken = this.getLastToken(true);
		if (lastSrcToken == null || lastSrcToken.getToken().kind != DemandScriptParserConstants.COLON) {
			reportSourceCodeError(this.getFirstToken(), this.getFirstToken(), "missing colon at end of switch case or default", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
		}
	}

	
}
