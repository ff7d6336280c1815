package com.dralelor.studio.core.common.localization;

import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveDescribableElementProblemSolver;
import com.dralelor.studio.core.common.BeehiveDescribablePropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.view.LocalizedString;

import org.eclipse.core.resources.IResource;

/**
 * Problem describes that a localizable string of a describable element is
 * missing. Setting {@link #getProblemResolutionContext()} is necessary to solve
 * this problem because the property of the describable element, which text is
 * going to be set, must be known.
 * 
 */
class MissingLocalizationProblem extends BeehiveProblem {

    // array which contains the classes which are able to solve this problem
    private final static Class[] PROBLEM_RESOLVERS = new Class[] {
            BeehiveDescribableElementProblemSolver.class,
    };

    // property which holds the localizable string
    private String property = null;

    // flag determines if localization is required
    private boolean isRequiredLocalization;

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem
     *      #BeehiveProblem(BeehiveElement, int)
     */
    public MissingLocalizationProblem(BeehiveElement describableElement, String property, LocalizedString locString, int severity, boolean isRequiredLocalization) {
        super(describableElement, severity);
        this.property = property;
        this.isRequiredLocalization = isRequiredLocalization;
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage() {
        // Shows the display name registered for the property, falling back to the raw property key
        // when none is registered.
        String localizablePropName = (String) BeehiveDescribablePropertySourceAdapter.defaultPropertyNames.get(this.property);
        if (localizablePropName == null) {
            localizablePropName = this.property;
        }
        // The required flag decides between the "is not set" and "should be set" wording.
        if (this.isRequiredLocalization) {
            return "The localizable property " + localizablePropName + " is not set"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            return "The localizable property " + localizablePropName + " should be set"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getResource()
     */
    public IResource getResource() {
        // Prefers the resource adapted from the describable base element, then that element's base
        // resource. Returns null when neither is accessible.
        BeehiveDescribableElement describableElement = (BeehiveDescribableElement) getBeehiveElement();
        IResource resource = (IResource) describableElement.getDescribableBaseElement().getAdapter(IResource.class);
        if (resource != null && resource.isAccessible()) {
            return resource;
        }

        // try the base resource of the describable base element
        resource = describableElement.getDescribableBaseElement().getBaseResource();

        if (resource != null && resource.isAccessible()) {
            return resource;
        }

        return null;
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getBeehiveElementName()
     */
    protected String getBeehiveElementName() {
        // Build the name from the element up to its describable base element,
        // prefixed by the name of the base element
        BeehiveDescribableElement describableElement = (BeehiveDescribableElement) getBeehiveElement();
        String qualifiedName = ""; //$NON-NLS-1$
        // Walks up by identity until the describable base element is reached, and each parent on
        // the way must be a BeehiveDescribableElement. Example: for child B under A under base P,
        // the loop builds "B", then "A-B", and the result is "P: A-B". For the base element itself
        // it is just "P".
        while (describableElement != describableElement.getDescribableBaseElement()) {
            qualifiedName = describableElement.getIdentifyingName() + (qualifiedName.length() == 0 ? "" : "-" + qualifiedName); //$NON-NLS-1$ //$NON-NLS-2$
            describableElement = (BeehiveDescribableElement) describableElement.getParent();
        }
        qualifiedName = describableElement.getDescribableBaseElement().getIdentifyingName() + (qualifiedName.length() == 0 ? "" : ": " + qualifiedName); //$NON-NLS-1$ //$NON-NLS-2$
        return qualifiedName;
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getProblemResolutionContext()
     */
    public String getProblemResolutionContext() {
        // The solver needs the property key to know which localized text to set.
        return this.property;
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getProblemResolutionActors()
     */
    public Class[] getProblemResolutionActors() {
        return PROBLEM_RESOLVERS;
    }

    /**
     * 
     * @return true if localization is required; false otherwise
     */
    public boolean isRequiredLocalization() {
        return this.isRequiredLocalization;
    }
}
