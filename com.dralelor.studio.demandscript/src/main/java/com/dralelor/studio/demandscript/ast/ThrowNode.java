/*
 * Throw statement node; after the base checks it checks the tokens after the keyword as an
 * expression from index 1, and reports "missing throw expression" at the keyword when there are
 * none.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

public class ThrowNode extends GeneralExpressionContainerNode {

	public ThrowNode(SyntaxTree syntaxTree, SourceToken srcToken,
			boolean anyNewLineAhead) {
		super(syntaxTree, srcToken, anyNewLineAhead);
	}

	public void checkSyntax()
	{
		super.checkSyntax();
		if ( getTokens().size() > 1 ) {
			checkExpression(1);
		} else {
			reportSourceCodeError(
				getFirstToken(),
				getFirstToken(),
				"missing throw expression",
				SourceCodeError.SEVERITY_ERROR,
				"ParseError",
				null);
		}
	}

}
