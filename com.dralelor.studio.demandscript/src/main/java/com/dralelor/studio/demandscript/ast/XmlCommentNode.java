package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

class XmlCommentNode extends SyntaxTreeNode {

    public XmlCommentNode(SyntaxTree tree, SourceToken firstToken, boolean addingTokens) {
        super(tree, firstToken, addingTokens);
    }

    @Override
    protected boolean tokenStartsStatement(SourceToken token) {
        // While the last token is of kind XML_COMMENT_PART, a following token of kind
        // XML_COMMENT_PART or XML_COMMENT stays in this node instead of starting a new statement.
        if (getLastToken().getToken().kind == DemandScriptParserConstants.XML_COMMENT_PART) {
            switch (token.getToken().kind) {
                case DemandScriptParserConstants.XML_COMMENT_PART:
                case DemandScriptParserConstants.XML_COMMENT:
                    return false;
            }
        }
        return super.tokenStartsStatement(token);
    }
}
