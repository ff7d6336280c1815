/*
 * Holds the request messages for a studio service covering sites, breakpoints, stepping, call
 * stacks, expression evaluation and exception handling, with one nested class per operation and no
 * behaviour beyond constructors. Most operations come as a pair: a pipeline form extending
 * AbstractClientReq that names its target by clientId, and a script form extending
 * AbstractScriptClientReq that names it by threadId. The two bases are unrelated, so no request
 * carries both ids. A few requests extend neither base and carry only their own fields or none, so
 * the class alone tells which operation is meant. Most no-arg constructors fill placeholders, -1
 * for ids and null for strings, by chaining to the full constructor.
 */
package com.dralelor.beehive.shared.studiosvc;

public class StudioServiceReq {
    
    /**
     * Base for requests addressed by clientId. The no-arg form chains to the int form with -1, so
     * an id that was never given reads -1 rather than the Java default 0.
     */
    public static abstract class AbstractClientReq {
        public int clientId;
        
        public AbstractClientReq() {
            this(-1);
        }

        public AbstractClientReq(int clientId) {
            this.clientId = clientId;
        }        
    }

    /**
     * Base for script requests addressed by threadId. Its no-arg constructor assigns nothing, so
     * threadId stays 0. Subclasses that declare their own no-arg constructor pass -1 instead, so a
     * default threadId is 0 or -1 depending on the subclass.
     */
    public static abstract class AbstractScriptClientReq {
        public int threadId;        
        
        public AbstractScriptClientReq() {            
        }

        public AbstractScriptClientReq(int threadId) {
            this.threadId = threadId;
        }        
    }
    
    
    /**
     * Carries no clientId. The no-arg form leaves clientName null and sets timeout to -1.
     */
    public static class RegisterClientReq {
        public String clientName;
        public int timeout;

        public RegisterClientReq() {
            this(null, -1);
        }

        public RegisterClientReq(String clientName, int timeout) {
            this.clientName = clientName;
            this.timeout = timeout;
        }
    }

    /**
     * Unlike RegisterClientReq, neither constructor assigns timeout, so it is 0 unless the field
     * is set directly.
     */
    public static class RegisterScriptClientReq {
        public String clientName;
        public int timeout;

        public RegisterScriptClientReq() {
            this(null);
        }

        public RegisterScriptClientReq(String clientName) {
            this.clientName = clientName;
        }
    }

    /**
     * The no-arg form chains to the int form, giving clientId -1 just as the base's own no-arg
     * constructor would.
     */
    public static class UnregisterClientReq extends AbstractClientReq {
        public UnregisterClientReq() {
            this(-1);
        }

        public UnregisterClientReq(int clientId) {
            super(clientId);
        }
    }

    /**
     * Has only the implicit constructor, so threadId is 0, not -1.
     */
    public static class UnregisterScriptClientReq extends AbstractScriptClientReq {
    }

    /**
     * Field-less and extends neither base, so it names no client at all.
     */
    public static class UnregisterAllClientsReq {
    }
    
    public static class UnregisterAllScriptClientsReq {
    }
    
    /**
     * The no-arg form gives clientId -1 and siteName null.
     */
    public static class SetCurrentSiteReq extends AbstractClientReq {
        public String siteName;

        public SetCurrentSiteReq() {
            this(-1, null);
        }

        public SetCurrentSiteReq(int clientId, String siteName) {
            super(clientId);
            this.siteName = siteName;
        }
    }

    /**
     * Field-less and not client-scoped.
     */
    public static class GetSitesReq {
        
    }
    
    public static class RunReq extends AbstractClientReq {
        public RunReq() {
            this(-1);
        }

        public RunReq(int clientId) {
            super(clientId);
        }
    }
    
    /**
     * Declares its own no-arg constructor, so threadId defaults to -1 here rather than the base's
     * 0.
     */
    public static class RunScriptReq extends AbstractScriptClientReq {
        public RunScriptReq() {
            this(-1);
        }

        public RunScriptReq(int threadId) {
            super(threadId);
        }
    }    

    /**
     * Names a node by pipeline name plus node id. The no-arg form sets clientId -1 and both
     * strings null.
     */
    public static class StepNodeReq extends AbstractClientReq {
        public String targetPipelineName;
        public String targetNodeId;

        public StepNodeReq() {
            this(-1,null, null);
        }

        public StepNodeReq(int clientId,String targetPipelineName, String targetNodeId) {
            super(clientId);
            this.targetPipelineName = targetPipelineName;
            this.targetNodeId = targetNodeId;
        }
    }
    
