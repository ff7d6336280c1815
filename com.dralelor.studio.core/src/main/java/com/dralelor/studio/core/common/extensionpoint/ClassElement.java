package com.dralelor.studio.core.common.extensionpoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Element that refers to a class
 */
public class ClassElement extends Element
{
  public static final String ATT_CLASS = "class";

  /** The cached element class. */
  private Class elementClass;

  /**
   * Creates a new element.
   * @param element    The backing configuration element.
   * @exception  CoreException  If the required attribute is missing!
   */
  public ClassElement(IConfigurationElement element) throws CoreException
  {
    super(element);

    // Construction fails here, so every later lookup can assume the class attribute is set.
    if (getElementClassName() == null)
      throw newMissingAttributeException(ATT_CLASS);
  }

  public String getElementClassName()
  {
    return getConfigElement().getAttribute(ATT_CLASS);
  }

  public Class getElementClass() throws java.lang.ClassNotFoundException
  {
    // The class is loaded once through the declaring bundle and cached; later calls return the
    // same Class.
    if (elementClass == null)
      elementClass = getDeclaringBundle().loadClass(getElementClassName());

    return elementClass;
  }

  protected Object createElementClassInstance() throws CoreException
  {
    // Each call creates a new instance from the class attribute; nothing is cached here.
    return getConfigElement().createExecutableExtension(ATT_CLASS);
  }
}
