/*
 * Connects the IDE's pipeline breakpoints and stepping commands to a remote studio service,
 * working through a numeric client id that is held only while it is needed. submitBreakpoints
 * turns the installed breakpoints into server breakpoints and flags. registerClient gets a client
 * id when the first call needs one and starts polling, and pollServer asks the server for the
 * halted position, firing a suspend event when that position changes. Most commands follow one
 * pattern: register if needed, call the service, clear the cached position after a movement
 * command, then call checkUnregisterClient. That last step drops the registration once no
 * breakpoints remain and nothing is halted. currentPosition is the shared halt state: non-null
 * means halted.
 */
package com.dralelor.studio.serversupport.remote.services;

import com.dralelor.beehive.shared.studiosvc.StudioData.Breakpoint;
import com.dralelor.beehive.shared.studiosvc.StudioData.ObjectMember;
import com.dralelor.beehive.shared.studiosvc.StudioData.Position;
import com.dralelor.beehive.shared.studiosvc.StudioServiceException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.breakpoints.PipelineExceptionBreakpoint;
import com.dralelor.studio.debug.breakpoints.PipelineNodeBreakpoint;
import com.dralelor.studio.debug.breakpoints.PipelineStartBreakpoint;
import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;
import com.dralelor.studio.debug.model.BeehiveDebugElement;
import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.model.BeehiveExpression;
import com.dralelor.studio.debug.model.BeehiveStackFrame;
import com.dralelor.studio.debug.model.BeehiveVariable;
import com.dralelor.studio.debug.model.BeehiveVariableValue;
import com.dralelor.studio.debug.model.IBeehiveStackFrame;
import com.dralelor.studio.debug.model.IBeehiveThread;
import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;
import com.dralelor.studio.serversupport.services.IConnectionListener;
import com.dralelor.studio.serversupport.services.IDebugService;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;

public class PipelineDebugger extends AbstractStudioServiceDebugger implements IRemoteBeehiveServerDebugger, IRemoteBeehiveServerDebugger.IPipelineDebugger, IConnectionListener, IDebugService.IServerDebugger
{
    /**
     * Recomputed on every submitBreakpoints from the PipelineExceptionBreakpoint entries and sent
     * to the server. With several such entries, the last one iterated wins.
     */
    private boolean breakOnException = false;
    /**
     * Recomputed on every submitBreakpoints from PipelineStartBreakpoint entries in the same way,
     * then sent with setBreakOnToplevelPipeline.
     */
    private boolean breakOnTopLevelPipeline = false;

    /**
     * Passed as the client name when registerClient asks the service for a client id.
     */
    private static final String ID = "com.dralelor.studio.serversupport.remote.PipelineDebugger";

    /**
     * -1 means not registered. registerClient sets a non-negative id, and unregisterClient puts it
     * back to -1, which also makes isDebuggerActive false.
     */
    private int clientId = -1;
    /**
     * Sent to the server with setCurrentSite right after a new client id is obtained, so it must
     * be set before the first registration to take effect.
     */
    private String siteName;

    /**
     * Last halted position reported by pollServer. It is cleared by step, resume and stop so that
     * a later halt is reported again, even at the same node.
     */
    private Position currentPosition;

    /**
     * Matches one bracketed run of digits such as "[12]" or "[]". The variable sorter uses it to
     * find names made only of such indexes.
     */
    private static String ARRAY_ELEMENT_REG_EX = "\\[[0-9]*\\]";

    public PipelineDebugger(IServerConfig config)
    {
        super(config);
    }

    /**
     * Asks for the halted position only while registered. Any failure stops polling, reports the
     * exception and returns. A suspend event fires only when the new position differs from the
     * cached one, so repeated polls at the same halt do not fire again. A null position leaves the
     * cache unchanged.
     */
    @Override
    protected void pollServer()
    {
        Position pos = null;
        if (isDebuggerActive())
        {
            try
            {
                pos = this.getHaltedPosition(this.clientId);
            }
            catch (Exception e)
            {
                this.stopPolling();
                this.fireRemoteExceptionEvent(e);
                return;
            }
        }
        if (pos != null && (currentPosition == null || !pos.equals(currentPosition)))
        {
            currentPosition = pos;
            this.fireSuspendedEvent(findBreakpointForPosition(pos));
        }
    }

