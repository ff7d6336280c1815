/*
 * Static factories build the debug model objects: debug targets (each initialized before it is
 * returned), threads, stack frames, pipeline node and script breakpoints, and variables and values
 * whose concrete class is picked from the owner's runtime type. A JSDT line breakpoint is tied to
 * a workspace script through one path string, read from its marker, or from the marker's resource
 * once the marker no longer exists. The first segment of that path is the cartridge name and the
 * rest is the script path inside it. The pair is then looked up with ScriptUtil.getScript.
 * Existing pipeline node breakpoints are found by scanning the breakpoint manager's breakpoints
 * for the "com.dralelor.studio.debug" model.
 */
package com.dralelor.studio.debug.model;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.script.DWRequireScript;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.debug.breakpoints.PipelineNodeBreakpoint;
import com.dralelor.studio.debug.breakpoints.ScriptBreakpoint;
import com.dralelor.studio.debug.model.script.ScriptDebugTarget;
import com.dralelor.studio.debug.model.script.ScriptStackFrame;
import com.dralelor.studio.debug.model.script.ScriptVariable;
import com.dralelor.studio.debug.model.script.ScriptVariableValue;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;

/**
 * Model class containing several factory methods for creating debug model elements.
 */
public class BeehiveDebugModel {

    /**
     * Set on the first getInstance call; none of the static factories below read it.
     */
    private static BeehiveDebugModel instance;

