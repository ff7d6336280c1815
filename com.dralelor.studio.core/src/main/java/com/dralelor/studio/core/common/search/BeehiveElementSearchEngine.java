/*
 * Holds the application-wide search state and runs searches. Query methods wrap a criteria search
 * or a reference search in a runnable, using a SimpleSearchCollector when the caller wants a Set.
 * They hand the runnable to runSearch, which wraps it in the element manager's change
 * notifications. The engine also keeps a list of registered contexts and one main context,
 * notifies two listener lists when these change, and writes both to an XML file in the plugin
 * state location after each change; the constructor reads that file back. Static factory methods
 * build contexts from cartridges, working sets, the active server or plain elements.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.extensionpoint.server.BeehiveServerProjectManager;
import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

/**
 *         Main access point to search on beehiveElements. Connects the UI with the
 *         background search functionality.
 *         
 *         
 */
public class BeehiveElementSearchEngine
{
    /**
     * Created by the first getInstance call; the constructor restores the saved contexts before
     * the instance is returned.
     */
    private static BeehiveElementSearchEngine instance = null;

    /**
     * Replaced with a new list by restoreContexts and removeAllCustomContexts, so a list obtained
     * earlier from getCustomContexts can become stale.
     */
    private List registeredContexts = new ArrayList(); // Currently registered

    // context

    private BeehiveElementSearchContext mainContext;

    /**
     * Receives contextAdded and contextRemoved for changes to the registered list.
     */
    private ListenerList contextListeners = new ListenerList();

    /**
     * Receives contextChanged with the old and the new main context.
     */
    private ListenerList mainContextListeners = new ListenerList();

    protected static final String CONTEXT_FILENAME = "savedContexts.xml";

    /**
     * Resolved when the class loads, so the plugin instance must already exist at that point.
     */
    protected static final File configFile = BeehivePlugin.getInstance()
            .getStateLocation().append(CONTEXT_FILENAME).toFile();

    /**
     * These names form the saved layout: a searchContexts root holds one context node per
     * registered context, with Description and selected attributes. Each context node has an
     * elements child with one element node per persistable element, carrying its factoryID, and an
     * optional properties child of property nodes with name and value.
     */
    protected static final String ROOT = "searchContexts";

    protected static final String CONTEXT = "context";

    protected static final String DESCRIPTION = "Description";

    protected static final String ELEMENTS = "elements";

    protected static final String PROPERTIES = "properties";

    protected static final String PROPERTY = "property";

    protected static final String PROPERTY_NAME = "name";

    protected static final String PROPERTY_VALUE = "value";

    protected static final String ELEMENT = "element";

    protected static final String ELEMENTNAME = "elementName";

    protected static final String FACTORY_ID = "factoryID";

    protected static final String MAINCONTEXT = "selected";

    private BeehiveElementSearchEngine()
    {
        // Startup tracing is written only when the plugin's startup debug flag is on.
        if (BeehivePlugin.DEBUG_STARTUP)
        {
            BeehivePlugin.trace("beehiveElement searchEngine: created.");
        }
        // restoreContexts registers each saved context through registerSearchContext, so the file
        // is rewritten once per restored context during startup.
        restoreContexts();
    }

    /**
     * @return default instance
     */
    public static BeehiveElementSearchEngine getInstance()
    {
        if (instance == null)
        {
            instance = new BeehiveElementSearchEngine();
        }
        return instance;
    }

    /**
     * @param targetClass
     *        searched beehiveElement interface
     * @param identifyingName
     *        searched name
     * @param beehiveElement
     *        beehiveElement whose children are searched
     * @return search result beehiveElements
     */
    public Set simpleSearch(Class targetClass, String identifyingName,
            BeehiveElement beehiveElement)
    {
        BeehiveElement[] beehiveElements = null;

        // result stays null until the first match, so a search with no matches allocates no set.
        Set result = null;
        if (targetClass != null)
        {
            // With a class, only children of that type are listed; with null, all children are
            // listed.
            beehiveElements = beehiveElement.getTypedChildren(targetClass);
        }
        else
        {
            beehiveElements = beehiveElement.getChildrenElements();
        }

        for (int i = 0; i < beehiveElements.length; i++)
        {
            // A null name accepts every listed child; otherwise getIdentifyingName must equal the
            // name exactly, case included.
            if (identifyingName != null)
            {
                if (beehiveElements[i].getIdentifyingName().equals(
                        identifyingName))
                {
                    if (result == null)
                        result = new HashSet(3);
                    result.add(beehiveElements[i]);
                }
            }
            else
            {
                if (result == null)
                    result = new HashSet(3);
                result.add(beehiveElements[i]);
            }

        }

        // With no match, the shared immutable empty set is returned instead of a new HashSet.
        return result != null ? result : Collections.EMPTY_SET;
    }

