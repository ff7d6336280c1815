package com.dralelor.studio.core.common.localization;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.ILocalizedStringConstants;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.view.LocalizedString;

/**
 * Checks a localizable element for problems like missing required localization
 * properties, etc...
 * 
 */
public abstract class LocalizationChecker extends BeehiveElementCheckSupport implements ILocalizedStringConstants {

    /**
     * Category of the localization checker
     */
    protected static final String CATEGORY_LOCALIZATION = "Localization"; //$NON-NLS-1$

    /**
     * Problem is called if a required localizable property is missing.
     */
    private static final String PROBLEM_MISSING_REQUIRED_LOCALIZATION = "Missing required localization:"; //$NON-NLS-1$

    /**
     * Problem is called if important localizable property is missing.
     */
    private static final String PROBLEM_MISSING_IMPORTANT_LOCALIZATION = "Missing important localization:"; //$NON-NLS-1$

    // array of problem descriptions as returned by {@link #getProblemDescriptions()}
    private static final String[] PROBLEM_DESCRIPTIONS = {
            PROBLEM_MISSING_REQUIRED_LOCALIZATION,
            PROBLEM_MISSING_IMPORTANT_LOCALIZATION, };

    /**
     * 
     * @see com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport#checkElement(com.dralelor.studio.core.common.BeehiveElement,
     *      BeehiveElementCheckContext)
     */
    @Override
    public void checkElement(BeehiveElement element, BeehiveElementCheckContext checkContext) throws BeehiveCoreException {
        // Elements that are not describable produce no localization problems.
        if (element instanceof BeehiveDescribableElement) {
            checkDescribable((BeehiveDescribableElement) element, checkContext);
        }
    }

    /**
     * 
     * @param describableElement
     * @param checkContext
     */
    protected void checkDescribable(BeehiveDescribableElement describableElement, BeehiveElementCheckContext checkContext) throws BeehiveCoreException {

        BeehiveElement[] children = null;
        String[] localizableProps = null;
        boolean checkChildren = false;

        // check for missing required localization properties
        if (!ignoreProblem(PROBLEM_MISSING_REQUIRED_LOCALIZATION)) {
            // Children are visited only when at least one of the two problem kinds is enabled.
            // With both ignored, the whole subtree is skipped.
            checkChildren = true;
            // A null array from the subclass means nothing is required for this element.
            localizableProps = getRequiredLocalizableProperties(describableElement);
            if (localizableProps != null) {
                for (int index = 0; index < localizableProps.length; index++) {
                    String property = localizableProps[index];
                    LocalizedString locString = describableElement.getLocalizedString(property);
                    // A property counts as missing when the element has no localized string for
                    // it, or its text is null or empty. Whitespace-only text passes.
                    if (locString == null || locString.getText() == null || ("".equals(locString.getText()))) { //$NON-NLS-1$
                        BeehiveProblem problem = createMissingRequiredLocalizationProblem(describableElement, property, locString);
                        checkContext.reportProblem(problem);
                    }
                }
            }
        }

        // check for missing important localization properties
        if (!ignoreProblem(PROBLEM_MISSING_IMPORTANT_LOCALIZATION)) {
            checkChildren = true;
            // The same variable is reused for the important properties; a null array again means
            // there is nothing to check.
            localizableProps = getImportantLocalizableProperties(describableElement);
            if (localizableProps != null) {
                for (int index = 0; index < localizableProps.length; index++) {
                    String property = localizableProps[index];
                    LocalizedString locString = describableElement.getLocalizedString(property);
                    if (locString == null || locString.getText() == null || ("".equals(locString.getText())) ) { //$NON-NLS-1$
                        BeehiveProblem problem = createMissingImportantLocalizationProblem(describableElement, property, locString);
                        checkContext.reportProblem(problem);
                    }
                }
            }
        }
        
        // recursively check child elements
        if (checkChildren) {
            // Each child goes through checkDescribable directly, so the instanceof test in
            // checkElement is not repeated. The cast below relies on getAllTypedChildren returning
            // only elements of the requested type.
            children = describableElement.getAllTypedChildren(BeehiveDescribableElement.class);
            for (int index = 0; index < children.length; index++) {
                checkDescribable((BeehiveDescribableElement) children[index], checkContext);
            }
        }
    }
    
    /**
     * Creates problem for missing required message
     * @param describableElement     localized element
     * @param property              localized property of the element
     * @param locString             localized string
     * @return beehive problem
     */
    protected BeehiveProblem createMissingRequiredLocalizationProblem(BeehiveDescribableElement describableElement, String property, LocalizedString locString) {
        // Severity is looked up at creation, so a changed setting applies to the next check. true
        // marks the problem as required, which selects the "is not set" message.
        return new MissingLocalizationProblem(describableElement, property, locString, getBeehiveProblemSeverity(PROBLEM_MISSING_REQUIRED_LOCALIZATION), true);
    }

    /**
     * Creates problem for missing important message
     * @param describableElement     localized element
     * @param property              localized property of the element
     * @param locString             localized string
     * @return beehive problem
     */
    protected BeehiveProblem createMissingImportantLocalizationProblem(BeehiveDescribableElement describableElement, String property, LocalizedString locString) {
        // false selects the "should be set" wording in MissingLocalizationProblem.
        return new MissingLocalizationProblem(describableElement, property, locString, getBeehiveProblemSeverity(PROBLEM_MISSING_IMPORTANT_LOCALIZATION), false);
    }

    /**
     * Return localizable properties which should be always part of each locale.
     * 
     * @param describableElement
     * @return required properties
     */
    protected abstract String[] getRequiredLocalizableProperties(BeehiveDescribableElement describableElement);

    /**
     * Returns localizable properties which should be part of each locale.
     * 
     * @param describableElement
     * @return important properties
     */
    protected abstract String[] getImportantLocalizableProperties(BeehiveDescribableElement describableElement);

    /**
     * Returns the category of the checker.
     */
    @Override
    public String getCategory() {
        return CATEGORY_LOCALIZATION;
    }

    /**
     * 
     * @see com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport#getDefaultSeverity(java.lang.String
     *      problemDescription)
     */
    @Override
    public String getDefaultSeverity(String problemDescription) {

        // Only the required-localization problem defaults to error. The important one, and any
        // other description, defaults to warning.
        if (PROBLEM_MISSING_REQUIRED_LOCALIZATION.equals(problemDescription)) {
            return "error"; //$NON-NLS-1$
        }
        else {
            return "warning"; //$NON-NLS-1$
        }
    }

    /**
     * 
     * @see com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport#getProblemDescriptions()
     */
    @Override
    public String[] getProblemDescriptions() {
        // The same strings are passed to ignoreProblem and getBeehiveProblemSeverity, so their
        // text acts as the key for per-problem settings. The shared array itself is returned, and
        // callers must not modify it.
        return PROBLEM_DESCRIPTIONS;
    }
}
