package com.dralelor.studio.core.common.extensionpoint;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.IMetaData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Beehive elements are used to define extended behavior for Beehive elements of {@link BeehiveElement}.
 */
public class Element implements IMetaData
{

  public static final String VAL_TRUE = "true";

  public static final String VAL_FALSE = "false";

  public static final String TAG_NAME = "name";

  public static final String TAG_DESCRIPTION = "description";

  public static final String TAG_CAN_DEPEND_ON = "canDependOn";

  /** The backing configuration element. */
  private IConfigurationElement configElement;

  /** The name of this type */
  private String name = "";

  /** The description of this type. */
  private String description = "";

  /** The children this definition depends on. */
  private List dependsOnChild;

  /** The parents this definition depends on. */
  private List dependsOnParent;

  /**
   * Creates a new element type.
   * @param element The backing configuration element.
   * @exception CoreException If an error occurs
   */
  public Element(IConfigurationElement element) throws CoreException
  {
    this.configElement = element;
    if (element == null)
      throw new BeehiveCoreException("The configuration element must not be null!");

    // Only the first name and description children are read; further ones are ignored, and a
    // missing one leaves the empty string.
    IConfigurationElement[] tmpElm;
    tmpElm = element.getChildren(TAG_NAME);
    if (tmpElm.length > 0)
      name = tmpElm[0].getValue();

    tmpElm = element.getChildren(TAG_DESCRIPTION);
    if (tmpElm.length > 0)
      description = tmpElm[0].getValue();

    // Each CanDependOnElement adds its names to this element's lists while it is being built, so
    // the created object itself need not be kept.
    tmpElm = element.getChildren(TAG_CAN_DEPEND_ON);
    for (int i = 0; i < tmpElm.length; i++)
      new CanDependOnElement(this, tmpElm[i]);
  }

  /**
   * Returns the bundle that declares the element implementation class.
   * @return The bundle that declares the element implementation class.
   */
  public final Bundle getDeclaringBundle()
  {
    // The namespace of the declaring extension is used as the bundle id.
    String plugin = getConfigElement().getDeclaringExtension().getNamespace();
    Bundle bundle = Platform.getBundle(plugin);
    if (null == bundle)
      throw new IllegalStateException("Bundle " + plugin + "not found!");
    return bundle;
  }

  /**
   * Gets the beehive element description.
   * @return The description.
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Gets the beehive element name.
   * @return The name of the element.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns <code>true</code> if this definition can depend on the child type with the given name.
   * @param name The name to check.
   * @return A boolean value.
   */
  public boolean canDependOnChild(String name)
  {
    // The lists stay null until the first add, so a null list means nothing was declared and the
    // answer is false.
    if (dependsOnChild == null)
      return false;
    return dependsOnChild.contains(name);
  }

  /**
   * Returns <code>true</code> if this definition can depend on the parent type with the given name.
   * @param name The name to check.
   * @return A boolean value.
   */
  public boolean canDependOnParent(String name)
  {
    if (dependsOnParent == null)
      return false;
    return dependsOnParent.contains(name);
  }

  /**
   * Adds a new item to the dependsOnChild list.
   * @param name The name to add
   */
  public void addDependOnChild(String name)
  {
    // The list is created on first use; duplicate names are kept, which contains() tolerates.
    if (dependsOnChild == null)
      dependsOnChild = new ArrayList(3);
    dependsOnChild.add(name);
  }

  /**
   * Adds a new item to the dependsOnParent list.
   * @param name The name to add
   */
  public void addDependOnParent(String name)
  {
    if (dependsOnParent == null)
      dependsOnParent = new ArrayList(3);
    dependsOnParent.add(name);
  }

  /**
   * Returns the backing configuration element.
   * @return The config element.
   */
  public final IConfigurationElement getConfigElement()
  {
    return configElement;
  }

  /**
   * Creates and returns a new exception that spells out a property name as missing that was expected to exist.
   * @param propertyName The name of the missing property
   * @return A new exception
   */
  protected BeehiveCoreException newMissingAttributeException(String propertyName)
  {
    // Placeholders are filled by position from the array below: {0} property, {1} element name,
    // {2} extension point id, {3} namespace.
    String s = "Attribute \"{0}\" in config element \"{1}\" declared in plugin {3} (extension point {2}) is missing or has an invalid value!";
    return new BeehiveCoreException(MessageFormat.format(s, new Object[]
    {propertyName, getConfigElement().getName(), getConfigElement().getDeclaringExtension().getExtensionPointUniqueIdentifier(),
        getConfigElement().getDeclaringExtension().getNamespace()}));
  }

}
