package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

class XmlCommentNode extends SyntaxTreeNode {

    public XmlCommentNode(SyntaxTree tree, SourceToken firstToken, boolean addingTokens) {
        super(tree, firstToken, addingTokens);
    }

    @Override
    protected boolean tokenStartsStatement(SourceToken token) {
        // While the last token is of kind 16, a following token of kind 16 or 18 stays in this
        // node instead of starting a new statement.
        if (getLastToken().getToken().kind == 16) {
            switch (token.getToken().kind) {
                case 16:
                case 18:
                    return false;
            }
        }
        return super.tokenStartsStatement(token);
    }
}
