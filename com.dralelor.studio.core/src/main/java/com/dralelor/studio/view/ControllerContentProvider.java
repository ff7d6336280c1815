/*
 * Collects, for a table, the controllers whose exact class matches the view's describable class,
 * read from the controller registry of each element in the view's search context. Each registry it
 * reads gets this provider as a change listener; these registrations are dropped at the start of
 * every retrieval and on dispose, so one registration exists per registry read last. The
 * isRetrieving flag silences change events raised while elements load.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.controller.CartridgeControllerRegistry;
import com.dralelor.studio.ui.viewsupport.BeehiveTableContentProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ControllerContentProvider
    extends BeehiveTableContentProvider
    implements IBeehiveElementChangeListener
{
  private BaseElementView view;
  private List<CartridgeControllerRegistry> registeredAt = new ArrayList<CartridgeControllerRegistry>();

  /**
   * True only during getElements; elementChange ignores events while it is set.
   */
  boolean isRetrieving = false;

  public ControllerContentProvider(BaseElementView view)
    {
      this.view = view;
    }

  public Object[] getElements(Object inputElement)
    {
      isRetrieving = true;
      // The finally block clears the flag even if loading or a registry lookup throws.
      try
        {
          // retrieving elements can fire multiple events, so deregister before
          unregisterElementChangeListeners();

          // get cartridge elements
          List elements = new ArrayList();

          BeehiveElementSearchContext context = view.getSearchContext();
          // With no search context the result is an empty array and no registry is listened to.
          if(context != null)
            {
              BeehiveElement[] contextElements = context.getContextElements();
              for(int index = 0; index < contextElements.length; index++)
                {
                  // A cartridge that another thread is loading has its registries once that load is done.
                  contextElements[index].ensureLoadedChildren();
                  CartridgeControllerRegistry registry = CartridgeControllerRegistry.getCartridgeControllerRegistry(contextElements[index]);
                  // Context elements without a controller registry are skipped.
                  if(registry != null)
                    {
                      // add to change listener list
                      this.registeredAt.add(registry);
                      registry.addElementChangeListener(this);

                      BeehiveElement[] controllers = registry.getAllControllers();
                      for(int controllerIndex = 0; controllerIndex < controllers.length; controllerIndex++)
                        {
                          // Class identity rather than instanceof, so subclasses of the
                          // describable class are left out.
                          if(controllers[controllerIndex].getClass() == this.view.getDescribableClass())
                            {
                              // add element
                              elements.add(controllers[controllerIndex]);
                            }
                        }
                    }
                }
            }

          // For example, two context elements where only one has a registry holding three
          // controllers, two of the matching class, give two elements and one registration.
          return elements.toArray();
        }
      finally
        {
          isRetrieving = false;
        }
    }

  /**
   * Forwards changes of the controller registries, whose controllers lie in them and their
   * folders, unless elements are currently being retrieved.
   */
  public void elementChange(IBeehiveElementChangeEvent event)
    {
      // Forwards to the inherited elementChanged handler.
      if(!isRetrieving) super.elementChanged(event);
    }

  /**
   * @return the registered view
   */
  public BaseElementView getView()
    {
      return this.view;
    }

  protected void unregisterElementChangeListeners()
    {
      Iterator iterator = this.registeredAt.iterator();
      while(iterator.hasNext()) {
        ((BeehiveElement)iterator.next()).removeElementChangeListener(this);
        // Removing each entry as its listener is dropped leaves the list empty for the next
        // retrieval.
        iterator.remove();
      }
    }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IContentProvider#dispose()
   */
  public void dispose()
    {
      // Listeners are removed before the inherited dispose runs.
      unregisterElementChangeListeners();
      super.dispose();
    }
}
