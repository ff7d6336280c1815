/*
 * Adapter factory that resolves workbench-facing adapters for Beehive elements from extension data
 * held by ElementManager. For a requested type it looks up the element description by the
 * adaptable's runtime class. It prefers the last adapter extension that accepts the element, then
 * the element's direct adapter, and for IWorkbenchAdapter finally one shared
 * BeehiveWorkbenchAdapter. Deferred adapters are answered only by reusing the IWorkbenchAdapter
 * result. The constructor registers the factory with the platform adapter manager. getAdapterList
 * merges four fixed UI types with every type the described elements declare.
 */
package com.dralelor.studio.core.common.adapter;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.core.common.extensionpoint.Adapter;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IContainmentAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BeehiveElementToWorkbenchAdapterHandler implements IAdapterFactory {

	// Shared by all factory instances and handed out for any element that has no more specific
	// IWorkbenchAdapter.
	private static IWorkbenchAdapter DEFAULT_WORKBENCH_ADAPTER = new BeehiveWorkbenchAdapter();

	public BeehiveElementToWorkbenchAdapterHandler() {
		super();
		// Constructing an instance is enough to make it answer adapter requests for BeehiveElement
		// and its subclasses.
		Platform.getAdapterManager().registerAdapters(this, BeehiveElement.class);
	}

	public Object getAdapter(Object adaptable, Class adapterType) {
	    
	    if (adapterType == IDeferredWorkbenchAdapter.class){
	        // delegate to IWorkbenchAdapter
	        Object wba = getAdapter(adaptable, IWorkbenchAdapter.class);
	        // The recursive call runs the extension lookup below. An extension-supplied
	        // IWorkbenchAdapter that also implements the deferred interface is therefore returned
	        // here.
	        if (wba instanceof IDeferredWorkbenchAdapter){
	            return wba;  
	        }
	        // return null to tell the workbench it is not available for this element	        
	        return null;
	    }	    

		// The lookup is keyed by the adaptable's exact runtime class. With no description, the
		// method returns null.
		BElement element = ElementManager.getInstance().getElement(adaptable.getClass());
		if (element != null) {
			try {
				// iterate all registered adapter extender to get last supported adapter, default fallback is element adapter
				Adapter adapterExtension = null;
		        List<Adapter> adapters = element.getAdapterExtension(adapterType.getName());
		        if (adapters != null) {
			        for (Adapter extenderExtension : adapters) {
			            // Each extender is asked in list order and a later match overwrites an
			            // earlier one. Example: if extenders A and B both accept the element, B's
			            // adapter is used.
			            if (extenderExtension.getAdapterExtender().adaptsToElement((BeehiveElement)adaptable)) {
			                adapterExtension = extenderExtension;
			            }
			        }
		        }
		        if (adapterExtension == null) {
		        	// The direct adapter is used only when no extender accepted the element.
		        	adapterExtension = element.getAdapter(adapterType.getName());
		        }

	            if (adapterExtension != null) {
	                return adapterExtension.getAdapter((BeehiveElement) adaptable);
	            }
	            // fall back to the default workbench adapter for beehive elements
	            if (adapterType == IWorkbenchAdapter.class && adaptable instanceof BeehiveElement) {
                    return DEFAULT_WORKBENCH_ADAPTER;
                }
				
			} catch (CoreException e) {
				// Both lookup failures are logged and the method falls through to null, so the
				// caller sees the type as unavailable rather than getting an exception.
				BeehivePlugin.getLogger().log(MessageFormat.format("Error while creating adapter {0} for adaptable {1}: {2}", 
						                                            adapterType.getName(), adaptable, e.getMessage()), e);
			} catch (ClassNotFoundException e) {
				BeehivePlugin.getLogger().log(MessageFormat.format("Error while creating adapter {0} for adaptable {1}: {2}", 
						 									adapterType.getName(), adaptable, e.getMessage()), e);
			}
		}

		return null;
	}

	public Class[] getAdapterList() {		
		// A set drops duplicates when an element declares one of the four fixed types again.
		Set adapterTypes = new HashSet();
		adapterTypes.add(IWorkbenchAdapter.class);
		adapterTypes.add(IDeferredWorkbenchAdapter.class);
		adapterTypes.add(IPropertySource.class);
		adapterTypes.add(IContainmentAdapter.class);
		
		Collection<BElement> elements = ElementManager.getInstance().getElements().values();
		for (BElement element : elements) {
			try {
				// Null entries are skipped. An element whose types fail to load is logged and
				// skipped, while the other elements still contribute.
				Class[] classes = element.getDirectAdapterTypes();
				for (int i = 0; i < classes.length; i++) {
					if (classes[i] != null) {
						adapterTypes.add(classes[i]);
					}
				}
			} catch(ClassNotFoundException ex){
				BeehivePlugin.getLogger().log("Error while determinig adapter types for " + element + ": " + ex.getMessage(), ex);
			} catch(CoreException ex){
				BeehivePlugin.getLogger().log("Error while determinig adapter types for " + element + ": " + ex.getMessage(), ex);
			}

		}

		return (Class[]) adapterTypes.toArray(new Class[0]);
	}
}
