package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

class XmlProcessingInstNode extends SyntaxTreeNode {

    public XmlProcessingInstNode(SyntaxTree tree, SourceToken firstToken, boolean addingTokens) {
        super(tree, firstToken, addingTokens);
    }

    @Override
    protected boolean tokenStartsStatement(SourceToken token) {
        // After an XML_PI_PART token, another XML_PI_PART or an XML_PI token is kept in this node
        // rather than opening a new statement.
        if (getLastToken().getToken().kind == DemandScriptParserConstants.XML_PI_PART) {
            switch (token.getToken().kind) {
                case DemandScriptParserConstants.XML_PI_PART:
                case DemandScriptParserConstants.XML_PI:
                    return false;
            }
        }
        return super.tokenStartsStatement(token);
    }

}