    /**
     * Needs both a valid client id and the base class's own active state, so an unregistered
     * debugger is always treated as inactive.
     */
    @Override
    public boolean isDebuggerActive()
    {
        if (clientId >= 0 && super.isDebuggerActive())
            return true;
        else
            return false;
    }

    /**
     * Also drops the cached position, so isHalted reports false after a reset.
     */
    @Override
    public void resetDebugger()
    {
        super.resetDebugger();
        clearCurrentPos();
    }

    /**
     * Comes purely from the cached position and makes no server call, so it is only as current as
     * the last poll or the last clear.
     */
    @Override
    public boolean isHalted()
    {
        if (currentPosition != null)
            return true;
        else
            return false;
    }

    public int getServiceClientId()
    {
        return this.clientId;
    }

    public void setServiceClientId(int clientId)
    {
        this.clientId = clientId;
    }

    public Position getCurrentPosition()
    {
        return this.currentPosition;
    }

    /**
     * Called after every command that lets the pipeline move, so the next halt counts as a change
     * in pollServer.
     */
    protected void clearCurrentPos()
    {
        if (this.currentPosition != null)
        {
            this.currentPosition = null;
        }
    }

    public void setSite(String site)
    {
        this.siteName = site;
    }

    public String getSite()
    {
        return siteName;
    }

    /**
     * Returns this client's halted position from the service. pollServer ignores a null result.
     */
    @Override
    protected Position getHaltedPosition(int clientId) throws StudioServiceException
    {
        return getServiceClient().getHaltedPipelinePosition(clientId);
    }

    @Override
    protected Breakpoint[] getBreakpoints(int clientId) throws StudioServiceException
    {
        return getServiceClient().getBreakpoints(clientId);
    }

    /**
     * Scans a snapshot copy of the installed breakpoints for a node breakpoint whose node's
     * pipeline identifying name and node ID both equal the position's. Entries of other types and
     * breakpoints with no resolved node are skipped. When nothing matches it returns null, and
     * pollServer still fires the suspend event with that null.
     */
    @Override
    protected BeehiveBreakpoint findBreakpointForPosition(Position pos)
    {
        PipelineNodeBreakpoint foundBp = null;
        HashSet<BeehiveBreakpoint> bps = new HashSet<BeehiveBreakpoint>(this.getInstalledBreakpoints());
        for (BeehiveBreakpoint bp : bps)
        {
            if (!(bp instanceof PipelineNodeBreakpoint))
                continue;
            PipelineNodeBreakpoint pnb = (PipelineNodeBreakpoint)bp;
            CartridgePipelineNode node = pnb.getPipelineNode();
            if (node == null)
                continue;
            if (node.getPipeline().getIdentifyingName().equals(pos.pipelineName) && node.getNodeID().equals(pos.nodeId))
            {
                foundBp = pnb;
                break;
            }
        }
        return foundBp;
    }

    /**
     * removes all breakpoints that have been installed
     */
    public void clearAllBreakpoints()
    {

        try
        {
            // Server flags are turned off before the breakpoint list is cleared. Without a service
            // client only the local steps below run.
            if (getServiceClient() != null)
            {
                this.getServiceClient().setBreakOnToplevelPipeline(getServiceClientId(), false);
                this.getServiceClient().setBreakOnException(getServiceClientId(), false);
                this.getServiceClient().clearAllBreakpoints(getServiceClientId());
            }

            // The local list is cleared even when there is no service client.
            // checkUnregisterClient then drops the registration unless the pipeline is still
            // halted.
            clearInstalledBreakpointsList();
            checkUnregisterClient();
        }
        catch (StudioServiceException e)
        {
            handleServerException(e);
        }
    }

    /**
     * Returns the full qualified name of the current pipeline. Might be a sub
     * pipeline e.g. "Cart-Add or
     * Cart-Add.Calculate"
     * 
     * @return the haltedPipelineName
     */
    public String getHaltedPipelineName()
    {
        return getCurrentPosition() != null ? getCurrentPosition().pipelineName : null;
    }

    @Override
    public String getHaltedTargetName()
    {
        return getHaltedPipelineName();
    }

