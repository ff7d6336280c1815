/*
 * Records the child and parent attributes of a dependency configuration element on the given
 * Element's dependency lists; constructing the object is its only effect, since it keeps no state.
 */
package com.dralelor.studio.core.common.extensionpoint;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Simple element to define any potential dependencies.
 */
public class CanDependOnElement
{
  public static final String ATTR_CHILD = "child";

  public static final String ATTR_PARENT = "parent";

  public CanDependOnElement(Element element, IConfigurationElement configElement)
  {
    String childName = configElement.getAttribute(ATTR_CHILD);
    // A missing attribute comes back null and adds nothing, so an element with neither attribute
    // leaves both lists unchanged.
    if (childName != null)
      element.addDependOnChild(childName);

    String parentName = configElement.getAttribute(ATTR_PARENT);
    if (parentName != null)
      element.addDependOnParent(parentName);
  }
}
