/*
 * Return statement node; after the base checks it checks the tokens after the keyword as an
 * expression, unless the keyword stands alone or is followed by a semicolon.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

class ReturnNode extends GeneralExpressionContainerNode {

	public ReturnNode(SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
	{
		super(syntaxTree, srcToken, anyNewLineAhead);
	}
	
	@Override
	public void checkSyntax()
	{
		super.checkSyntax();

        // check the returned expression unless the return is followed by a semicolon
        if (getTokens().size() > 1) {
           // For "return;" token 1 is the semicolon and nothing is checked; for "return x;"
           // checkExpression starts at x.
           if ( this.getToken(1).getToken().kind != DemandScriptParserConstants.SEMICOLON ) {
               checkExpression(1);
           }
        }
	}

}