    @Override
    protected void submitBreakpoints()
    {
        // Only enabled node breakpoints with a resolved node end up here, each as pipeline
        // identifying name, node ID and 0. A CoreException from a breakpoint is logged and that
        // breakpoint is skipped.
        HashSet<Breakpoint> installedBreakpoints = new HashSet<Breakpoint>();
        // Reset first so that, when no exception or start breakpoint exists, false is sent for
        // both flags.
        breakOnException = false;
        breakOnTopLevelPipeline = false;

        HashSet<BeehiveBreakpoint> bps = new HashSet<BeehiveBreakpoint>(this.getInstalledBreakpoints());
        for (BeehiveBreakpoint beehiveBp : bps)
        {
            if (beehiveBp instanceof PipelineNodeBreakpoint)
            {
                try
                {
                    PipelineNodeBreakpoint bp = (PipelineNodeBreakpoint)beehiveBp;

                    if (bp.isEnabled())
                    {
                        CartridgePipelineNode cpn = bp.getPipelineNode();
                        if (cpn != null)
                            installedBreakpoints.add(new Breakpoint(cpn.getPipeline().getIdentifyingName(), cpn.getNodeID(), 0));
                    }
                }
                catch (CoreException e)
                {
                    BeehiveServerSupportRemote.getLogger().log(e.getStatus());
                }
            }
            else if (beehiveBp instanceof PipelineExceptionBreakpoint)
            {
                try
                {
                    breakOnException = beehiveBp.isEnabled();
                }
                catch (CoreException e)
                {
                    BeehiveServerSupportRemote.getLogger().log(e.getStatus());
                }
            }
            else if (beehiveBp instanceof PipelineStartBreakpoint)
            {
                try
                {
                    breakOnTopLevelPipeline = beehiveBp.isEnabled();
                }
                catch (CoreException e)
                {
                    BeehiveServerSupportRemote.getLogger().log(e.getStatus());
                }
            }
        }

        // Registration happens only after collecting. If it fails, the method returns before the
        // events and the snapshot update, so the next call compares against the same old set.
        if (!registerClient())
            return;
        try
        {
            if (getServiceClient() != null)
            {
                // Clearing before setting leaves the server with exactly the enabled set.
                // setBreakpoints is skipped when the set is empty, and the flags are sent either
                // way.
                getServiceClient().clearAllBreakpoints(getServiceClientId());
                if (installedBreakpoints.size() > 0)
                    getServiceClient().setBreakpoints(getServiceClientId(), installedBreakpoints.toArray(new Breakpoint[installedBreakpoints.size()]));

                getServiceClient().setBreakOnException(getServiceClientId(), breakOnException);
                getServiceClient().setBreakOnToplevelPipeline(getServiceClientId(), breakOnTopLevelPipeline);
            }
        }
        catch (StudioServiceException e)
        {
            handleServerException(e);
        }

        // Events come from comparing the local lists, not from server replies. For example, a last
        // set {A, B} and a current set {B, C} give an installed event for C and an uninstalled
        // event for A.
        for (BeehiveBreakpoint bp : getInstalledBreakpoints())
        {
            if (!getLastInstalledBreakpoints().contains(bp))
                fireBreakpointInstalledEvent(bp);
        }

        for (BeehiveBreakpoint bp : getLastInstalledBreakpoints())
        {
            if (!getInstalledBreakpoints().contains(bp))
                fireBreakpointUninstalledEvent(bp);
        }

        // Stored as a copy so that later changes to the installed list show up as differences on
        // the next call.
        setLastInstalledBreakpoints(new HashSet<BeehiveBreakpoint>(this.getInstalledBreakpoints()));

        checkUnregisterClient();
    }

