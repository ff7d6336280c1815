/*
 * Feeds a script table with the scripts of every cartridge in the view's search context. From each
 * cartridge's script registry it takes scripts of exactly the view's describable class, and from
 * its require-script registry the DWRequireScript instances. Each query drops the previous query's
 * listener registrations and registers on the registries it reads, so change events come from the
 * registries behind the current rows. Events raised during a query are ignored; later ones go to
 * the base table provider.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.script.CartridgeRequireScriptRegistry;
import com.dralelor.studio.core.script.CartridgeScriptRegistry;
import com.dralelor.studio.core.script.DWRequireScript;
import com.dralelor.studio.ui.viewsupport.BeehiveTableContentProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Content Provider for the Script View on the Beehive View.
 */
public class ScriptContentProvider extends BeehiveTableContentProvider implements IBeehiveElementChangeListener 
{
	/**
	 * Supplies the search context and the describable class used to filter scripts.
	 */
	private BaseElementView view;
	/**
	 * Registries this provider listens to, kept so the next query or dispose can remove the
	 * listener.
	 */
	private List<CartridgeScriptRegistry> registeredAt = new ArrayList<CartridgeScriptRegistry>();
	private List<CartridgeRequireScriptRegistry> rRegisteredAt = new ArrayList<CartridgeRequireScriptRegistry>();
	/**
	 * True while getElements runs; elementChange ignores events in that window.
	 */
	boolean isRetrieving=false;
	
    public ScriptContentProvider(BaseElementView elementView)
	{
    	view=elementView;
	}

    public Object[] getElements(Object element)
	{
    	// Set before any registry is touched, since loading children can raise change events;
    	// reset in finally, so also after an exception.
    	isRetrieving=true;
        try { 
    	  unregisterElementChangeListeners();
          
          List elementList = new ArrayList();
          BeehiveElementSearchContext ctx = view.getSearchContext();
          // A null search context yields an empty array.
          if (ctx!=null) {
              BeehiveElement []contextElements = ctx.getContextElements();
                  for (int i = 0; i < contextElements.length; i++) {
                  // A cartridge that another thread is loading has its registries once that load is done.
                  contextElements[i].ensureLoadedChildren();
                  CartridgeScriptRegistry scriptReg = CartridgeScriptRegistry.getCartridgeScriptRegistry(contextElements[i]);
                  if (scriptReg!=null) {
                      //test for every cartridge
                      registeredAt.add(scriptReg);
                      scriptReg.addElementChangeListener(this);
                      BeehiveElement[] beehiveElements = scriptReg.getAllScripts();
                      for (int j = 0; j < beehiveElements.length; j++) {
                          // Exact class match, so subclasses of the describable class are not
                          // listed.
                          if (beehiveElements[j].getClass()==view.getDescribableClass()) {
                          	elementList.add(beehiveElements[j]);
                          }
                      }
                  }
                  
                  CartridgeRequireScriptRegistry rScriptReg=CartridgeRequireScriptRegistry.getCartridgeRequireScriptRegistry(contextElements[i]);
                  
                  if(rScriptReg!=null){
                	  //test for every cartridge
                	  rRegisteredAt.add(rScriptReg);
                	  rScriptReg.addElementChangeListener(this);
                	  BeehiveElement[] beehiveRElements=rScriptReg.getAllScripts();
                	  for(int j=0;j<beehiveRElements.length;j++){
            			  if (beehiveRElements[j].getClass()==DWRequireScript.class) {
                              	elementList.add(beehiveRElements[j]);
                          }
                	  }
                  }
              }
          }
          // In context order, with script registry entries before require-script entries for each
          // cartridge.
          return elementList.toArray();
        } finally {
            isRetrieving=false;
        }
    }

	public void elementChange(IBeehiveElementChangeEvent event)
	{
		// The events come from the script registries; the scripts lie in their folders.
		//if we are querying elements at the moment. we don't want + and - noticable
		if (!isRetrieving)
		{		
			super.elementChanged(event);
		}
	}
	
	public BaseElementView getView(){
		return view;
	}
	
	/**
	 * Removes this provider from every registry it was added to and empties both lists, so
	 * registrations from earlier queries do not accumulate.
	 */
	protected void unregisterElementChangeListeners(){
        Iterator li = registeredAt.iterator();
        while(li.hasNext()) {
    		CartridgeScriptRegistry el = (CartridgeScriptRegistry)li.next();
    		el.removeElementChangeListener(this);
    		li.remove();
	    }
        Iterator<CartridgeRequireScriptRegistry> rli = rRegisteredAt.iterator();
        while(rli.hasNext()) {
    		rli.next().removeElementChangeListener(this);
    		rli.remove();
	    }
	}
	
	public void dispose()
	{
		// Cleanup
		unregisterElementChangeListeners();
		super.dispose();
	}

}