    /**
     * @param context
     *        search target context
     * @param beehiveElement
     *        beehiveElement to search for references for
     * @return result set
     */
    public Set searchReferences(BeehiveElementSearchContext context,
            BeehiveElement beehiveElement)
    {
        // The default flags run the search as a cancelable Beehive operation.
        return searchReferences(context, beehiveElement, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_CANCELABLE);
    }

    /**
     * @param context
     *        search target context
     * @param beehiveElement
     *        beehiveElement to search for references for
     * @param flags
     *        operation flags
     * @return result set
     */
    public Set searchReferences(BeehiveElementSearchContext context,
            BeehiveElement beehiveElement, int flags)
    {
        // Each call gets a fresh collector, which gathers the hits from the overload below; its
        // result becomes the return value.
        SimpleSearchCollector collector = new SimpleSearchCollector();

        searchReferences(context, beehiveElement, collector, flags);

        return collector.getResult();
    }

    /**
     * @param context
     *        search target context
     * @param beehiveElement
     *        beehiveElement to search for references for
     * @param collector
     *        result collector
     * @param flags
     *        operation flags
     */
    public void searchReferences(BeehiveElementSearchContext context,
            BeehiveElement beehiveElement, ISearchCollector collector, int flags)
    {
        // Only wraps the request in a runnable; the work happens inside runSearch.
        ReferencesSearchRunnable runnable = new ReferencesSearchRunnable(
                context, collector, beehiveElement);
        runSearch(runnable, flags);
    }

    /**
     * @param context
     *        search target context
     * @param criteria
     *        search criteria
     * @return beehiveElement search result
     */
    public Set search(BeehiveElementSearchContext context,
            BeehiveElementSearchCriteria criteria)
    {
        // Uses the same default flags as searchReferences.
        return search(context, criteria, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_CANCELABLE);
    }

    /**
     * @param context
     *        search target context
     * @param criteria
     *        search criteria
     * @param flags
     *        operation flags
     * @return beehiveElement search result
     */
    public Set search(BeehiveElementSearchContext context,
            BeehiveElementSearchCriteria criteria, int flags)
    {
        SimpleSearchCollector collector = new SimpleSearchCollector();

        search(context, criteria, collector, flags);

        return collector.getResult();
    }

    /**
     * @param context
     *        search target context
     * @param criteria
     *        search criteria
     * @param collector
     *        result collector
     * @param flags
     *        operation flags
     */
    public void search(BeehiveElementSearchContext context,
            BeehiveElementSearchCriteria criteria, ISearchCollector collector,
            int flags)
    {
        // Criteria searches follow the same path as reference searches and differ only in the
        // runnable type.
        SearchCriteriaSearchRunnable runnable = new SearchCriteriaSearchRunnable(
                context, collector, criteria);
        runSearch(runnable, flags);
    }

    /**
     * @param runnable
     *        search to run
     * @param flags
     *        operation flags
     */
    protected void runSearch(IRunnableWithProgress runnable, int flags)
    {
        try
        {
            // Opens a change bracket on the element manager; the finally block closes it even when
            // the operation fails or is interrupted, so starts and finishes stay paired.
            BeehiveElementManager.getInstance().startBeehiveElementChange();

            // Blocks until the operation returns. An InterruptedException ends the search quietly
            // and an InvocationTargetException is logged; in both cases the caller's collector
            // keeps whatever it had gathered.
            BeehiveOperationManager.getInstance().run(runnable, flags);

        }
        catch (InterruptedException ie)
        {
        }
        catch (InvocationTargetException ite)
        {
            BeehivePlugin.log(ite);
        }
        finally
        {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();
        }

    }

