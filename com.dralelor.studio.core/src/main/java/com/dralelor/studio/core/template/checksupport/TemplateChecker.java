package com.dralelor.studio.core.template.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.parser.ASTISML;

import org.eclipse.core.runtime.CoreException;

/**
 * Checks {@link CartridgeTemplateFileElement}s for some problem.
 * 
 * 
 */
public abstract class TemplateChecker extends BeehiveElementCheckSupport
{

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkElement(BeehiveElement element, BeehiveElementCheckContext context)
        throws CoreException
    {
        // Elements that are not template files are skipped without reporting anything.
        if (element instanceof CartridgeTemplateFileElement)
        {
            CartridgeTemplateFileElement templateFileElement =
                (CartridgeTemplateFileElement) element;

            // The tree is parsed lazily: only if at least one description is not ignored, and then
            // only once, shared by all descriptions.
            ASTISML astisml = null;
            String[] problemDescriptions = getProblemDescriptions();
            // Each description that is not ignored gets its own checkTemplate call. A subclass
            // with several descriptions therefore walks the same tree once per description.
            for (int i = 0; i < problemDescriptions.length; i++)
            {
                if (!ignoreProblem(problemDescriptions[i]))
                {
                    if (astisml == null)
                    {
                        astisml = templateFileElement.getAST(context.getProgressMonitor());
                    }

                    // An exception from checkTemplate propagates to the caller and skips the
                    // remaining descriptions.
                    checkTemplate(templateFileElement, astisml, context, problemDescriptions[i]);
                }
            }
        }
    }

    /**
     * Implemented by subclasses to check the {@link CartridgeTemplateFileElement} for some type of
     * problem. The parameter problemDescription is one of the descriptions defined in the subclass
     * implementation of {@link #getProblemDescriptions()}.
     * 
     * @param templateFileElement
     *            The template element to be checked.
     * @param astisml
     *            The abstract syntax tree for the template.
     * @param problemReporter
     *            The problem reporter. The implementation should use this to report problems if
     *            found.
     * @param problemDescription
     *            The type of problem. Will be one of the problem descriptions defined in the
     *            implementation of the method {@link #getProblemDescriptions()}
     * @throws BeehiveCoreException
     *             on errors.
     */
    protected abstract void checkTemplate(CartridgeTemplateFileElement templateFileElement,
        ASTISML astisml, BeehiveElementCheckContext problemReporter,
        String problemDescription) throws BeehiveCoreException;

    /** The category of this checker. */
    protected static final String CATEGORY_TEMPLATES = "Templates";

    /**
     * Category for the checker.
     * 
     * @return The category for the checker, <code>Templates</code>.
     */
    @Override
    public String getCategory()
    {
        return CATEGORY_TEMPLATES;
    }

}
