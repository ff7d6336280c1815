package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

class XmlTagNode extends SyntaxTreeNode {

    public XmlTagNode(SyntaxTree tree, SourceToken firstToken, boolean addingTokens) {
        super(tree, firstToken, addingTokens);
    }

    /**
     * Only an XML_TAG_CLOSE token opens the block that nodeHasBlock always declares; every other kind
     * returns false.
     */
    @Override
    protected boolean tokenStartsBlock(SourceToken token) {
        if (token.getToken().kind == DemandScriptParserConstants.XML_TAG_CLOSE) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean nodeHasBlock() {
        return true;
    }

    @Override
    protected void addToken(SourceToken token) {
        // eliminate extraneous whitespace tokens in xml tags
        if (token.getTokenString().trim().length() > 0) {
            super.addToken(token);
        }
    }
}
