package com.dralelor.studio.core.common.extensionpoint;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Beehive elements are used to define extended behavior for Beehive elements. Having an {@link IConfigurationElement} they can create an
 * <code>ICheckSupport</code> to check for build errors in e.g. a build.
 */
public class ElementCheck extends BElementRefElement
{

  public static final String TAG = "elementCheckSupport";

  private volatile BeehiveElementCheckSupport checker = null;

  /**
   * A new checker.
   * 
   * @param element The backing configuration element of type checker.
   * @param typeDefinition The parent type this checker is assigned to.
   * @exception CoreException If a required attribute is missing
   */
  public ElementCheck(IConfigurationElement element, BElement typeDefinition) throws CoreException
  {
    super(element, typeDefinition);
    // Registration happens in the constructor, so creating an ElementCheck is enough to attach it
    // to its BElement.
    getBElement().addChecker(this);
  }

  @Override
  public String toString()
  {
    return "Checker : " + getElementClassName();
  }

  /**
   * Creates and returns the check instance for this checker definition. Takes care that only one per definition is created.
   * 
   * @return An instance of the check support for this checker definition
   */
  public BeehiveElementCheckSupport getChecker()
  {
    // The first call creates the checker; later calls return the cached one.
    if (checker == null)
    {
      synchronized (this)
      {
        if (checker != null)
        {
          return checker;
        }
        Object instance;
        try
        {
          instance = createElementClassInstance();
        }
        catch (CoreException e)
        {
          BeehivePlugin.getLogger().log("Error creating checker instace of " + getElementClassName() + ": " + e.getMessage(), e);
          // A failed instantiation falls back to DummyChecker, so this method never returns null
          // and the defaults loop below still runs.
          instance = new DummyChecker();
        }
        if (!(instance instanceof BeehiveElementCheckSupport))
        {
          BeehivePlugin.getLogger().log("Invalid checker: " + getElementClassName() + " must be a sub class of " + BeehiveElementCheckSupport.class);
          instance = new DummyChecker();
        }
        BeehiveElementCheckSupport newChecker = (BeehiveElementCheckSupport)instance;
        // this overrides the default settings with the defined ones from
        // the checker implementations
        String[] descriptions = newChecker.getProblemDescriptions();
        for (int i = 0; i < descriptions.length; i++)
        {
          String desc = descriptions[i];
          BeehiveOptions.setDefault(newChecker.getOptionKey(desc), newChecker.getDefaultSeverity(desc));
        }
        checker = newChecker;
      }
    }
    return checker;
  }

  /**
   * Fallback checker that reports no problems and declares no problem descriptions.
   */
  private static final class DummyChecker extends BeehiveElementCheckSupport
  {
    public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException
    {
      // no implementation
    }

    public String getCategory()
    {
      return null;
    }

    public String[] getProblemDescriptions()
    {
      return new String[0];
    }
  }
}
