package com.dralelor.studio.core.pipeline.node.extension;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.core.runtime.CoreException;

/**
 * One web form parameter; its identifying name is the value written to param.N.name.
 */
public class WebFormField extends BeehiveElement
{
	//==========================================================================
	// STATIC MEMBERS
	//==========================================================================
	/**
	 * The field holds a single simple string value.
	 */
	public final static String TYPE_SINGLE = "single"; //NON-NLS //$NON-NLS-1$
	/**
	 * The field holds a string list. Bascially the values of the multiple post parameter with the same name as the field name.
	 */
	public final static String TYPE_LIST = "list"; //NON-NLS //$NON-NLS-1$
	/**
	 * The field maps a set of parameters to a key-value map.
	 */
	public final static String TYPE_MAP = "map"; //NON-NLS //$NON-NLS-1$

    //==========================================================================
    // Members
    //==========================================================================
	private String type;
	
	private boolean isRequired;
	
	private String rule;
	
   //==========================================================================
   // Methods
   //==========================================================================
   public void setParent(BeehiveElement element)
   {
	   assert(element instanceof WebForm) : "Invalid parent " + element;
	   super.setParent(element);
   }

	//==========================================================================
	// CONVENIENCE GETTERS
	//==========================================================================
    /**
     * Getter for the parent web form
     * @return WebForm
     */
    public WebForm getWebForm()
    {
    	return (WebForm)getParent();
    }
    
    /**
     * Getter for the parameter rule.
     */
    public String getRule()
    {
    	// Never null, so it can always be written as a property value.
    	return rule != null ? rule : ""; //$NON-NLS-1$
    }
	
	/**
	 * Getter for the isRequired property
	 * @return boolean
	 */
	public boolean isRequired()
	{
		return isRequired;
	}
	/**
	 * Setter for the rule
	 * @param rule
	 */
	public void setRule(String rule)
	{
		this.rule = rule;
	}
	/**
	 * Setter for the isRequired property
	 * @param isRequired
	 */
	public void setRequired(boolean isRequired)
	{
		this.isRequired = isRequired;
	}

	public String getType()
	{
		// A missing type defaults to "single"; setType does not check the value against the three
		// constants.
		return type != null ? type : TYPE_SINGLE;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Removes this field
	 */
	public boolean delete() throws CoreException
	{
		// The field is removed first, so updatePipeletNode renumbers the remaining fields without
		// it before the commit.
		remove();
		// commit the pipeletnode and updating the configuration parameter
		getWebForm().updatePipeletNode();
		getWebForm().getPipeletNode().commit();
		return true;
	}
}