    /**
     * @return the system wide search context
     */
    public BeehiveElementSearchContext getMainSearchContext()
    {
        // Null until a main context is set or restored.
        return mainContext;
    }

    /**
     * @param contextDescription
     *        description of the new system wide search context
     * @param beehiveElements
     *        elements of the new system wide search context
     */
    public void setMainSearchContext(String contextDescription, List beehiveElements)
    {
        // The description is set before the context is compared with the current main context, so
        // it takes part in that check. Because toArray yields a new array, the new context does
        // not equal an earlier one, and listeners are notified.
        BeehiveElementSearchContext newMainContext = new BeehiveElementSearchContext(beehiveElements);
        newMainContext.setDescription(contextDescription);
        setMainSearchContext(newMainContext);
    }

    /**
     * @param newMainContext
     *        the new system wide search context
     */
    public void setMainSearchContext(BeehiveElementSearchContext newMainContext)
    {
        // A change is a switch from null to non-null, or a context that is not equal to the
        // current one; setting null while already null, or passing an equal context, skips the
        // listeners.
        if (mainContext == null ? newMainContext != null : !mainContext
                .equals(newMainContext))
        {
            BeehiveElementSearchContext oldMainContext = mainContext;
            mainContext = newMainContext;

            // notify listeners
            Object listeners[] = mainContextListeners.getListeners();

            for (int i = 0; i < listeners.length; i++)
            {
                ((IBeehiveElementMainSearchContextListener) listeners[i])
                        .contextChanged(oldMainContext, mainContext);
            }
        }
        // Saved even when nothing changed.
        saveSearchContexts();
    }

    /**
     * @param listener
     *        context listener
     */
    public void addSearchContextChangeListener(
            IBeehiveElementSearchContextListener listener)
    {
        // ListenerList ignores a listener that is already registered, so repeated adds need only
        // one remove.
        contextListeners.add(listener);
    }

    /**
     * @param listener
     *        context listener
     */
    public void removeSearchContextChangeListener(
            IBeehiveElementSearchContextListener listener)
    {
        contextListeners.remove(listener);
    }

    /**
     * @param listener
     *        context listener
     */
    public void addMainSearchContextChangeListener(
            IBeehiveElementMainSearchContextListener listener)
    {
        mainContextListeners.add(listener);
    }

    /**
     * @param listener
     *        context listener
     */
    public void removeMainSearchContextChangeListener(
            IBeehiveElementMainSearchContextListener listener)
    {
        mainContextListeners.remove(listener);
    }

    /**
     * @param context
     *        new context
     */
    public void registerSearchContext(BeehiveElementSearchContext context)
    {
        // Duplicates are found with equals; an equal context is neither added nor announced again.
        if (!registeredContexts.contains(context))
        {
            registeredContexts.add(context);

            // notify listeners
            Object listeners[] = contextListeners.getListeners();

            for (int i = 0; i < listeners.length; i++)
            {
                ((IBeehiveElementSearchContextListener) listeners[i])
                        .contextAdded(context);
            }
        }

        // The file is written on every call, including when the context was already present.
        saveSearchContexts();
    }

