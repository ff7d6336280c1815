package com.dralelor.studio.core.common.extensionpoint;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementAdapterExtender;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Beehive elements are used to define extended behavior for Beehive elements. Having an {@link IConfigurationElement} a ElementAdapter
 * is set accordingly for this element.
 */
public class ElementExtension extends BElementRefElement
{

  public static final String TAG = "elementExtension";

  public static final String ATT_EXTENDER = "extender";

  public static final String ATT_ID = "id";

  private IBeehiveElementAdapterExtender extender = null;

  /**
   * A new extension.
   * 
   * @param element The backing configuration element of this extension.
   * @param typeDefinition The parent beehive element this extension is assigned to.
   * @exception CoreException If a required attribute is missing
   */
  public ElementExtension(IConfigurationElement element, BElement typeDefinition) throws CoreException
  {
    super(element, typeDefinition);

    // The id is required because it names the child created in createOrGetExtensionElement.
    if (getID() == null)
      throw newMissingAttributeException(ATT_ID);

    // Registration with the parent BElement comes only after the id check, so an extension without
    // an id is never added.
    getBElement().addExtension(this);
  }

  /**
   * Gets the extension id.
   * 
   * @return The ID of the extension.
   */
  public String getID()
  {
    return getConfigElement().getAttribute(ATT_ID);
  }

  @Override
  public String toString()
  {
    return "Extension: " + getElementClassName() + " id: " + getID() + "";
  }

  /**
   * Creates an extension element for the given BeehiveElement if and only if the extension can be created for the given element. The id of this extension
   * is used and the registered implmementation class of this extension is instanciated.
   * 
   * This is done according to the beehive element extension point declaration.
   * 
   * @param element An instance for which the extension should be created.
   * @return An <code>BeehiveElement</code> extension element or <code>null</code>.
   */
  public BeehiveElement createExtensionElement(BeehiveElement element)
  {
    return createOrGetExtensionElement(element);
  }

  /**
   * Creates an extension element for the given BeehiveElementif and only if the extension can be created for the given element. The id of this
   * adapter is used and the registered implmementation class of this extension is instanciated.
   * 
   * This is done according to the beehive element extension point declaration.
   * 
   * @param element An instance for which the extension is to be created.
   * @return An <code>BeehiveElement</code> extension element or <code>null</code>.
   */
  private BeehiveElement createOrGetExtensionElement(BeehiveElement element)
  {
    // Matching uses the exact class name; instances of subclasses of the declared class get null
    // here.
    if (element.getClass().getName().equals(getBElement().getElementClassName()))
    {
      // Without an extender attribute, the extension applies to every element of the matching
      // class.
      if (getConfigElement().getAttribute(ATT_EXTENDER) != null)
      {
        // The extender is created once and cached; if creation fails, an extender that rejects
        // every element is cached, so the error is logged only once.
        if (extender == null)
        {
          try
          {
            extender = (IBeehiveElementAdapterExtender) getConfigElement().createExecutableExtension(ATT_EXTENDER);
          }
          catch (CoreException e)
          {
            BeehivePlugin.getLogger().log("Invalid extender for element extension " + getID() + ": " + e.getMessage(), e);
            extender = new IBeehiveElementAdapterExtender()
            {
              public boolean adaptsToElement(BeehiveElement element)
              {
                return false;
              }
            };
          }
        }
        if (!extender.adaptsToElement(element))
          return null;
      }
      BeehiveElement ext = null;
      try
      {
        // On either exception ext stays null and is still returned, so callers must handle null.
        ext = element.createChild(getElementClass(), getID());
      }
      catch (CoreException e)
      {
        BeehivePlugin.getLogger().log("Could not create element extension " + getID() + " for element " + element + ": " + e.getMessage(), e);
      }
      catch (ClassNotFoundException e)
      {
        BeehivePlugin.getLogger().log("Registered element extension " + getID() + " has an invalid implementation: " + e.getMessage(), e);
      }

      if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_MANAGER_EXTENSION)
        BeehivePlugin.trace("Created Extension " + ext + " as extension for " + element);
      return ext;
    }
    return null;
  }
}