    /**
     * This class and DisableAllBreakpointsReq hold only a clientId and differ only by type.
     */
    public static class EnableAllBreakpointsReq extends AbstractClientReq {
        public EnableAllBreakpointsReq() {
            this(-1);
        }

        public EnableAllBreakpointsReq(int clientId) {
            super(clientId);
        }
    }

    public static class DisableAllBreakpointsReq extends AbstractClientReq {
        public DisableAllBreakpointsReq() {
            this(-1);
        }

        public DisableAllBreakpointsReq(int clientId) {
            super(clientId);
        }
    }

    /**
     * Declares only the clientId constructor. Unlike its siblings, it cannot be built without
     * passing an id.
     */
    public static class ClearAllBreakpointsReq extends AbstractClientReq {
        public ClearAllBreakpointsReq(int clientId) {
            super(clientId);
        }
    }    

    /**
     * Implicit constructor only, so threadId is 0.
     */
    public static class ClearAllScriptBreakpointsReq extends AbstractScriptClientReq {
        
    }    
    
    public static class GetBreakpointsReq extends AbstractClientReq {
        public GetBreakpointsReq() {
            this(-1);
        }

        public GetBreakpointsReq(int clientId) {
            super(clientId);
        }
    }
    
    /**
     * Implicit constructor only, so threadId is 0.
     */
    public static class GetScriptBreakpointsReq extends AbstractScriptClientReq {
        
    }    

    
    /**
     * The no-arg form uses an empty array rather than null, so iterating breakpoints on a default
     * instance sees zero entries. The other constructor stores the caller's array reference as
     * given.
     */
    public static class SetBreakpointsReq extends AbstractClientReq {
        public StudioData.Breakpoint[] breakpoints;

        public SetBreakpointsReq() {
            this(-1,new StudioData.Breakpoint[0]);
        }

        public SetBreakpointsReq(int clientId,StudioData.Breakpoint[] breakpoints) {
            super(clientId);
            this.breakpoints = breakpoints;
        }
    }
    
    /**
     * Neither constructor passes a threadId, so it stays 0. The no-arg form uses an empty
     * breakpoint array.
     */
    public static class SetScriptBreakpointsReq extends AbstractScriptClientReq {
        public StudioData.Breakpoint[] breakpoints;

        public SetScriptBreakpointsReq() {
            this(new StudioData.Breakpoint[0]);
        }

        public SetScriptBreakpointsReq(StudioData.Breakpoint[] breakpoints) {
            this.breakpoints = breakpoints;
        }
    }    

    
    /**
     * Same shape as SetBreakpointsReq: an empty array by default, otherwise the caller's array
     * reference.
     */
    public static class ClearBreakpointsReq extends AbstractClientReq {
        public StudioData.Breakpoint[] breakpoints;

        public ClearBreakpointsReq() {
            this(-1,new StudioData.Breakpoint[0]);
        }

        public ClearBreakpointsReq(int clientId,StudioData.Breakpoint[] breakpoints) {
            super(clientId);
            this.breakpoints = breakpoints;
        }
    }

    /**
     * As with SetScriptBreakpointsReq, threadId is never passed and stays 0, and the default
     * breakpoint array is empty.
     */
    public static class ClearScriptBreakpointsReq extends AbstractScriptClientReq {
        public StudioData.Breakpoint[] breakpoints;

        public ClearScriptBreakpointsReq() {
            this(new StudioData.Breakpoint[0]);
        }

        public ClearScriptBreakpointsReq(StudioData.Breakpoint[] breakpoints) {
            this.breakpoints = breakpoints;
        }
    }    
    
    /**
     * This and the following step, stop, position and call-stack requests hold only their target
     * id. Pipeline forms default clientId to -1, and script forms default threadId to -1 through
     * their own no-arg constructors.
     */
    public static class StepIntoReq extends AbstractClientReq {
        public StepIntoReq() {
            this(-1);
        }

        public StepIntoReq(int clientId) {
            super(clientId);
        }
    }
    
    public static class StepIntoScriptReq extends AbstractScriptClientReq {
        public StepIntoScriptReq() {
            this(-1);
        }

        public StepIntoScriptReq(int threadId) {
            super(threadId);
        }
    }

    public static class StepNextReq extends AbstractClientReq {
        public StepNextReq() {
            this(-1);
        }

        public StepNextReq(int clientId) {
            super(clientId);
        }
    }
    
