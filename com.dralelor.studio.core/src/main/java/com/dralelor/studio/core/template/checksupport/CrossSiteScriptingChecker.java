/*
 * Reports a Cross Site Scripting problem for out-expressions in a parsed template whose object
 * path is not enclosed by a node whose first token is of kind F11 or F13.
 * TemplateChecker.checkElement calls checkTemplate once for each description that is not ignored.
 * The severity is looked up once and captured, together with the element and reporter, by an
 * anonymous visitor. That visitor handles only out-expression nodes and walks upward from the path
 * toward the expression.
 */
package com.dralelor.studio.core.template.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.analyze.ISMLCrossSiteScriptingProblem;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.ASTObjectPath;
import com.dralelor.studio.core.template.isml.parser.ASTOutExpression;
import com.dralelor.studio.core.template.isml.parser.ISML2ASTConstants;
import com.dralelor.studio.core.template.isml.parser.ISMLASTVisitor;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;

/**
 * Checks {@link CartridgeTemplateFileElement}s for Cross Site Scripting problems.
 * 
 * 
 */
public class CrossSiteScriptingChecker extends TemplateChecker
{
    /** Problem descriptions. */
    protected static final String[] CROSS_SITE_SRIPTING_PROBLEM = { "Scross Site Scripting Problem." };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkTemplate(final CartridgeTemplateFileElement templateFileElement, ASTISML astisml,
        final BeehiveElementCheckContext problemReporter, String problemDescription)
        throws BeehiveCoreException
    {
        final int problemSeverity = getBeehiveProblemSeverity(problemDescription);

        astisml.jjtAccept(new ISMLASTVisitor()
        {
            @Override
            public Object visit(ASTOutExpression node, Object data)
            {
                // Only the single path returned here is examined, so any further object paths in
                // the same expression are not checked.
                ASTObjectPath objectPath =
                    (ASTObjectPath) node.getFirstGrandChildOfType(ASTObjectPath.class);

                // Expressions without an object path, such as plain literals, are never reported.
                if (objectPath != null)
                {
                    SimpleNode myParent = objectPath.getParent();
                    // The climb stops at the out-expression, so its own first token is never
                    // tested. If the path's parent is the expression itself, the loop body never
                    // runs and the problem is reported at once.
                    while (node != myParent)
                    {
                        // an enclosing node starting with one of these token kinds makes the output safe
                        if (ISML2ASTConstants.F11 == myParent.getFirstToken().kind
                                        || ISML2ASTConstants.F13 == myParent.getFirstToken().kind)
                        {
                            // Returning here ends this node's visit without reporting anything.
                            return null;
                        }
                        myParent = myParent.getParent();
                    }
                    // Reached only when no node between the path and the expression matched either
                    // token kind.
                    problemReporter.reportProblem(new ISMLCrossSiteScriptingProblem(templateFileElement,
                                    node, problemSeverity));
                }
                return null;
            }

        }, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getProblemDescriptions()
    {
        // With a single description, checkElement calls checkTemplate at most once per template.
        return CROSS_SITE_SRIPTING_PROBLEM;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultSeverity(String problemDescription)
    {
        // Every description defaults to a warning, whatever argument is passed.
        return "warning";
    }

}