    /**
     * Returns null when the debugger is inactive, not halted or cannot register. It returns an
     * empty array when the service is missing or the call fails. Otherwise it builds one frame per
     * server Position, in server order, from pipeline name, node id and next node id.
     */
    @Override
    public BeehiveStackFrame[] getStackTrace(IBeehiveThread thread)
    {
        if (isDebuggerActive() && isHalted())
        {
            if (!registerClient())
                return null;
            Position[] frames = null;
            try
            {
                if (getServiceClient() != null)
                    frames = getServiceClient().getHaltedPipelineCallStack(getServiceClientId());
            }
            catch (StudioServiceException e)
            {
                handleServerException(e);
            }

            // Runs after the call stack has been fetched, so dropping the registration here does
            // not affect the frames already received.
            checkUnregisterClient();

            if (frames != null)
            {
                BeehiveStackFrame[] result = new BeehiveStackFrame[frames.length];

                for (int i = 0; i < frames.length; i++)
                {
                    result[i] = BeehiveDebugModel.createStackFrame(thread, frames[i].pipelineName, frames[i].nodeId, frames[i].nextNodeId);
                    if (BeehiveServerSupportRemote.getInstance().isDebugging())
                    {
                        BeehiveServerSupportRemote.getLogger().trace("pipeline stacktrace [" + i + "]: " + frames[i].pipelineName + ":" + frames[i].nodeId);
                    }
                }
                return result;
            }
            else
                return new BeehiveStackFrame[0];
        }
        return null;
    }

    public void resumePipeline()
    {
        resumeService();
    }

