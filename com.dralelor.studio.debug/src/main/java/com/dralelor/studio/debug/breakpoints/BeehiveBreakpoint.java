/*
 * Eclipse debug breakpoints that are bound to a Beehive element through a workspace marker. The
 * element-based constructors create the marker and register the breakpoint with the platform
 * breakpoint manager, both inside one operation that BeehiveOperationManager runs. Installation is
 * tracked in two places: an in-memory set of debug targets and an INSTALL_COUNT attribute on the
 * marker. addToTarget and removeFromTarget update both, and getInstallCount rewrites the marker
 * value to match the set. The element is resolved from the marker on first request and then
 * cached.
 */
package com.dralelor.studio.debug.breakpoints;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.model.IBeehiveDebugTarget;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class BeehiveBreakpoint extends Breakpoint
{

    /**
     * Marker type id for Beehive breakpoints.
     */
    public static final String BEEHIVE_BREAKPOINT_MARKER = "com.dralelor.studio.debug.beehiveBreakpointMarker";
    
    
    /**
     * Expiration status of the breakpoint.
     * 
     */
    protected static final String EXPIRED = "com.dralelor.studio.debug.expired";
    /**
     * Execution hit count of the breakpoint.
     * 
     */
    protected static final String HIT_COUNT = "com.dralelor.studio.debug.hitCount";

    /**
     * Installation count of the breakpoint.
     */
    public static final String INSTALL_COUNT = "com.dralelor.studio.debug.installCount";

    protected HashMap fRequestsByTarget;
    
    private BeehiveElement beehiveElement;
    /**
     * Debug targets this breakpoint is installed in. It stays null until the first install, and
     * null counts as empty. Only this object holds the set, and getInstallCount uses its size as
     * the true count.
     */
    protected Set<IBeehiveDebugTarget> installedTargets = null;
       
    /**
     * Leaves the marker unset, so a caller must call setMarker before using any method that reads
     * the marker.
     */
    public BeehiveBreakpoint()
    {
    }
    
    /**
     * Resolves the element from the marker only once, then returns the cached value. If the marker
     * is missing, the CoreException is logged and null is returned without being cached, so the
     * next call tries again.
     */
    public BeehiveElement getBeehiveElement() 
    {
        if( beehiveElement == null) {
            try {                
                beehiveElement = BeehiveMarkerManager.getBeehiveElement(ensureMarker());
            }
            catch (CoreException e) {
                DebugCore.getLogger().log(e.getStatus());
                return null;
            }            
        }

        return beehiveElement;
    }
    
    protected BeehiveBreakpoint(final BeehiveElement element, final String markerType) throws DebugException
    {
        this(element, markerType, null);        
    }
    
    protected BeehiveBreakpoint(final BeehiveElement element, final String markerType, final Map otherAttributes) throws DebugException
    {
        try 
        {
        	// The runnable wraps a CoreException in InvocationTargetException so that the catch
        	// block below can unwrap it.
        	BeehiveOperationManager.getInstance().run(new IRunnableWithProgress()
		    {
		        @Override
		        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		        {                
		            try
		            {
		                Map map = new HashMap(3);
		                map.put(IBreakpoint.ID, DebugCore.PLUGIN_ID);
		                map.put(IBreakpoint.ENABLED, Boolean.TRUE);
		                
		                // The caller's attributes are put after the defaults, so a caller value
		                // for IBreakpoint.ID or ENABLED replaces the default. A null map adds
		                // nothing.
		                if (otherAttributes != null)
		                {
		                	Iterator it = otherAttributes.keySet().iterator();
		                	while (it != null && it.hasNext())
		                	{
		                		Object key = it.next();
		                		map.put(key, otherAttributes.get(key));
		                	}
		                }
		                                                                   
		                // The marker is set before the breakpoint is registered because the
		                // breakpoint manager identifies breakpoints by their marker.
		                setMarker(BeehiveMarkerManager.createMarker(element, map, markerType));
		                DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(BeehiveBreakpoint.this);
		                
		            }
		            catch (CoreException e) 
		            {
		               throw new InvocationTargetException(e);
		            }                
		        }  
		    }, BeehiveOperationManager.STATUS_WORKSPACE_OPERATION);
        }
        catch (Exception e)
        {
            // Operation failures arrive wrapped. A CoreException cause keeps its own status. Any
            // other failure becomes an ERROR status, and String.valueOf turns a null message into
            // "null".
            if(e.getCause() instanceof CoreException)            
            {
                throw new DebugException( ((CoreException)e.getCause()).getStatus());
            }
            throw new DebugException(new Status(IStatus.ERROR, DebugCore.PLUGIN_ID, String.valueOf(e.getMessage()), e));
        }
    	
    }


    /**
     * Matches the IBreakpoint.ID attribute that the constructor writes to the marker.
     */
    @Override
    public String getModelIdentifier()
    {
        return DebugCore.PLUGIN_ID;
    }

    
    /**
     * Reads the raw marker attribute without reconciling it against the target set. Throws if
     * there is no marker.
     */
    public boolean isInstalled() throws CoreException {
    	final IMarker marker = ensureMarker();
        if (marker.getAttribute(INSTALL_COUNT, 0) > 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Does nothing if the target is already in the set, so adding the same target again changes
     * neither the set nor the count.
     */
    public void addToTarget(final IBeehiveDebugTarget target) throws CoreException 
    {
        if(!isInstalledIn(target)) 
        {
        	// mark as installed in target, then increment install count
        	setInstalledIn(target, true);
            incrementInstallCount();
        }            
    }
    
    /**
     * Works from the reconciled count and never goes below zero. For example, a count of 1 becomes
     * 0, and a count of 0 stays 0.
     */
    protected void decrementInstallCount() throws CoreException
    {
        int installCount = getInstallCount();
        if (installCount > 0)
        {
        	--installCount;
        	setAttribute(INSTALL_COUNT, installCount);
        }
    }


    /**
     * Increment the install count of this breakpoint.
     * 
     * @throws CoreException
     *             if setting an attribute fails on the marker
     */
    protected void incrementInstallCount() throws CoreException {

    	// increment install count
    	int installCount = getInstallCount();
    	setAttribute(INSTALL_COUNT, ++installCount);
    }
    
    /**
     * When the marker value and the set size differ, the set wins and the marker is rewritten. For
     * example, with a marker value of 3 and one installed target, this writes 1 and returns 1.
     */
    public int getInstallCount() throws CoreException 
    {
    	final IMarker marker = ensureMarker();
    	
    	int installCount = marker.getAttribute(INSTALL_COUNT, 0);   	
    	int testInstalledTargetsSize = installedTargets != null ? installedTargets.size() : 0;
    	
    	// if our counts don't match then reset the count to the size of installed targets
    	if (installCount != testInstalledTargetsSize)
    	{
    		ensureMarker().setAttribute(INSTALL_COUNT, testInstalledTargetsSize);
    		installCount = testInstalledTargetsSize;
    	}
    	
    	return installCount;    	
    }
    
    /**
     * Does nothing here. Changing a target's settings does not affect the install count.
     */
    public void changeForTarget(final IBeehiveDebugTarget target) throws CoreException {
    
    	// nothing to do here.
    }

    
    public void removeFromTarget(final IBeehiveDebugTarget target) throws CoreException
    {

        // Targets that are not in the set are ignored. The count is lowered only while the marker
        // still exists, but the target is removed from the set in either case.
        if(isInstalledIn(target))
        {
        	if(getMarker().exists())
        	{
	        	decrementInstallCount();
        	}
        	setInstalledIn(target, false);
        }
    }   
    
    protected boolean isInstalledIn(IBeehiveDebugTarget target) 
    {
    	// Membership uses the equals and hashCode methods of the target.
    	if(this.installedTargets != null && this.installedTargets.contains(target))
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Creates the set on the first install. Adding a target that is already present has no effect,
     * and removing a target when the set is null does nothing.
     */
    protected void setInstalledIn(IBeehiveDebugTarget target, boolean installed)
    {
    	if(installed)
    	{
    		if (this.installedTargets == null)
    		{
    			this.installedTargets = new HashSet<IBeehiveDebugTarget>();
    		}
    		
    		this.installedTargets.add(target);
    	}
    	else
    	{
    		if (this.installedTargets != null)
    		{
    			this.installedTargets.remove(target);
    		}
    	}
    }
    
}