    /**
     * Write the current set of search contexts to the file in the plugin state
     * location
     * 
     */
    protected void saveSearchContexts()
    {

        // The whole file is rebuilt from registeredContexts on each save; a main context that is
        // not also registered is not written.
        XMLMemento xmlMemento = XMLMemento.createWriteRoot(ROOT);

        for (int i = 0; i < registeredContexts.size(); i++)
        {
            BeehiveElementSearchContext context = (BeehiveElementSearchContext) registeredContexts
                    .get(i);

            IMemento n = xmlMemento.createChild(CONTEXT);
            n.putString(DESCRIPTION, context.getDescription());
            // Marks the registered context that equals the main context, so restoreContexts can
            // select it again.
            if (getMainSearchContext() != null
                    && getMainSearchContext().equals(context))
            {
                n.putString(MAINCONTEXT, MAINCONTEXT);
            }

            // Elements come from getContextElements, so a working-set context is stored as its
            // resolved cartridges and is restored as a plain element list without the working set.
            BeehiveElement[] contextBeehiveElements = context
                    .getContextElements();
            IMemento childMemento = null;
            childMemento = n.createChild(ELEMENTS);
            for (int j = 0; j < contextBeehiveElements.length; j++)
            {
                // Elements without an IPersistableElement adapter are left out of the file and are
                // therefore missing after a restart.
                IPersistableElement persistable = (IPersistableElement) contextBeehiveElements[j]
                        .getAdapter(IPersistableElement.class);
                if (persistable != null)
                {
                    IMemento saver = childMemento.createChild(ELEMENT);
                    saver.putString(FACTORY_ID, persistable.getFactoryId());
                    persistable.saveState(saver);
                }
            }

            // save optional properties
            Map properties = context.properties();
            // The properties node is written only when there is at least one property.
            if (!properties.isEmpty())
            {
                childMemento = n.createChild(PROPERTIES);
                Iterator it = properties.keySet().iterator();
                while (it.hasNext())
                {
                    IMemento prop = childMemento.createChild(PROPERTY);
                    String key = (String) it.next();
                    prop.putString(PROPERTY_NAME, key);
                    // Values are written as their String.valueOf text, so after a restore every
                    // property value is a string.
                    prop.putString(PROPERTY_VALUE, String.valueOf(properties
                            .get(key)));
                }
            }

        }

        BufferedWriter writer;
        try
        {
            // Creates the state directory and the file on the first save; an IOException here is
            // only logged.
            if (!configFile.exists())
            {
                configFile.getParentFile().mkdirs();
                configFile.createNewFile();
            }
            writer = new BufferedWriter(new FileWriter(configFile));
            xmlMemento.save(writer);
        }
        catch (IOException e1)
        {
            BeehivePlugin.getLogger().log(e1.getMessage());
            // nothing we can do
        }
    }

    /**
     * Restore search contexts.
     * 
     */
    private void restoreContexts()
    {
        // Without a saved file, the initial empty list stays in place and no main context is set.
        if (!configFile.exists())
        {
            return;
        }

        registeredContexts = new ArrayList();
        XMLMemento xmlMemento = null;
        IMemento[] nodes = null;

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(configFile));

