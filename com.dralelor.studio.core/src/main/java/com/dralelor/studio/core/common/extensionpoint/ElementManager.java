package com.dralelor.studio.core.common.extensionpoint;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Provides information from the Eclipse platform about registered Beehive Element extensions.
 */
public class ElementManager
{

  /** The ID of the beehive Element extension point. */
  public static final String BEEHIVE_ELEMENT_EXTENSION_POINT_ID = "beehiveElement";

  /** The singleton instance of the manager. */
  private static ElementManager instance;

  /** The element by class name. */
  private volatile Map elements = new HashMap();

  /** The elements by name. */
  private Map elementsByName = new HashMap();

  /**
   * Creates a new manager.
   */
  private ElementManager()
  {

    // The registry is read in passes: elements first, then deferred children, then references,
    // then top-level tags that point at an element.
    if (BeehivePlugin.DEBUG_STARTUP)
      BeehivePlugin.beginTrace("startBeehiveElement Extension Manager", "construction started.");
    IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.dralelor.studio.core", BEEHIVE_ELEMENT_EXTENSION_POINT_ID);

    /**
     * Temp lists to be filled with child elements
     */
    Map temp_children = new HashMap();
    Map temp_references = new HashMap();

    if (ep != null)
    {
      IExtension[] ext = ep.getExtensions();
      for (int i = 0; i < ext.length; i++)
      {
        IConfigurationElement[] els = ext[i].getConfigurationElements();
        for (int j = 0; j < els.length; j++)
        {
          if (els[j].getName().equals(BEEHIVE_ELEMENT_EXTENSION_POINT_ID))
          {
            try
            {
              BElement ed = new BElement(els[j]);
              // A later element with the same class name or name replaces the earlier one in these
              // maps.
              elements.put(ed.getElementClassName(), ed);

              elementsByName.put(ed.getName(), ed);

              // Every element gets both lists, even empty ones, so the later loops can cast
              // without null checks.
              temp_children.put(ed, new ArrayList());
              temp_references.put(ed, new ArrayList());

              IConfigurationElement[] deps = els[j].getChildren();
              for (int k = 0; k < deps.length; k++)
              {
                // Child and reference tags name other elements by class name, and those may be
                // declared in a later extension, so they are resolved only after this pass.
                if (deps[k].getName().equals("child"))
                {
                  // Children and references will be instantiated later because
                  // the referenced data must be known before the reference can
                  // be established.
                  ((List) temp_children.get(ed)).add(deps[k]);
                }
                else if (deps[k].getName().equals("reference"))
                {
                  ((List) temp_references.get(ed)).add(deps[k]);
                }
                else
                {
                  handleTag(ed, deps[k]);
                }
              }

            }
            catch (CoreException e)
            {
              // The failing element is logged and skipped; loading continues with the next
              // configuration element.
              BeehivePlugin.log(e);
            }
          }
        }
      }

      for (Iterator p = temp_children.keySet().iterator(); p.hasNext();)
      {
        BElement parent = (BElement) p.next();
        for (Iterator c = ((List) temp_children.get(parent)).iterator(); c.hasNext();)
        {
          try
          {
            IConfigurationElement def = (IConfigurationElement) c.next();
            BElement child = getRefBeehiveElement(def);
            // Only the exact string "true" enables compatibility; a missing attribute or any other
            // value means false.
            boolean compatible = (def.getAttribute("compatible") != null && def.getAttribute("compatible").equals(Element.VAL_TRUE)) ? true
                : false;

            // if child element declares compatible = true then add all
            // compatible elements as child to the given element
            // i.e. all subtypes of the type declared as child
            if (compatible)
            {
              // Every registered element whose class is assignable to the child's class is added,
              // including the child itself.
              for (Iterator givenIt = elements.values().iterator(); givenIt.hasNext();)
              {
                Object given = givenIt.next();
                if (child.getElementClass().isAssignableFrom(((BElement) given).getElementClass()))
                  parent.addChild((BElement) given);
              }
            }

            parent.addChild(child);
          }
          catch (Throwable t)
          {
            // A bad child declaration is logged and skipped without stopping the remaining
            // children.
            BeehivePlugin.log(t);
          }
        }
      }

      for (Iterator p = temp_references.keySet().iterator(); p.hasNext();)
      {
        BElement parent = (BElement) p.next();
        for (Iterator c = ((List) temp_references.get(parent)).iterator(); c.hasNext();)
        {
          try
          {
            IConfigurationElement def = (IConfigurationElement) c.next();
            // Runs after the first pass, so any element declared anywhere can be referenced.
            parent.addReferences(getRefBeehiveElement(def));
          }
          catch (Throwable t)
          {
            BeehivePlugin.log(t);
          }
        }
      }

      // and now the tags which depend on all elements already registered
      for (int i = 0; i < ext.length; i++)
      {
        IConfigurationElement[] els = ext[i].getConfigurationElements();
        for (int j = 0; j < els.length; j++)
        {
          try
          {
            // Only top-level elements with a beehiveElement attribute are handled; others return
            // null and are skipped, and an unknown class name throws and is logged.
            BElement ed = getRefBeehiveElement(els[j]);
            if (ed != null)
              handleTag(ed, els[j]);
          }
          catch (CoreException e)
          {
            BeehivePlugin.log(e);
          }
        }
      }
    }
    if (BeehivePlugin.DEBUG_STARTUP)
      BeehivePlugin.endTrace("startBeehiveElement Extension Manager", "construction finished.");
  }