    private BeehiveDebugModel() {
        // singleton
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static BeehiveDebugModel getInstance() {
        if (instance == null) {
            instance = new BeehiveDebugModel();
        }
        return instance;
    }

    public static BeehiveDebugTarget createDebugTarget(ILaunch launch, IRemoteBeehiveServerInstance serverInstance, String siteID) throws CoreException {

        // initialize() runs before the target is handed back, so callers only ever receive an
        // initialized target; if it throws CoreException, no target is returned.
        BeehiveDebugTarget debugTarget = new BeehiveDebugTarget(launch, serverInstance, siteID);
        debugTarget.initialize();
        return debugTarget;
    }

    public static ScriptDebugTarget createScriptDebugTarget(ILaunch launch, IRemoteBeehiveServerInstance serverInstance, String siteID) throws CoreException {

        // Same pattern as createDebugTarget; RemoteScriptDebuggerLaunchConfigurationDelegate calls
        // this with the site ID read from the launch configuration.
        ScriptDebugTarget debugTarget = new ScriptDebugTarget(launch, serverInstance, siteID);
        debugTarget.initialize();
        return debugTarget;
    }

    public static IBeehiveThread createBeehiveThread(IBeehiveDebugTarget debugTarget) {
        return new BeehiveThread(debugTarget);
    }

    public static BeehiveStackFrame createStackFrame(IBeehiveThread thread, String stackID, String stackDepth, String stackDescription) {
        return new BeehiveStackFrame(thread, stackID, stackDepth, stackDescription);
    }

    public static PipelineNodeBreakpoint createPipelineNodeBreakpoint(CartridgePipelineNode node) throws DebugException {
        return new PipelineNodeBreakpoint(node);
    }

    public static ScriptBreakpoint createScriptBreakpoint(DWScript script, int lineNumber) throws DebugException {
        IResource resource = (IResource) script.getAdapter(IResource.class);
        Map<String, Object> breakpointAttributes = new HashMap<String, Object>();
        breakpointAttributes.put(IMarker.LINE_NUMBER, Integer.valueOf(lineNumber));
        breakpointAttributes.put(IMarker.MESSAGE,
            "Script Breakpoint: " + resource.getName() + " [line: " + lineNumber + "]");
        return new ScriptBreakpoint(script, breakpointAttributes);
    }

    /**
     * Same attributes as the DWScript overload; only the script type handed to the
     * ScriptBreakpoint constructor differs.
     */
    public static ScriptBreakpoint createScriptBreakpoint(DWRequireScript script, int lineNumber) throws DebugException {
        IResource resource = (IResource) script.getAdapter(IResource.class);
        Map<String, Object> breakpointAttributes = new HashMap<String, Object>();
        breakpointAttributes.put(IMarker.LINE_NUMBER, Integer.valueOf(lineNumber));
        breakpointAttributes.put(IMarker.MESSAGE,
            "Script Breakpoint: " + resource.getName() + " [line: " + lineNumber + "]");
        return new ScriptBreakpoint(script, breakpointAttributes);
    }

    /**
     * Same attributes again, built for a controller resource.
     */
    public static ScriptBreakpoint createScriptBreakpoint(Controller controller, int lineNumber) throws DebugException {
        IResource resource = (IResource) controller.getAdapter(IResource.class);
        Map<String, Object> breakpointAttributes = new HashMap<String, Object>();
        breakpointAttributes.put(IMarker.LINE_NUMBER, Integer.valueOf(lineNumber));
        breakpointAttributes.put(IMarker.MESSAGE,
            "Script Breakpoint: " + resource.getName() + " [line: " + lineNumber + "]");
        return new ScriptBreakpoint(controller, breakpointAttributes);
    }

    /**
     * Resolves the JSDT breakpoint to a workspace element and wraps it; returns null when no
     * element matches the cartridge and path, or when the element is none of the three supported
     * script kinds.
     */
    public static ScriptBreakpoint createScriptBreakpoint(IJavaScriptLineBreakpoint breakpoint) throws DebugException {
        ScriptBreakpoint bp = null;
        BeehiveElement script = ScriptUtil.getScript(getCartrigeName(breakpoint), getScriptPath(breakpoint));
        if (script != null) {
            if (script instanceof DWScript) {
                bp = new ScriptBreakpoint((DWScript) script, breakpoint);
            }
            else if (script instanceof DWRequireScript) {
                bp = new ScriptBreakpoint((DWRequireScript) script, breakpoint);
            }
            else if (script instanceof Controller) {
                bp = new ScriptBreakpoint((Controller) script, breakpoint);
            }
        }
        return bp;
    }

    /**
     * Example: a script path "app_core/cartridge/scripts/a.js" gives "app_core"; null when the
     * breakpoint yields no script path.
     */
    public static String getCartrigeName(IJavaScriptLineBreakpoint breakpoint) throws DebugException {
        String cartridgeName = null;
        String scriptPath = getScriptFilePath(breakpoint);
        if (scriptPath != null) {
            cartridgeName = getCartridgeName(scriptPath);
        }
        return cartridgeName;
    }

    private static String getCartridgeName(String scriptPath) {
        IPath path = new Path(scriptPath);
        // IPath.segment returns null when the path has no segments, so an empty path gives a null
        // cartridge name.
        return path.segment(0);
    }

    /**
     * Pairs with getCartrigeName: both parse the same script file path, so the cartridge name plus
     * this relative path identify the script.
     */
    public static String getScriptPath(IJavaScriptLineBreakpoint breakpoint) throws DebugException {
        String relScriptPath = null;
        String scriptPath = getScriptFilePath(breakpoint);
        if (scriptPath != null) {
            relScriptPath = getScriptPath(scriptPath);
        }
        return relScriptPath;
    }

    private static String getScriptPath(String scriptPath) {
        IPath path = new Path(scriptPath);
        // the segment 0 is cartridge name. Return remaining segments.
        return path.removeFirstSegments(1).toString();
    }

    private static String getScriptFilePath(IJavaScriptLineBreakpoint breakpoint) throws DebugException {
        String scriptPath = null;

        // A null breakpoint or marker gives null rather than an exception.
        if (breakpoint == null || breakpoint.getMarker() == null) {
            return scriptPath;
        }

        try {
            IMarker m = breakpoint.getMarker();
            if (m != null) {
                // A live marker carries the JSDT script path attribute; when that attribute is
                // absent the result stays null.
                if (m.exists()) {
                    if (m.getAttributes() != null) {
                        scriptPath = (String) m.getAttributes().get("org.eclipse.wst.jsdt.debug.core.script_path");
                    }
                }
                else {
                    // For a deleted marker the resource's full workspace path is used instead, so
                    // the first segment is the project rather than the attribute's first segment.
                    if (m.getResource() != null) {
                        // marker is not available. try the resource.
                        scriptPath = m.getResource().getFullPath().toString();
                    }
                }
            }
        }
        catch (CoreException ce) {
            // When the CoreException wraps another CoreException, the inner status is used so
            // callers see the underlying failure instead of the wrapper.
            if (ce.getCause() instanceof CoreException) {
                throw new DebugException(((CoreException) ce.getCause()).getStatus());
            }
            throw new DebugException(ce.getStatus());
        }

        return scriptPath;

    }

    /**
     * Returns the first registered PipelineNodeBreakpoint with a marker whose element matches the
     * node by isEqualsTo, or null when none matches; breakpoints without markers are skipped.
     */
    public static PipelineNodeBreakpoint existsPipelineNodeBreakpoint(CartridgePipelineNode node) {
        PipelineNodeBreakpoint nodeBP = null;

        // search through the breakpoint manager for a matching node breakpoint.
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.dralelor.studio.debug");
        for (int i = 0; i < breakpoints.length; i++) {
            if (breakpoints[i] instanceof PipelineNodeBreakpoint) {
                if (breakpoints[i].getMarker() != null) {
                    PipelineNodeBreakpoint bp = (PipelineNodeBreakpoint) breakpoints[i];
                    if (node.isEqualsTo(bp.getBeehiveElement())) {
                        nodeBP = bp;
                        break;
                    }
                }
            }
        }

        return nodeBP;
    }

    public static BeehiveVariable createVariable(BeehiveDebugElement owner, String name, String referenceTypeName) {

        // The script owner types are tested before the general BeehiveStackFrame and
        // BeehiveVariableValue cases, so script frames and values always get a ScriptVariable.
        if (owner instanceof ScriptStackFrame) {
            // BeehiveVariable JavaScript debug categorization
            return new ScriptVariable((IBeehiveStackFrame) owner, name, referenceTypeName);
        }
        else if (owner instanceof ScriptVariableValue) {
            // BeehiveVariable JavaScript debug categorization
            return new ScriptVariable((ScriptVariableValue) owner, name, referenceTypeName);
        }
        else if (owner instanceof BeehiveStackFrame) {
            return new BeehiveVariable((IBeehiveStackFrame) owner, name, referenceTypeName);
        }
        else if (owner instanceof BeehiveVariableValue) {
            BeehiveVariable variable = null;
            variable = new BeehiveVariable((BeehiveVariableValue) owner, name, referenceTypeName);
            return variable;
        }
        else if (owner instanceof BeehiveExpression) {
            // An expression does not own the variable itself; the variable is attached to the
            // stack frame the expression was evaluated in.
            return new BeehiveVariable(((BeehiveExpression) owner).getStackFrame(), name, referenceTypeName);
        }
        else {
            // Any other owner type, including null (instanceof is false for null), ends here.
            throw new IllegalArgumentException("Owner must be either of type BeehiveStackFrame or BeehiveVariableValue");
        }
    }

    public static BeehiveVariableValue createVariableValue(BeehiveVariable owner, String valueString, String referenceTypeName) {

        // ScriptVariable owners get ScriptVariableValue; every other owner, including null, gets a
        // plain BeehiveVariableValue.
        if (owner instanceof ScriptVariable) {
            return new ScriptVariableValue((ScriptVariable) owner, valueString, referenceTypeName);
        }
        else {
            return new BeehiveVariableValue(owner, valueString, referenceTypeName);
        }
    }

}