            // A missing or unparsable file is logged and leaves the newly emptied list; a reader
            // that was opened is closed in either case.
            xmlMemento = XMLMemento.createReadRoot(reader);
        }
        catch (FileNotFoundException e)
        {
            // nothing we can do
            BeehivePlugin.getLogger().log(e.getMessage());
            return;
        }
        catch (CoreException e1)
        {
            BeehivePlugin.getLogger().log(e1.getMessage());
            return;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e2)
                {
                    // nothing we can do
                }
            }
        }

        // Contexts are restored in file order, which is also the order in which they are
        // registered and announced.
        nodes = xmlMemento.getChildren(CONTEXT);

        for (int i = 0; i < nodes.length; i++)
        {
            // BeehiveElements
            IMemento beehiveElementsMemento = nodes[i].getChild(ELEMENTS);
            IMemento[] beehiveElementNodes = beehiveElementsMemento
                    .getChildren(ELEMENT);
            List beehiveElements = new ArrayList();

            for (int j = 0; j < beehiveElementNodes.length; j++)
            {
                String elementIDString = beehiveElementNodes[j]
                        .getString(FACTORY_ID);

                // An element is restored only when its factory ID is present, the workbench knows
                // that factory, the factory does not throw, and the result is a BeehiveElement;
                // any other entry is dropped without a log entry.
                if (elementIDString != null)
                {
                    IElementFactory factory = PlatformUI.getWorkbench()
                            .getElementFactory(elementIDString);

                    if (factory != null)
                    {
                        IAdaptable adaptable = null;
                        try
                        {
                            adaptable = factory.createElement(beehiveElementNodes[j]);
                        }
                        catch (Exception ex)
                        {
                        }
                        if (adaptable != null
                                && adaptable instanceof BeehiveElement)
                        {
                            beehiveElements.add(adaptable);
                        }
                    }
                }
            }
            // The context is built from the restored list even when that list is empty.
            BeehiveElementSearchContext context = new BeehiveElementSearchContext(beehiveElements);

            context.setDescription(nodes[i].getString(DESCRIPTION));

            // properties
            IMemento childMemento = nodes[i].getChild(PROPERTIES);
            if (childMemento != null)
            {
                IMemento nodeArray[] = childMemento.getChildren(PROPERTY);

                for (int j = 0; j < nodeArray.length; j++)
                {
                    context.setProperty(nodeArray[j].getString(PROPERTY_NAME),
                            nodeArray[j].getString(PROPERTY_VALUE));
                }
            }

            // Registering before selecting puts the context in the list first, so the save
            // triggered by setMainSearchContext marks it as selected.
            registerSearchContext(context);

            // Only a node carrying the selected attribute becomes the main context; if several
            // carry it, the last one wins.
            if (nodes[i].getString(MAINCONTEXT) != null)
            {
                setMainSearchContext(context);
            }

        }
    }

    /**
     * @param context
     *        context to remove
     */
    public void unregisterSearchContext(BeehiveElementSearchContext context)
    {
        // Only a context actually removed, matched by equals, resets the main context and notifies
        // listeners. The file is then saved.
        if (context != null && registeredContexts.remove(context))
        {
            // Clearing the main context notifies the main-context listeners and saves; the save
            // below then writes the file again.
            if (context.equals(mainContext))
            {
                setMainSearchContext(null);
            }
            // notify listeners
            Object listeners[] = contextListeners.getListeners();

            for (int i = 0; i < listeners.length; i++)
            {
                ((IBeehiveElementSearchContextListener) listeners[i])
                        .contextRemoved(context);
            }
            saveSearchContexts();
        }
    }

    /**
     * @return current set of search contexts
     */
    public List getCustomContexts()
    {
        // Returns the field itself, so changes made by the caller affect the engine's list.
        return registeredContexts;
    }

    /**
     * @param cartridge
     *        target cartridge
     * @return search context for a beehiveElement
     */
    public static BeehiveElementSearchContext createCartridgeSearchContext(
            Cartridge cartridge)
    {
        // The cartridge alone forms the context, through the single-element constructor.
        return new BeehiveElementSearchContext(cartridge);
    }

    /**
     * @param workingSet
     *        target working set
     * @return search context for a working set
     */
    public static BeehiveElementSearchContext createWorkingSetSearchContext(
            IWorkingSet workingSet)
    {
        return new BeehiveElementSearchContext(workingSet);
    }

    /**
     * @param cartridge
     *        target cartridge
     * @return context that starts in the target cartridge and continues until
     *         all required cartridges are included
     */
    public static BeehiveElementSearchContext createCartridgeAndRequiredSearchContext(
            Cartridge cartridge)
    {
        BeehiveElementSearchContext result = null;
        BeehiveElement allCartridges[] = CartridgeManager.getInstance()
                .getCartridges();

        // if no target cartridge use all
        if (cartridge == null
                || cartridge.getIdentifyingName().equals("[dummy]")
                || allCartridges.length == 0)
        {
            result = new BeehiveElementSearchContext(allCartridges);
        }
        else
        {

            // if target cartridge the put target first
            BeehiveElement contextElements[] = new BeehiveElement[allCartridges.length + 1];
            // Index 0 holds the target, so filling starts at 1.
            int resultIndex = 1;

            contextElements[0] = cartridge;
            for (int i = 0; i < allCartridges.length; i++)
            {
                // Cartridges are matched by identifying name. For the cartridges A, B, C and
                // target B, the buffer of four receives B, A, C, resultIndex ends at 3, and the
                // copy trims the array to three elements; a target not among them yields all
                // cartridges plus the target.
                if (!allCartridges[i].getIdentifyingName()
                        .equals(cartridge.getIdentifyingName()))
                {
                    contextElements[resultIndex++] = allCartridges[i];
                }
            }
            BeehiveElement filledElements[] = new BeehiveElement[resultIndex];
            System.arraycopy(contextElements, 0, filledElements, 0, resultIndex);
            result = new BeehiveElementSearchContext(filledElements);
        }
        return result;
    }

    public static BeehiveElementSearchContext createProjectCartridgesSearchContext()
    {
        BeehiveElementSearchContext result = null;
        Cartridge[] cartridges = CartridgeManager.getInstance()
                .getOpenCartridgeProjects();
        // A null array becomes an empty context through the array constructor.
        result = new BeehiveElementSearchContext(cartridges);
        return result;
    }

    /**
     * @param cartridge
     *        target cartridge
     * @return context of the cartridges that require the target cartridge
     */
    public static BeehiveElementSearchContext createCartridgeAndRequiredFromCartridgesSearchContext(
            Cartridge cartridge)
    {
        BeehiveElementSearchContext result = null;

        // Holds only the cartridges returned by getRequiredByCartridges; the target itself is not
        // added.
        BeehiveElement requiredfromCartridges[] = cartridge
                .getRequiredByCartridges();
        result = new BeehiveElementSearchContext(requiredfromCartridges);

        return result;
    }

    /**
     * @return context containing all cartridges
     */
    public static BeehiveElementSearchContext createAllCartridgesSearchContext()
    {
        BeehiveElementSearchContext result = null;

        BeehiveElement requiredfromCartridges[] = CartridgeManager
                .getInstance().getCartridges();
        result = new BeehiveElementSearchContext(requiredfromCartridges);

        return result;
    }

    public static BeehiveElementSearchContext createActiveServerSearchContext()
    {

        BeehiveElementSearchContext result = null;
        CartridgeManager cartridgeMgr = CartridgeManager.getInstance();
        try
        {
            // retrieve set active server and set of registered cartridges
            IBeehiveServerProjectProvider provider = BeehiveServerProjectManager
                    .getInstance().getBeehiveServerProjectProvider();
            // Any missing step (no provider, no active server or project, or no registered list)
            // leaves result null for the fallback below.
            if (provider != null)
            {
                IBeehiveServerProject activeServer = provider
                        .getActiveBeehiveServer();
                if(activeServer != null && activeServer.getProject() != null){
                    List<CartridgeManager.RegisteredCartridge> registeredCartridgesForActive = CartridgeManager
                        .getInstance().getRegisteredCartridges(activeServer.getProject());

                    if (registeredCartridgesForActive != null)
                    {
                        List<Cartridge> cartridgesList = new ArrayList<Cartridge>();
                        for (CartridgeManager.RegisteredCartridge cartridge : registeredCartridgesForActive)
                        {
                            // Each registered entry is resolved by its name through the cartridge
                            // manager.
                            cartridgesList
                                    .add(cartridgeMgr
                                            .getCartridge(cartridge.name));
                        }
                        result = new BeehiveElementSearchContext(cartridgesList.toArray(new BeehiveElement[0]));
                    }
                }
                
                    
            }

        }
        catch (CoreException e)
        {
            // A CoreException is only logged and falls through to the fallback.
            BeehivePlugin.getLogger().log(e.getMessage());
        }

        // none of above available
            if (result == null) {
                // Falls back to every known cartridge.
                result = new BeehiveElementSearchContext(CartridgeManager.getInstance().getCartridges());
            }

        return result;
        
    }

    /**
     * @param beehiveElement
     *        some beehiveElement
     * @return director search context for just this beehiveElement
     */
    public static BeehiveElementSearchContext createElementSearchContext(
            BeehiveElement beehiveElement)
    {
        return new BeehiveElementSearchContext(beehiveElement);
    }

    /**
     * @param beehiveElements
     *        some beehiveElements
     * @return directo to set of beehiveElements
     */
    public static BeehiveElementSearchContext createElementsSearchContext(
            BeehiveElement[] beehiveElements)
    {
        return new BeehiveElementSearchContext(beehiveElements);
    }

    /**
     * @return empty search criteria
     */
    public static BeehiveElementSearchCriteria createSearchCriteria()
    {
        // Defaults: direct children only, context treated as parent, case-sensitive, and no class,
        // pattern or property.
        return new BeehiveElementSearchCriteria();
    }

    /**
     * Remove all custom set search contexts completely from persistent store
     *         
     */
    public void removeAllCustomContexts()
    {
        // Listeners are not notified and the main context field is kept, but the save writes a
        // file with no context nodes.
        registeredContexts = new ArrayList();
        saveSearchContexts();
    }
}