  private BElement getRefBeehiveElement(IConfigurationElement el) throws BeehiveCoreException
  {
    // Null is returned only when the attribute is absent; a value that matches no registered class
    // name throws.
    String refType = el.getAttribute("beehiveElement");
    if (refType != null)
    {
      // get ref element by classname
      for (Iterator it = elements.keySet().iterator(); it.hasNext();)
      {
        String className = (String) it.next();
        if (className.equals(refType))
          return (BElement) elements.get(className);
      }
      // otherwise exception
      throw new BeehiveCoreException("Invalid element reference: " + refType);
    }
    return null;
  }

  /**
   * Tags other than these three names are ignored. The created objects register themselves with
   * def, so they are not kept.
   */
  private void handleTag(BElement def, IConfigurationElement el) throws CoreException
  {
    if (el.getName().equals("elementAdapter"))
    {
      new Adapter(el, def);
    }
    else if (el.getName().equals(ElementExtension.TAG))
    {
      new ElementExtension(el, def);
    }
    else if (el.getName().equals(ElementCheck.TAG))
    {
      new ElementCheck(el, def);
    }
  }

  /**
   * Gets the elementManager singleton instance.
   * 
   * @return The singleton manager instance.
   */
  public static ElementManager getInstance()
  {
    // Built on first call; the registry is read only in the constructor, so later calls reuse that
    // snapshot.
    if (instance == null)
      instance = new ElementManager();
    return instance;
  }

  /**
   * Returns the Beehive elements in a Map (classname,beehive element)
   * 
   * @return Map with BeehiveELement definitions.
   */
  public Map getElements()
  {
    // The field itself is returned, not a copy, so changes by callers affect lookups. It also
    // holds subclass names cached by getElement(Class).
    return elements;
  }

  /**
   * Gets the adapter element for the given Beehive element.
   * 
   * @param element The element to be adapted
   * @return The adapter element.
   */
  public BElement getElement(BeehiveElement element)
  {
    return getElement(element.getClass());
  }

  /**
   * Returns an element given by its name
   * 
   * @param name The name of the element
   * @return The element or <code>null</code>.
   */
  public BElement getElement(String name)
  {
    return (BElement) this.elementsByName.get(name);
  }

  /**
   * Returns all elements marked as referenced by other elements.
   * 
   * @return A set of BeehiveElement definitions
   */
  public Set getReferencedElements()
  {
    // A set, because several elements may reference the same one, and cached subclass entries
    // repeat the same BElement.
    Set result = new HashSet();
    for (Iterator i = elements.values().iterator(); i.hasNext();)
    {
      BElement el = (BElement) i.next();
      result.addAll(el.getReferences());
    }
    return result;
  }

  /**
   * Returns all elements referencing other elements
   * 
   * @return A set of BeehiveElement definitions
   */
  public Set getReferencingElements()
  {
    Set result = new HashSet();
    for (Iterator i = elements.values().iterator(); i.hasNext();)
    {
      BElement type = (BElement) i.next();
      if (!type.getReferences().isEmpty())
        result.add(type);
    }
    return result;
  }

  /**
   * Gets the adapter element for the given Beehive element class.
   * 
   * @param clazz The class to be adapted
   * @return The adapter element.
   */
  public BElement getElement(Class clazz)
  {
    // An unregistered class falls back to its nearest registered BeehiveElement superclass, and
    // the result is cached under the subclass name. Example: if only A is registered and B extends
    // A, getElement(B.class) returns A's BElement and stores it under B's name.
    BElement def = (BElement) elements.get(clazz.getName());
    if (def == null)
    {
      Class superClazz = clazz.getSuperclass();
      // The recursion stops at the first superclass that is not a BeehiveElement and gives null.
      if (superClazz != null && BeehiveElement.class.isAssignableFrom(superClazz))
      {
        def = getElement(superClazz);
        if (def != null)
        {
          synchronized (this)
          {
            // A changed copy replaces the map, so callers iterating the old one are not disturbed.
            Map copy = new HashMap(elements);
            copy.put(clazz.getName(), def);
            elements = copy;
          }
        }
      }
    }
    return def;
  }

}
