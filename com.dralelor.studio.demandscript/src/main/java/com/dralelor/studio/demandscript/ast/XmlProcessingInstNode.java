package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

class XmlProcessingInstNode extends SyntaxTreeNode {

    public XmlProcessingInstNode(SyntaxTree tree, SourceToken firstToken, boolean addingTokens) {
        super(tree, firstToken, addingTokens);
    }

    @Override
    protected boolean tokenStartsStatement(SourceToken token) {
        // After a kind 13 token, another kind 13 or a kind 14 token is kept in this node rather
        // than opening a new statement.
        if (getLastToken().getToken().kind == 13) {
            switch (token.getToken().kind) {
                case 13:
                case 14:
                    return false;
            }
        }
        return super.tokenStartsStatement(token);
    }

}
