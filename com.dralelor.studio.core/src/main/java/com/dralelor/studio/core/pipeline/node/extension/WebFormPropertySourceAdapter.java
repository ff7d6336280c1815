/*
 * Exposes a web form element in a properties view through a single "Web Form Definition" property
 * whose value is a nested property source listing one entry per form field. Setting the top
 * property as a String changes the form id. Setting a nested entry renames the matching field.
 * Both edits finish by asking the form to update its pipelet node and committing that node when
 * the update reports true.
 */
package com.dralelor.studio.core.pipeline.node.extension;

import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.WebFormPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

@SuppressWarnings({"serial", "unchecked"})
public class WebFormPropertySourceAdapter extends BeehivePropertySourceAdapter
{

	// The only top-level property id: getMainProperty returns it, and both doGetPropertyValue and
	// doSetPropertyValue branch on it.
	public static final String PROP_ID_WEB_FORM = "_configWebForm_"; //$NON-NLS-1$
    
	// Static, so every adapter instance shares this one list; the static block fills it with
	// exactly one descriptor.
	private static List<WebFormPropertyDescriptor> propertyDescriptors = new ArrayList<WebFormPropertyDescriptor>(); 
	static{
		propertyDescriptors.add(new WebFormPropertyDescriptor(PROP_ID_WEB_FORM, 
                "Web Form Definition", //$NON-NLS-1$
                "Properties", //$NON-NLS-1$
                null,
                null,
                false,
                "Web Form",
                "Enter web form id and specify web form field.", //$NON-NLS-1$
                "This pipelet creates a new web form instance with the parameter definitions specified in the pipelet's configuration. The created web form instance is registered with the user session and stored in the pipeline dictionary for later access by other web form processing pipelets. The Pipelet can configure up to 30 input parameter definitions in its configuration section." //$NON-NLS-1$
        ));
	}
	
    public WebFormPropertySourceAdapter(BeehiveElement element)
    {
        super(element);
    }


    // The cast assumes the adapted element is a WebForm; any other element type fails here with a
    // ClassCastException.
    protected WebForm getWebForm()
	{
		return (WebForm)getElement();
	}
    
    @Override
    protected List getPropertyDescriptorList()
    {
        return propertyDescriptors;
    }
    
    @Override
	public Object doGetPropertyValue(Object id) throws CoreException
	{
        // Any other id falls through to the superclass, so inherited properties keep working.
        if (PROP_ID_WEB_FORM.equals(id))
        {
        	// A new nested source is built on each call, so it always reflects the form's current
        	// fields.
        	return new WebFormPropertySource(getWebForm());
        }
        else
        {
        	return super.doGetPropertyValue(id);
        }
	}

	@Override
	public void doSetPropertyValue(Object id, Object value)
	throws Exception
	{
		if (PROP_ID_WEB_FORM.equals(id))
		{
			// Only a String equal to the current id clears this flag; a non-String value changes
			// nothing but still triggers the update and commit below.
			boolean needsUpdate = true;
			if (value instanceof String) {
    			if (!value.equals(getWebForm().getWebformID()))
    			{
    				getWebForm().setWebformID(value.toString());
    			}
    			else
    			{
    				needsUpdate = false;
    			}
			}
			// The commit runs only when updatePipeletNode returns true, so an update that reports
			// no change leaves the pipelet node uncommitted.
			if (needsUpdate && getWebForm().updatePipeletNode())
			{
				getWebForm().getPipeletNode().commit();
			}
		}
		else
		{
        	super.doSetPropertyValue(id, value);
		}
	}
	
	@Override
	public Object getMainProperty()
	{
		return PROP_ID_WEB_FORM;
	}    


    
    
    // Nested property source whose properties are the form's fields, keyed by field name; it can
    // also be adapted back to the owning WebForm.
    class WebFormPropertySource extends AbstractPropertySourceAdapter implements IAdaptable
    {
    	WebFormPropertySource(WebForm element)
    	{
    		super(element);
    	}
    	
    	public Object getEditableValue()
    	{
    		return this;
    	}
    	
    	@Override
    	protected List getPropertyDescriptorList()
    	{
    		// Descriptors are rebuilt from the current fields on every call, so added or renamed
    		// fields show up without any cache to invalidate.
    		BeehiveElement[] fields = getWebForm().getFields();
    		List result = new ArrayList(fields.length);
    		for (int i = 0; i < fields.length; i++)
    		{
    			final WebFormField field = (WebFormField)fields[i];
    			// The field name is both the descriptor id and its display name, so two fields
    			// with the same name share one id.
    			result.add(new BeehivePropertyDescriptor(field.getIdentifyingName(),
    					field.getIdentifyingName(),
                        "Properties", //$NON-NLS-1$
                        null,
                        null,
                        false,
                        "Web form parameter. The web form parameter is identified by its name.") //$NON-NLS-1$
			    {
                    protected ImageDescriptor getImageDescriptor()
                    {
                        // The icon comes from the field's IWorkbenchAdapter, so it matches how the
                        // field is shown elsewhere in the workbench.
                        return ((IWorkbenchAdapter)field.getAdapter(IWorkbenchAdapter.class)).getImageDescriptor(field);
                    }
			    });
    		}
    		
    		return result;
    	}
    	
    	public Object getPropertyValue(Object id)
    	{
    		BeehiveElement[] fields = getWebForm().getFields();
    		for (int i = 0; i < fields.length; i++)
    		{
    			WebFormField field = (WebFormField)fields[i];
    			// The first field whose name equals the id wins; if none matches, the superclass
    			// resolves the id.
    			if (id.equals(field.getIdentifyingName()))
    			{
    				return field.getAdapter(IPropertySource.class);
    			}
    		}
    		
    		return super.getPropertyValue(id);
    	}
    	
    	
    	@Override
        public void doSetPropertyValue(Object id, Object value)
    	throws Exception
    	{
    		BeehiveElement[] fields = getWebForm().getFields();
    		for (int i = 0; i < fields.length; i++)
    		{
    			WebFormField field = (WebFormField)fields[i];
    			if (id.equals(field.getIdentifyingName()))
    			{
    				// The id is the field's old name and the value becomes its new name; an id
    				// that matches no field is ignored, with no commit.
    				field.setIdentifyingName(value.toString());
    				if (getWebForm().updatePipeletNode())
    				{
    					getWebForm().getPipeletNode().commit();
    				}
    				return;
    			}
    		}
    	}
    	
    	public Object getAdapter(Class adapterClass)
    	{
    		// Only WebForm.class is answered; every other adapter request gets null.
    		if (WebForm.class == adapterClass)
    		{
    			return getWebForm();
    		}
    		else
    		{
    			return null;
    		}
    	}
    	
    }

}
