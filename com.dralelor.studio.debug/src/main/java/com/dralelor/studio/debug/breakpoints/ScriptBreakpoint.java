/*
 * Line breakpoints in scripts and controllers, all using one script marker type. The Map
 * constructors create and register a new marker. The IJavaScriptLineBreakpoint constructors
 * instead take over the existing marker of that breakpoint. Line and character positions are read
 * from the marker, and -1 stands for absent.
 */
package com.dralelor.studio.debug.breakpoints;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.core.script.DWRequireScript;
import com.dralelor.studio.core.script.DWScript;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;

public class ScriptBreakpoint extends BeehiveBreakpoint
{
    public static final String BEEHIVE_SCRIPT_MARKER = "com.dralelor.studio.debug.scriptBreakpointMarker";

    public ScriptBreakpoint()
    {
       
    }
    
    /**
     * The attributes are added to the default marker attributes and may replace them. A null map
     * is allowed.
     */
    public ScriptBreakpoint(DWScript script, Map attributes) throws DebugException
    {
        super(script,BEEHIVE_SCRIPT_MARKER, attributes);
    }
    
    public ScriptBreakpoint(DWRequireScript script, Map attributes) throws DebugException
    {
        super(script,BEEHIVE_SCRIPT_MARKER, attributes);
    }    
    
    public ScriptBreakpoint(Controller script, Map attributes) throws DebugException
    {
        super(script,BEEHIVE_SCRIPT_MARKER, attributes);
    }
	        
	/**
	 * Takes over the marker of the JavaScript line breakpoint instead of creating a new one. No
	 * registration with the breakpoint manager happens here. A failure in setMarker is rethrown as
	 * a DebugException that keeps the same status.
	 */
	public ScriptBreakpoint(DWScript script, IJavaScriptLineBreakpoint infantBreakpoint) throws DebugException
	{	
		super();
		try
		{	       
	        this.setMarker(infantBreakpoint.getMarker());		   
	        
		} 
		catch (CoreException e) 
		{
	        throw new DebugException(e.getStatus());
		}
	}	

	/**
	 * Same marker takeover as the DWScript variant, for a DWRequireScript.
	 */
	public ScriptBreakpoint(DWRequireScript script, IJavaScriptLineBreakpoint infantBreakpoint) throws DebugException
	{	
		super();
		try
		{	       
	        this.setMarker(infantBreakpoint.getMarker());		   
	        
		} 
		catch (CoreException e) 
		{
	        throw new DebugException(e.getStatus());
		}
	}	
	
	
	/**
	 * Same marker takeover as the DWScript variant, for a Controller.
	 */
	public ScriptBreakpoint(Controller script, IJavaScriptLineBreakpoint infantBreakpoint) throws DebugException
	{	
		super();
		try
		{	       
	        this.setMarker(infantBreakpoint.getMarker());		   
	        
		} 
		catch (CoreException e) 
		{
	        throw new DebugException(e.getStatus());
		}
	}	
	
	/**
	 * Returns the cached element, or null if the marker cannot be resolved.
	 */
	public BeehiveElement getScript() {
		return super.getBeehiveElement();
	}

    /**
     * Returns -1 when there is no marker or when the marker has no line number.
     */
    public int getLineNumber() throws CoreException {
    	IMarker m = this.getMarker();
        if(m!=null)
	    	return m.getAttribute(IMarker.LINE_NUMBER, -1);
	    else
	    	return -1;
	}

    /**
     * Returns the start character offset, or -1 when there is no marker or the attribute is
     * absent.
     */
    public int getCharStart() throws CoreException {
        IMarker m = this.getMarker();
         if(m!=null)
                return m.getAttribute(IMarker.CHAR_START, -1);
            else
            	return -1;
	
	}

	/**
	 * Returns the end character offset, using the same -1 rule as getCharStart.
	 */
	public int getCharEnd() throws CoreException {
	    IMarker m = this.getMarker();
	     if(m!=null)
	            return m.getAttribute(IMarker.CHAR_END, -1);
	        else
	        	return -1;
	}

}
