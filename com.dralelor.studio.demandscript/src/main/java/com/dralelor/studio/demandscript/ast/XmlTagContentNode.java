/*
 * Adds nothing to SyntaxTreeNode, so a tag-content node keeps the base class's rules for
 * statements, blocks and tokens.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

class XmlTagContentNode extends SyntaxTreeNode {

    public XmlTagContentNode(SyntaxTree tree, SourceToken firstToken, boolean addingTokens) {
        super(tree, firstToken, addingTokens);
    }
}