    public static class StepNextScriptReq extends AbstractScriptClientReq {
        public StepNextScriptReq() {
            this(-1);
        }

        public StepNextScriptReq(int threadId) {
            super(threadId);
        }
    }    
    

    public static class StepOverReq extends AbstractClientReq {
        public StepOverReq() {
            this(-1);
        }

        public StepOverReq(int clientId) {
            super(clientId);
        }
    }

    public static class StepOverScriptReq extends AbstractScriptClientReq {
        public StepOverScriptReq() {
            this(-1);
        }

        public StepOverScriptReq(int threadId) {
            super(threadId);
        }
    }    
    
    public static class StepOutReq extends AbstractClientReq {
        public StepOutReq() {
            this(-1);
        }

        public StepOutReq(int clientId) {
            super(clientId);
        }
    }
    
    public static class StepOutScriptReq extends AbstractScriptClientReq {
        public StepOutScriptReq() {
            this(-1);
        }

        public StepOutScriptReq(int threadId) {
            super(threadId);
        }
    }    

    public static class StopReq extends AbstractClientReq {
        public StopReq() {
            this(-1);
        }

        public StopReq(int clientId) {
            super(clientId);
        }
    }
    
    public static class StopScriptReq extends AbstractScriptClientReq {
        public StopScriptReq() {
            this(-1);
        }

        public StopScriptReq(int threadId) {
            super(threadId);
        }
    }
    
    public static class GetHaltedPipelinePositionReq extends AbstractClientReq {
        public GetHaltedPipelinePositionReq() {
            this(-1);
        }

        public GetHaltedPipelinePositionReq(int clientId) {
            super(clientId);
        }
    }    
    
    public static class GetHaltedScriptPositionReq extends AbstractScriptClientReq {
        public GetHaltedScriptPositionReq() {
            this(-1);
        }

        public GetHaltedScriptPositionReq(int threadId) {
            super(threadId);
        }
    }    

    
    public static class GetHaltedPipelineCallStackReq extends AbstractClientReq {
        public GetHaltedPipelineCallStackReq() {
            this(-1);
        }

        public GetHaltedPipelineCallStackReq(int clientId) {
            super(clientId);
        }
    }

    public static class GetHaltedScriptCallStackReq extends AbstractScriptClientReq {
        public GetHaltedScriptCallStackReq() {
            this(-1);
        }

        public GetHaltedScriptCallStackReq(int threadId) {
            super(threadId);
        }
    }    
    
    /**
     * The no-arg form sets expression to null.
     */
    public static class GetExpressionValueReq extends AbstractClientReq {
        public String expression;

        public GetExpressionValueReq() {
            this(-1,null);
        }

        public GetExpressionValueReq(int clientId, String expression) {
            super(clientId);
            this.expression = expression;
        }
    }

    /**
     * The argument order differs from the pipeline forms: expression first, then threadId, then
     * frameIndex. The no-arg form sets expression to null and both ints to -1.
     */
    public static class GetScriptExpressionValueReq extends AbstractScriptClientReq {
        public String expression;
        public int frameIndex;

        public GetScriptExpressionValueReq() {
            this(null,-1, -1);
        }        

        public GetScriptExpressionValueReq(String expression,int threadId, int frameIndex) {
            super(threadId);
            this.expression = expression;
            this.frameIndex = frameIndex;
        }        
    }    
    
    
    /**
     * mode is an int whose values are not interpreted here. The no-arg form sets it to -1, along
     * with a null expression.
     */
    public static class GetObjectMembersReq extends AbstractClientReq {
        public String expression;
        public int mode;

        public GetObjectMembersReq() {
            this(-1,null,-1);
        }

        public GetObjectMembersReq(int clientId,String expression,int mode) {
            super(clientId);
            this.expression = expression;
            this.mode = mode;
        }
    }
    
    /**
     * Takes the same argument order as GetScriptExpressionValueReq: expression, threadId,
     * frameIndex. All defaults are null or -1.
     */
    public static class GetScriptObjectMembersReq extends AbstractScriptClientReq {
        public String expression;
        public int frameIndex;

        public GetScriptObjectMembersReq() {
            this(null,-1,-1);
        }

        public GetScriptObjectMembersReq(String expression,int threadId,int frameIndex) {
            super(threadId);
            this.expression = expression;
            this.frameIndex = frameIndex;
        }
    }
    
    /**
     * Field-less and not client-scoped.
     */
    public static class GetAPIVersionReq {
        
    }

