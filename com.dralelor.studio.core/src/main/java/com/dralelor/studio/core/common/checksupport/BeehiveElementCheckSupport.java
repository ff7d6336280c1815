package com.dralelor.studio.core.common.checksupport;

import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.common.problems.BeehivePropertiesFileProblem;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;

/**
 * Implement this class if you want to provide SFCC Element checking support.
 */
public abstract class BeehiveElementCheckSupport
{

    /**
     * This prefix, the runtime class name and an optional description index form the option key,
     * as built in getOptionKey.
     */
    private static final String OPTION_CHECKER_PREFIX = "com.dralelor.studio.options.checkSupport.checker";

    //Patterns related to rule node names

    public static final Pattern NAME_PATTERN = Pattern.compile( "[a-zA-Z0-9_.]*", Pattern.DOTALL );

    /**
     * Same character set as NAME_PATTERN plus the hyphen. Because of the trailing *, matches()
     * also accepts an empty name in all three patterns.
     */
    public static final Pattern END_NODE_NAME_PATTERN = Pattern.compile( "[a-zA-Z0-9_.\\-]*", Pattern.DOTALL );

    /**
     * Adds the space character to the END_NODE_NAME_PATTERN set.
     */
    public static final Pattern INTERACTION_CONTINUE_NODE_NAME_PATTERN = Pattern.compile( "[a-zA-Z0-9\\ _.\\-]*", Pattern.DOTALL );

    public static final String ELEMENT_CHECK_CACHE_ID = "_checkCacheMap_";

    /**
     * Checks the given element and reports found problems to the given context.
     * <p/>
     * {@link BeehiveProblem}s that are reported through this method, give a hint about hidden problems within the
     * {@link BeehiveElement} that may prevent the element from working properly in a Application Project.
     *
     * @param element the BeehiveElement to be validated
     * @param context  the {@link BeehiveElementCheckContext} to report problems to
     *
     * @throws CoreException if something went wrong during the checking.
     */
    public abstract void checkElement( BeehiveElement element, BeehiveElementCheckContext context ) throws CoreException;

    /**
     * Return the descriptions of the {@link BeehiveProblem}s that can be reported by implementation
     * of checking support. 
     * 
     * @return the descriptions of problems that can be reported.
     */
    public abstract String[] getProblemDescriptions();

    /**
     * Return the category this checker belongs to.
     * <p/>
     * The category is just an unformatted, plain string. Clients may choose to format or translate this to produce a readable result to the user.
     *
     * @return the category this checker belongs to.
     */
    public abstract String getCategory();

    /**
     * Return the plug-in option key identifying this problem on a global level.
     *
     * @param problemDescription the plain text describing the problem for which to get the option key for.
     *
     * @return the plug-in option key identifying this problem on a global level.
     */
    public final String getOptionKey( String problemDescription )
    {
        // The key uses the runtime class name, so each subclass gets its own keys. Renaming or
        // moving a checker class changes its keys.
        String keyPrefix = OPTION_CHECKER_PREFIX + '.' + getClass().getName();

        String[] problemDescriptions = getProblemDescriptions();

        // The suffix is the description's position in getProblemDescriptions, so reordering that
        // array changes the keys. For example, the second description of class a.B yields prefix +
        // ".a.B.1".
        for ( int i = 0; i < problemDescriptions.length; i++ )
        {
            // equals is called on the argument, so a null problemDescription throws
            // NullPointerException.
            if ( problemDescription.equals( problemDescriptions[i] ))
            {
                return keyPrefix + "." + i;
            }
        }

        // A description that is not in the list falls back to the class-level key without an
        // index.
        return keyPrefix;
    }

    /**
     * Return the default severity used for {@link BeehiveProblem}s reported with the given plain text description.
     * The severity is just a value which can be "error", "warning" or "ignore".
     * <p/>
     * The default implementation always return "ignore".
     *
     * @param problemDescription the plain text describing a given problem.
     *
     * @return the severity for {@link BeehiveProblem} reported with given description.
     */
    public String getDefaultSeverity( String problemDescription )
    {
        // This is only the default. getSeverity reads the stored option and never calls this
        // method.
        return "ignore";
    }

    /**
     * Return the BeehiveOptions value for the severity of the given problem.
     *
     * @param problemDescription the plain text problem descriptions, as used for reporting along with
     *                           {@link BeehiveProblem}s
     *
     * @return the BeehiveOptions value for the severity of the given problem.
     */
    protected final String getSeverity( String problemDescription )
    {
        return BeehiveOptions.getString( getOptionKey( problemDescription ));
    }

    /**
     * Return whether to ignore a problem with the given plain description based on the plug-in options.
     * This method returns {@code true} if the plug-in option for the given problem
     * is set to "ignore".
     *
     * @param problemDescription the plain text describing the problem to check for ignoring.
     *
     * @return {@code true} if a problem described with the given description should be ignored according to plug-in options.
     */
    protected final boolean ignoreProblem( String problemDescription )
    {
        // Only the exact value "ignore" suppresses a problem. A null or any other value does not.
        return "ignore".equals( getSeverity( problemDescription ));
    }

    /**
     * Return {@link BeehiveProblem} problem severity integer value from the given BeehiveOptions option severity string:
     * SEVERITY_ERROR for "error", SEVERITY_WARNING for "warning" and SEVERITY_INFO otherwise.
     *
     * @param problemDescription the description for which to get the severity for.
     *
     * @return int value identifying severity
     */
    protected final int getBeehiveProblemSeverity( String problemDescription )
    {
        String severity = getSeverity( problemDescription );

        // The comparisons are case-sensitive. "ignore", null and any unknown value all map to SEVERITY_INFO.
        if ( "error".equals( severity ))
        {
            return BeehiveProblem.SEVERITY_ERROR;
        }
        else if ( "warning".equals( severity ))
        {
            return BeehiveProblem.SEVERITY_WARNING;
        }
        else
        {
            return BeehiveProblem.SEVERITY_INFO;
        }
    }

    /**
     * Create a new BeehivePropertyProblem, based on a element and a plain text description with additional arguments.
     *
     * @param element source property element to report a problem for
     * @param problemDescription the plain text describing the problem, used for selecting the severity of the problem
     * @param value string value associated with the problem.
     *
     * @return the created problem.
     */
    protected BeehivePropertiesFileProblem createPropertyProblem( BeehiveElement element,
                                                                  String problemDescription,
                                                                  String value )
    {
        // The severity is read from the options when the problem is created, so a later option
        // change does not affect existing problems.
        return new BeehivePropertiesFileProblem( element,
                                                 getBeehiveProblemSeverity( problemDescription ),
                                                 value);
    }

    /**
     * Create a new {@link BeehiveProblem} based on a plain text description with additional arguments.
     *
     * @param element source element to report a problem for
     * @param problemDescription the plain text describing the problem, used for selecting the severity of the problem
     * @param value string value associated with the problem.
     *
     * @return the created problem.
     */
    protected BeehiveProblem createBeehiveProblem( BeehiveElement element,
                                                        String problemDescription,
                                                        String value )
    {
        return new BeehiveProblem( element,
                                       getBeehiveProblemSeverity( problemDescription ),
                                       value);
    }
}
