/*
 * Turns syntax problems that the parser attached to tree nodes into reported template problems. An
 * anonymous visitor overrides defaultVisit and checks each node it reaches for a stored IProblem,
 * reporting each one it finds with a severity computed once beforehand.
 * TemplateChecker.checkElement supplies the tree.
 */
package com.dralelor.studio.core.template.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.analyze.ISMLTemplateProblem;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.IProblem;
import com.dralelor.studio.core.template.isml.parser.ISMLASTVisitor;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;

/**
 * Checks syntax errors in {@link CartridgeTemplateFileElement}s.
 * 
 * 
 */
public class TemplateSyntaxChecker extends TemplateChecker
{
    /** Problem descriptions. */
    protected static final String[] ISML_SYNTAX_ERROR = { "ISML Syntax Error." };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkTemplate(final CartridgeTemplateFileElement templateFileElement,
        ASTISML astisml, final BeehiveElementCheckContext problemReporter, String problemDescription)
        throws BeehiveCoreException
    {

        // Computed outside the visitor and captured as final, so every reported problem shares it.
        final int problemSeverity = getBeehiveProblemSeverity(problemDescription);

        astisml.jjtAccept(new ISMLASTVisitor()
        {
            @Override
            protected void defaultVisit(SimpleNode node, Object data)
            {
                // Only nodes that fall through to defaultVisit are inspected here.
                IProblem problem = node.getProblem();
                // Nodes without a problem produce no report, so a clean template reports nothing.
                if (problem != null)
                {
                    problemReporter.reportProblem(new ISMLTemplateProblem(templateFileElement,
                        problem, problemSeverity));
                }
            }
        }, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getProblemDescriptions()
    {
        // The single description means checkTemplate runs at most once per template.
        return ISML_SYNTAX_ERROR;
    }

}