    /**
     * Steps the server on the given node of the halted pipeline. Does nothing when inactive,
     * because stepping needs an existing registration.
     */
    public void stepNode(CartridgePipelineNode node)
    {
        if (!isDebuggerActive())
            return;
        if (!registerClient())
            return;
        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().stepNode(getServiceClientId(), node.getPipeline().getIdentifyingName(), node.getNodeID());
                clearCurrentPos();
            }
        }
        catch (StudioServiceException e)
        {
            handleServerException(e);
        }

        checkUnregisterClient();
    }

    /**
     * Registers only when no id is held, passing ID and 3600 to the service, then sends the site
     * and starts polling. Polling starts even when there is no service client and the id stays -1.
     * Returns false only when the service throws, so callers must still check getServiceClient
     * before using the id.
     */
    @Override
    protected boolean registerClient()
    {
        if (BeehiveServerSupportRemote.getInstance().isDebugging("remote_service"))
        {
            BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Registering Pipeline Debugger client....");
            BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Client ID: " + getServiceClientId());
            BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Client: " + getServiceClient());
        }

        if (getServiceClientId() < 0)
        {
            try
            {
                if (getServiceClient() != null)
                {
                    this.setServiceClientId(this.getServiceClient().registerClient(ID, 3600));

                    // Set the Current Site of the debug client itself
                    getServiceClient().setCurrentSite(getServiceClientId(), getSite());
                }

                startPolling();
            }
            catch (StudioServiceException e)
            {
                handleServerException(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Failures from the server are swallowed so that the local id is always reset to -1 and
     * polling always stops.
     */
    @Override
    protected void unregisterClient()
    {
        if (getServiceClientId() >= 0)
        {
            try
            {
                if (getServiceClient() != null)
                    this.getServiceClient().unregisterClient(getServiceClientId());
            }
            catch (Exception e)
            {
                // failures while unregistering are ignored
            }

            setServiceClientId(-1);
            stopPolling();
        }
    }

    /**
     * Unregisters all debug clients on the server, including those of other
     * sites, and resets this debugger.
     */
    public void terminateAllDebuggers()
    {
        try
        {
            if (getServiceClient() != null)
            {
                this.getServiceClient().unregisterAllClients();
                // The reset runs only when a service client exists and the server call succeeded.
                this.resetDebugger();
            }
        }
        catch (StudioServiceException e)
        {
            handleServerException(e);
        }
    }

    /**
     * Unlike the step and resume methods, this does not check isDebuggerActive first, so it will
     * register a client if none is held before sending stop.
     */
    public void terminateService()
    {
        if (!registerClient())
            return;
        try
        {
            if (getServiceClient() != null)
            {
                this.getServiceClient().stop(getServiceClientId());
                clearCurrentPos();
            }
        }
        catch (StudioServiceException e)
        {
            this.handleServerException(e);

        }
        checkUnregisterClient();
    }

    /**
     * Sends run for this client. The cached position is cleared only when a service client exists.
     */
    public void resumeService()
    {
        if (!isDebuggerActive())
            return;
        if (!registerClient())
            return;
        try
        {
            if (getServiceClient() != null)
            {
                this.getServiceClient().run(getServiceClientId());
                clearCurrentPos();
            }
        }
        catch (StudioServiceException e)
        {
            handleServerException(e);
        }

        checkUnregisterClient();
    }

    /**
     * All three conditions are needed. For example, after a resume with breakpoints still defined,
     * the registration and polling stay so that the next halt is seen. With no breakpoints and no
     * halt, the client is released.
     */
    protected void checkUnregisterClient()
    {
        if (getServiceClientId() >= 0 && !isAnyBreakpointDefined() && !isHalted())
        {
            unregisterClient();
        }
    }

    @Override
    /**
     * Terminate all server execution that we can reach. Terminates according to current debugger context
     * If halted, also clears any breakpoints we know about. Does not process exceptions.
     * 
     */
    public void terminateDebugger()
    {
        if (isDebuggerActive())
        {
            try
            {

                if (this.isHalted())
                {
                    if (BeehiveServerSupportRemote.getInstance().isDebugging())
                    {
                        BeehiveServerSupportRemote.getLogger().log(MessageFormat.format("Halted pipeline {0} was stopped.", getHaltedTargetName()));
                    }
                    // Stop runs first so that the cached position is cleared. clearAllBreakpoints
                    // ends with checkUnregisterClient, which can release the client only when not
                    // halted.
                    terminateService();
                    clearAllBreakpoints();
                }
            }
            finally
            {
                // In a finally block so the debugger is reset even if stopping or clearing throws
                // an unchecked exception. An inactive debugger is left untouched.
                resetDebugger();
            }
        }

    }

    public BeehiveVariable[] getVariables(IBeehiveStackFrame frame)
    {
        // A stack frame's variables are read from the root object path, which is empty.
        return createVariables((BeehiveDebugElement)frame, ""); //$NON-NLS-1$
    }

    public BeehiveVariable[] getVariables(BeehiveVariableValue valueContainer)
    {
        // A value's children are read from its owning variable's object path.
        return createVariables(valueContainer, (valueContainer).getOwner().getObjectPath());
    }

    /**
     * Fetches members at objectPath with depth argument 4 while halted. Each member becomes a
     * variable plus a value, and the display string falls back to the type name when toStringValue
     * is null. Returns null when inactive, not halted or unregistrable, and an empty array when
     * the service returns nothing.
     */
    protected BeehiveVariable[] createVariables(BeehiveDebugElement owner, String objectPath)
    {
        if (isDebuggerActive() && isHalted())
        {
            if (!registerClient())
                return null;
            ObjectMember[] values = null;
            try
            {
                if (getServiceClient() != null)
                    values = getServiceClient().getObjectMembers(getServiceClientId(), objectPath, 4);
            }
            catch (StudioServiceException e)
            {
                this.handleServerException(e);
            }
            checkUnregisterClient();

            if (values != null)
            {
                List<BeehiveVariable> result = new ArrayList<BeehiveVariable>(values.length);
                for (int i = 0; i < values.length; i++)
                {
                    ObjectMember variable = values[i];
                    BeehiveVariable bv = BeehiveDebugModel.createVariable(owner, variable.key, variable.type);
                    BeehiveVariableValue bvv = BeehiveDebugModel.createVariableValue(bv, variable.type, (variable.toStringValue != null ? variable.toStringValue : variable.type));
                    bvv.setNeedToEvaluateForChildren(mightHaveChildren(variable));
                    bvv.setLoop(mightBeLoop(variable));
                    bv.setBeehiveVariableValue(bvv);
                    result.add(bv);
                }

                // Names made only of index brackets are compared by number, so "[2]" sorts before
                // "[10]", which a text comparison would reverse. Any other pair, including one
                // index and one plain name, is compared case-insensitively. A DebugException makes
                // the pair count as equal.
                Collections.sort(result, new Comparator()
                {
                    // Non-numeric or overflowing text, such as the empty string left by "[]",
                    // counts as 0.
                    private int getInt(String value)
                    {
                        int num = 0;
                        try
                        {
                            num = Integer.parseInt(value);
                        }
                        catch (Throwable t)
                        {

                        }

                        return num;
                    }

                    @Override
                    public int compare(Object element1, Object element2)
                    {
                        try
                        {
                            String name1 = ((BeehiveVariable)element1).getName();
                            String name2 = ((BeehiveVariable)element2).getName();

                            // only compare if both names are a array element
                            if ((name1.replaceAll(ARRAY_ELEMENT_REG_EX, "")).length() == 0 && (name2.replaceAll(ARRAY_ELEMENT_REG_EX, "")).length() == 0) //$NON-NLS-1$ //$NON-NLS-2$
                            {
                                // now compare the elements
                                String num1 = (name1.replaceAll("\\[", "")).replaceAll("\\]", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                String num2 = (name2.replaceAll("\\[", "")).replaceAll("\\]", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                int n1 = getInt(num1);
                                int n2 = getInt(num2);
                                if (n1 < n2)
                                {
                                    return -1;
                                }
                                else if (n1 == n2)
                                {
                                    return 0;
                                }
                                else
                                {
                                    return 1;
                                }
                            }
                            else
                            {
                                return ((BeehiveVariable)element1).getName().compareToIgnoreCase(((BeehiveVariable)element2).getName());
                            }
                        }
                        catch (DebugException e)
                        {
                            return 0;
                        }
                    }
                });

                return result.toArray(new BeehiveVariable[0]);
            }
            else
                return new BeehiveVariable[0];
        }
        return null;
    }

    /**
     * Evaluates the expression text on the server for this client while halted. The resulting
     * value, or null, is also stored on the expression. Any exception, not only
     * StudioServiceException, is recorded on the expression instead of going to
     * handleServerException, and null is returned.
     */
    public BeehiveVariable evaluateExpression(BeehiveExpression beehiveExpression)
    {
        if (isDebuggerActive() && isHalted())
        {
            if (!registerClient())
                return null;
            ObjectMember value = null;
            BeehiveVariable result = null;
            try
            {
                if (getServiceClient() == null)
                    return null;
                value = getServiceClient().getExpressionValue(getServiceClientId(), beehiveExpression.getExpressionText());
                if (value != null)
                {
                    result = BeehiveDebugModel.createVariable(beehiveExpression, beehiveExpression.getExpressionText(), value.type);
                    BeehiveVariableValue bvv = BeehiveDebugModel.createVariableValue(result, value.type, (value.toStringValue != null ? value.toStringValue : value.type));
                    bvv.setNeedToEvaluateForChildren(mightHaveChildren(value));
                    bvv.setLoop(mightBeLoop(value));
                    result.setBeehiveVariableValue(bvv);

                    // store the result
                    beehiveExpression.setBeehiveVariableValue(bvv);
                }
                else
                {
                    beehiveExpression.setBeehiveVariableValue(null);
                }
            }
            catch (Exception e)
            {
                beehiveExpression.setException(e);
                beehiveExpression.setBeehiveVariableValue(null);
                return null;
            }

            return result;
        }
        return null;
    }

    /**
     * Sends step into and clears the cached position, so the halt that follows in the entered
     * pipeline is reported as new.
     */
    public void stepInto()
    {
        if (!isDebuggerActive())
            return;
        if (!registerClient())
            return;
        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().stepInto(getServiceClientId());
                clearCurrentPos();
            }
        }
        catch (StudioServiceException e)
        {
            handleServerException(e);
        }
        checkUnregisterClient();
    }

    /**
     * Sends step out and clears the cached position, so the halt in the caller is reported as new.
     */
    public void stepOut()
    {
        if (!isDebuggerActive())
            return;
        if (!registerClient())
            return;
        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().stepOut(getServiceClientId());
                clearCurrentPos();
            }

        }
        catch (StudioServiceException e)
        {
            handleServerException(e);
        }
        checkUnregisterClient();
    }

    /**
     * Sends step over and clears the cached position, so the halt at the next node is reported as
     * new.
     */
    public void stepOver()
    {
        if (!isDebuggerActive())
            return;
        if (!registerClient())
            return;
        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().stepOver(getServiceClientId());
                clearCurrentPos();
            }
        }
        catch (StudioServiceException e)
        {
            handleServerException(e);
        }
        checkUnregisterClient();
    }
}
