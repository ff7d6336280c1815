/*
 * Reports each template reference in a parsed template that cannot be resolved to an element. A
 * reference detector is built with a search context derived from the template's cartridge and then
 * run over the tree as a visitor. Its collected references are scanned afterward, and one problem
 * is raised for each reference that has no element. With a single description,
 * TemplateChecker.checkElement runs this at most once per template.
 */
package com.dralelor.studio.core.template.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.analyze.ISMLTemplateReferencesDetector;
import com.dralelor.studio.core.template.isml.analyze.ISMLTemplateReferencesProblem;
import com.dralelor.studio.core.template.isml.analyze.TemplateReference;
import com.dralelor.studio.core.template.isml.parser.ASTISML;

/**
 * Checks references between {@link CartridgeTemplateFileElement}s.
 * 
 * 
 */
public class TemplateReferencesChecker extends TemplateChecker
{

    /** Problem descriptions. */
    protected static final String[] RESOLVING_ERROR = { "Resolving Error." };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkTemplate(CartridgeTemplateFileElement templateFileElement, ASTISML astisml,
        BeehiveElementCheckContext problemReporter, String problemDescription)
        throws BeehiveCoreException
    {

        // Looked up once and reused for every problem reported on this template.
        int beehiveProblemSeverity = getBeehiveProblemSeverity(problemDescription);

        // The search context comes from the template's own cartridge, so whether a reference
        // resolves depends on what that context can find.
        ISMLTemplateReferencesDetector templateReferencesDetector =
            new ISMLTemplateReferencesDetector(BeehiveElementSearchEngine
                .createCartridgeAndRequiredSearchContext(templateFileElement.getCartridge()),
                ISMLTemplateReferencesDetector.DETECT_ALL_REFERENCED);
        // The detector gathers references while visiting, so it must traverse the tree before
        // getReferencedElements is read.
        astisml.jjtAccept(templateReferencesDetector, null);
        TemplateReference[] references = templateReferencesDetector.getReferencedElements();
        for (int i = 0; i < references.length; i++)
        {
            // A null element is what marks a reference as unresolved; resolved references are
            // skipped silently.
            if (references[i].getBeehiveElement() == null)
            {
                problemReporter.reportProblem(new ISMLTemplateReferencesProblem(templateFileElement,
                    beehiveProblemSeverity, references[i]));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getProblemDescriptions()
    {
        return RESOLVING_ERROR;
    }

}
