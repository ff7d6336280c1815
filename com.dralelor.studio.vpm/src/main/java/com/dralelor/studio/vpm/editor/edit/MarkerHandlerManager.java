/*
 * Collects the handlers contributed to the plug-in's markerHandler extension point and answers
 * which of them apply to a given marker. The private constructor reads the registry once into
 * markerHandlerDefinitions, keyed by type string or by a sentinel for entries without a type.
 * getMarkerHandlers matches a marker against those keys: exact type, the sentinel, or a registered
 * super type whose handler accepts sub-types. The resulting list is cached per marker type in
 * markerHandlers, so later markers of the same type reuse it.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.VPMPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class is to return proper handler(s) for given marker based on sub classing chain.
 * In the extension point, one can register a handler for specific marker type, handling sub-type is ON by default.
 * one can register multiple handler for the marker types. If handling sub-type, sub-class  marker is
 * considered super classed marker.
 **/
public class MarkerHandlerManager
{
  /**
   * Simple id of the extension point; its namespace is passed separately in the constructor.
   */
  public static final String MARKER_HANDLER_EXTENSION_POINT_ID= "markerHandler"; //$NON-NLS-1$
  public static final String TAG_MARKER= "marker"; //$NON-NLS-1$
  public static final String ATTRIBUTE_HANDLER_CLASS= "class"; //$NON-NLS-1$
  /**
   * Attribute holding the marker type id; when absent the handler applies to every marker type.
   */
  public static final String ATTRIBUTE_MARKER_ID= "type"; //$NON-NLS-1$
  public static final String ATTRIBUTE_HANDLE_SUB_TYPES= "handle-sub-types"; //$NON-NLS-1$
  /**
   * Optional attribute naming an IMarkerFigureLocator class; when absent the handler's locator is
   * null.
   */
  public static final String ATTRIBUTE_LOCATOR = "locator"; //$NON-NLS-1$


  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static MarkerHandlerManager instance= null;

  /**
   * Contributed handlers grouped by key, either a type string or ALL_MARKER_TYPE_HANDLER; each
   * value is a list of MarkerHandler in registry order.
   */
  private Map markerHandlerDefinitions = new HashMap();

  // map from marker type -> marker handlers
  private Map markerHandlers = new HashMap();

  /**
   * Sentinel key compared by identity, so it can never clash with a real type string.
   */
  private static final Object ALL_MARKER_TYPE_HANDLER= new Object();


  private MarkerHandlerManager()
  {
    IExtensionRegistry extensionRegistry= Platform.getExtensionRegistry();
    IExtensionPoint extensionPoint= extensionRegistry.getExtensionPoint("com.dralelor.studio.vpm", MARKER_HANDLER_EXTENSION_POINT_ID); //$NON-NLS-1$
    if (extensionPoint != null)
    {
      IExtension[] extensions= extensionPoint.getExtensions();

      for (int iExt= 0; iExt < extensions.length; iExt++)
      {
        IConfigurationElement[] configElements= extensions[iExt].getConfigurationElements();

        for (int iCfg= 0; iCfg < configElements.length; iCfg++)
        {
          if (configElements[iCfg].getName().equals(TAG_MARKER))
          {
            // Without a type attribute the entry stays under the sentinel and its sub-type flag is
            // never read.
            Object type= ALL_MARKER_TYPE_HANDLER;
            boolean handleSubType = true;
            String typeStr = configElements[iCfg].getAttribute(ATTRIBUTE_MARKER_ID);
            if (typeStr != null)
            {
              type = typeStr;
             String handleSubClassStr = configElements[iCfg].getAttribute(ATTRIBUTE_HANDLE_SUB_TYPES);
              // a missing attribute or 'true' enables sub-type handling
              handleSubType = handleSubClassStr == null || handleSubClassStr.equals("true"); //$NON-NLS-1$

            }
            try
            {
              IMarkerHandler currentMarkerHandler = ((IMarkerHandler)configElements[iCfg].createExecutableExtension(ATTRIBUTE_HANDLER_CLASS));
              // The locator class is instantiated only when its attribute is present.
              IMarkerFigureLocator locator = configElements[iCfg].getAttribute(ATTRIBUTE_LOCATOR) != null 
              ? ((IMarkerFigureLocator)configElements[iCfg].createExecutableExtension(ATTRIBUTE_LOCATOR))
              : null;

              if (!markerHandlerDefinitions.containsKey(type))
              {
                markerHandlerDefinitions.put(type, new ArrayList());
              }
              ((List)markerHandlerDefinitions.get(type)).add(new MarkerHandler(currentMarkerHandler,handleSubType, locator));
            }
            catch(CoreException createException)
            {
              // If the handler or the locator cannot be created, the whole entry is logged and
              // skipped while the remaining entries are still read.
              VPMPlugin.log("Error in extension element "+configElements[iCfg].getName()+": "+createException.getMessage());
            }
          }
        }
      }
    }
  }

  public static MarkerHandlerManager getInstance()
  {
    if (instance == null)
    {
      instance= new MarkerHandlerManager();
    }
    return instance;
  }

  /**
   * Builds the list for the marker's type on first use; afterwards the cached list, possibly
   * empty, is returned.
   */
  public List getMarkerHandlers(IMarker marker) throws CoreException
  {
    prepareHandlers(marker);
    return (List) markerHandlers.get(marker.getType());
  }

  private void prepareHandlers (IMarker marker) throws CoreException
  {
    String markerType = marker.getType();
    // Each type is resolved once, and an empty result is cached too, so the scan is not repeated.
    if (!markerHandlers.containsKey(markerType))
    {
      List result = new ArrayList(2);
      for (Iterator iter = markerHandlerDefinitions.entrySet().iterator(); iter.hasNext();)
      {
        Map.Entry entry = (Map.Entry)iter.next();
        Object type = entry.getKey();
        List handlers = (List)entry.getValue();
        // Exact and catch-all matches take every handler of the entry, regardless of its sub-type
        // flag.
        if (type == ALL_MARKER_TYPE_HANDLER || type.equals(markerType))
        {
          result.addAll(handlers);
        }
        else
        {
          // add handlers registered for a super type that handle sub-types
          for (Iterator subIter = handlers.iterator(); subIter.hasNext();)
          {
            MarkerHandler markerHandler = (MarkerHandler)subIter.next();
            // Example: a handler registered for type A with sub-types on is chosen for a marker of
            // type B when B is a subtype of A; with the flag off it is skipped.
            if (markerHandler.isHandleSubClasses() && marker.isSubtypeOf((String)type))
            {
              result.add(markerHandler);
            }
          }
        }
      }
      // The handler order across different keys follows HashMap iteration over the definitions and
      // is therefore unspecified.
      markerHandlers.put(markerType,result);
    }
  }
  
  /**
   * Pairs one contributed handler with its sub-type flag and optional locator, as read from a
   * single extension element.
   */
  class MarkerHandler
  {
    IMarkerHandler handler;
    boolean handleSubClasses;
    IMarkerFigureLocator locator;
    
    MarkerHandler(IMarkerHandler handler, boolean handleSubClasses, IMarkerFigureLocator locator)
    {
      this.handler = handler;
      this.handleSubClasses = handleSubClasses;
      this.locator = locator;
    }
    public IMarkerHandler getHandler()
    {
      return handler;
    }
    public boolean isHandleSubClasses()
    {
      return handleSubClasses;
    }
    public IMarkerFigureLocator getLocator()
    {
      return locator;
    }
  }
}
