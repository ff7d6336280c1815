package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

/**
 * End tag node whose token list never holds tokens that are blank after trimming.
 */
class XmlEndTagNode extends SyntaxTreeNode {

    public XmlEndTagNode(SyntaxTree tree, SourceToken firstToken, boolean addingTokens) {
        super(tree, firstToken, addingTokens);
    }

    @Override
    protected boolean tokenEndsBlock(SourceToken token) {
        boolean endsBlock = false;
        int kind = token.getToken().kind;
        // this branch is disabled
        if (false) {
            if (kind == DemandScriptParserConstants.XML_END_TAG_OPEN) {
                endsBlock = true;
            }
        }
        else {
            // Only an XML_TAG_CLOSE token ends the block; every other kind leaves it open.
            if (kind == DemandScriptParserConstants.XML_TAG_CLOSE) {
                endsBlock = true;
            }
        }
        return endsBlock;
    }

    @Override
    protected void addToken(SourceToken token) {
        // don't add unnecessary whitespace to end tag nodes
        if (token.getTokenString().trim().length() > 0) {
            super.addToken(token);
        }
    }
}