    /**
     * Addressed by siteName rather than by a client or thread id. The no-arg form leaves siteName
     * null.
     */
    public static class GetCartridgeListReq {
        public String siteName;

        public GetCartridgeListReq() {
            this(null);
        }

        public GetCartridgeListReq(String siteName) {
            this.siteName = siteName;
        }
    }
    
    /**
     * The no-arg form sets clientId to -1 and the boolean to false.
     */
    public static class SetBreakOnExceptionReq extends AbstractClientReq {
        public boolean breakOnTopLevel;
        
        public SetBreakOnExceptionReq() {
            this(-1,false);
        }

        public SetBreakOnExceptionReq(int clientId,boolean breakOnTopLevel) {
            super(clientId);
            this.breakOnTopLevel = breakOnTopLevel;
        }
    }
    
    /**
     * Same fields and defaults as SetBreakOnExceptionReq; only the class differs.
     */
    public static class SetBreakOnTopLevelPipelineReq extends AbstractClientReq {
        public boolean breakOnTopLevel;

        public SetBreakOnTopLevelPipelineReq() {
            this(-1,false);
        }

        public SetBreakOnTopLevelPipelineReq(int clientId,boolean breakOnTopLevel) {
            super(clientId);
            this.breakOnTopLevel = breakOnTopLevel;
        }        
    }    

    public static class GetBreakOnExceptionReq extends AbstractClientReq {

        public GetBreakOnExceptionReq() {
            this(-1);
        }

        public GetBreakOnExceptionReq(int clientId) {
            super(clientId);
        }
    }   
    
    public static class GetBreakOnTopLevelPipelineReq extends AbstractClientReq {

        public GetBreakOnTopLevelPipelineReq() {
            this(-1);
        }

        public GetBreakOnTopLevelPipelineReq(int clientId) {
            super(clientId);
        }        
    }
    
    /**
     * Holds only a clientId.
     */
    public static class GetDictionaryContentsReq extends AbstractClientReq {
        
        public GetDictionaryContentsReq() {
            this(-1);
        }

        public GetDictionaryContentsReq(int clientId) {
            super(clientId);
        }        
    }

    /**
     * Implicit constructor only, so threadId is 0.
     */
    public static class GetScriptThreadsReq extends AbstractScriptClientReq {
        
    }    
    
    /**
     * Implicit constructor only, so threadId is 0.
     */
    public static class ResumeAllScriptsReq extends AbstractScriptClientReq {
        
    }    

    /**
     * Declares its own no-arg constructor, so threadId defaults to -1, unlike GetScriptThreadsReq
     * and ResumeAllScriptsReq beside it.
     */
    public static class SuspendScriptReq extends AbstractScriptClientReq {
        public SuspendScriptReq() {
            this(-1);
        }

        public SuspendScriptReq(int threadId) {
            super(threadId);
        }

    }
    
    public static class GetHaltedScriptExceptionReq extends AbstractScriptClientReq {
        public GetHaltedScriptExceptionReq() {
            this(-1);
        }

        public GetHaltedScriptExceptionReq(int threadId) {
            super(threadId);
        }

    }

    public static class GetHaltedPipelineExceptionReq extends AbstractClientReq {
        public GetHaltedPipelineExceptionReq() {
            this(-1);
        }

        public GetHaltedPipelineExceptionReq(int clientId) {
            super(clientId);
        }

    }    

    /**
     * Implicit constructor only, so threadId is 0.
     */
    public static class ScriptPingReq extends AbstractScriptClientReq {

    }

    /**
     * Pairs a pipeline name with an exception class name. IgnoreExceptionReq has identical fields
     * and defaults, so only the class tells the two operations apart.
     */
    public static class CatchExceptionReq extends AbstractClientReq {
        public String pipelineName;
        public String exceptionClassName;

        public CatchExceptionReq() {
            this(-1, null, null);
        }

        public CatchExceptionReq(int clientId, String pipelineName, String exceptionClassName) {
            super(clientId);
            this.pipelineName = pipelineName;
            this.exceptionClassName = exceptionClassName;
        }
    }

    public static class IgnoreExceptionReq extends AbstractClientReq {
        public String pipelineName;
        public String exceptionClassName;

        public IgnoreExceptionReq() {
            this(-1, null, null);
        }

        public IgnoreExceptionReq(int clientId, String pipelineName, String exceptionClassName) {
            super(clientId);
            this.pipelineName = pipelineName;
            this.exceptionClassName = exceptionClassName;
        }
    }
}
