package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

class XmlCdataNode extends SyntaxTreeNode {

	public XmlCdataNode(SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
	{
		super(syntaxTree, srcToken, anyNewLineAhead);
	}
	
	protected boolean tokenStartsStatement(SourceToken srcToken) {

		// CDATA tokens following a CDATA token continue this node
		SourceToken lastToken = getLastToken();
		// After an XML_CDATA_PART token, tokens of kind XML_CDATA_PART or XML_CDATA stay in this node
		// instead of starting a statement. The factory builds this node for kinds XML_CDATA_PART and
		// XML_CDATA.
		int tokenKind = lastToken.getToken().kind;
		if (tokenKind == DemandScriptParserConstants.XML_CDATA_PART) {
			tokenKind = srcToken.getToken().kind;
			if (tokenKind == DemandScriptParserConstants.XML_CDATA_PART || tokenKind == DemandScriptParserConstants.XML_CDATA) {
				return false;
			}
		}
		
		return super.tokenStartsStatement(srcToken);
	}
}
