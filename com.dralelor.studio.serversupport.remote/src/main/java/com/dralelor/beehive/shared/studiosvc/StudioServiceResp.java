/*
 * Holds the response messages, most named after a request in StudioServiceReq. Each one is a
 * public-field holder extending BasicResp, which carries a status code and an optional message.
 * Every response starts with status OK; ErrorResp is the only class here that sets ERROR.
 * Responses without a payload carry just status and message, while the others add one result field
 * whose no-arg default is null, false or -1.
 */
package com.dralelor.beehive.shared.studiosvc;

public class StudioServiceResp {
    /**
     * status takes the value of OK (0) when each instance is created, so every subclass reports
     * success unless status is reassigned. message stays null unless set.
     */
    public static abstract class BasicResp {
        public static int OK    = 0;
        public static int ERROR = 1;
        public int        status  = OK;
        public String     message;
    }
    
    /**
     * Assigns ERROR (1) after the field initialiser has already set OK. The no-arg form leaves
     * message null.
     */
    public static class ErrorResp extends BasicResp {
        public ErrorResp() {
            this(null);
        }

        public ErrorResp(String message) {
            status = ERROR;
            this.message = message;
        }
    }

    /**
     * The id field is cientId. The no-arg form sets it to -1 while status stays OK.
     */
    public static class RegisterClientResp extends BasicResp {
        public int cientId;

        public RegisterClientResp() {
            this(-1);
        }

        public RegisterClientResp(int cientId) {
            this.cientId = cientId;
        }                
    }

    /**
     * Payload-free responses like this one report only status and message.
     */
    public static class RegisterScriptClientResp extends BasicResp {       

    }

    public static class UnregisterClientResp extends BasicResp {
       
    }

    public static class UnregisterScriptClientResp extends BasicResp {
       
    }

    public static class UnregisterAllClientsResp extends BasicResp {
       
    }    
    
    public static class UnregisterAllScriptClientsResp extends BasicResp {
       
    }
    
    public static class SetCurrentSiteResp extends BasicResp {
        
    }
    
    /**
     * Unlike the request arrays, list results here default to null rather than empty. Code reading
     * a default instance has to allow for null.
     */
    public static class GetSitesResp extends BasicResp {
        public String[] siteNames;
        
        public GetSitesResp() {
            this(null);            
        }
        
        public GetSitesResp(String[] siteNames) {
            this.siteNames = siteNames;
        }
    }    
    
    public static class RunResp extends BasicResp {
        
    }
    
    public static class RunScriptResp extends BasicResp {
        
    }    
    
    public static class StepNodeResp extends BasicResp {
        
    }
    
    /**
     * breakpoints stores the caller's array reference and is null in the no-arg form.
     */
    public static class GetBreakpointsResp extends BasicResp {
        public StudioData.Breakpoint[] breakpoints;
        
        public GetBreakpointsResp() {
            this(null);
        }

        public GetBreakpointsResp(StudioData.Breakpoint[] breakpoints) {
            this.breakpoints = breakpoints;
        }
    }
    
    public static class GetScriptBreakpointsResp extends BasicResp {
        public StudioData.Breakpoint[] breakpoints;
        
        public GetScriptBreakpointsResp() {
            this(null);
        }

        public GetScriptBreakpointsResp(StudioData.Breakpoint[] breakpoints) {
            this.breakpoints = breakpoints;
        }
    }

    
    public static class SetBreakpointsResp extends BasicResp {
    }

    public static class SetScriptBreakpointsResp extends BasicResp {
    }
    
    public static class ClearBreakpointsResp extends BasicResp {
    }

    public static class ClearScriptBreakpointsResp extends BasicResp {
    }    
    
    /**
     * position is null in the no-arg form.
     */
    public static class GetHaltedPipelinePositionResp extends BasicResp {
        public StudioData.Position position;

        public GetHaltedPipelinePositionResp() {
            this(null);
        }

        public GetHaltedPipelinePositionResp(StudioData.Position position) {
            this.position = position;
        }
    }
    
    /**
     * Adds the threadId the position belongs to. The no-arg form gives a null position and
     * threadId -1.
     */
    public static class GetHaltedScriptPositionResp extends BasicResp {
        public StudioData.Position position;
        public int threadId;

        public GetHaltedScriptPositionResp() {
            this(null,-1);
        }
        
        public GetHaltedScriptPositionResp(StudioData.Position position,int threadId) {
            this.position = position;
            this.threadId = threadId;
        }
    }

    public static class StepIntoResp extends BasicResp {
         
    }
    
    public static class StepIntoScriptResp extends BasicResp {
        
    }

    public static class StepNextResp extends BasicResp {
        
    }
    
    public static class StepNextScriptResp extends BasicResp {
        
    }    

    public static class StepOverResp extends BasicResp {
        
    }

    public static class StepOverScriptResp extends BasicResp {
        
    }    
    
    public static class StepOutResp extends BasicResp {
        
    }
    
    public static class StepOutScriptResp extends BasicResp {
        
    }    
    
    
    public static class StopResp extends BasicResp {
        
    }
    
    public static class StopScriptResp extends BasicResp {
        
    }    
    
    
    /**
     * stack is an array of positions and is null by default.
     */
    public static class GetHaltedPipelineCallStackResp extends BasicResp {
        public StudioData.Position[] stack;

        public GetHaltedPipelineCallStackResp() {
            this(null);
        }    
        
        public GetHaltedPipelineCallStackResp(StudioData.Position[] stack) {
            this.stack = stack;
        }
    }
    
    /**
     * Like the pipeline call-stack response, plus threadId, which defaults to -1.
     */
    public static class GetHaltedScriptCallStackResp extends BasicResp {
        public StudioData.Position[] stack;
        public int threadId;

        public GetHaltedScriptCallStackResp() {
            this(null,-1);
        }       
        public GetHaltedScriptCallStackResp(StudioData.Position[] stack,int threadId) {
            this.stack = stack;
            this.threadId = threadId;
        }
    }    
        
    /**
     * The result is a single ObjectMember, null by default.
     */
    public static class GetExpressionValueResp extends BasicResp {
        public StudioData.ObjectMember value;
        
        public GetExpressionValueResp() {
            this(null);
        }

        public GetExpressionValueResp(StudioData.ObjectMember value) {
            this.value = value;
        }
    }
    
    public static class GetScriptExpressionValueResp extends BasicResp {
        public StudioData.ObjectMember value;
        
        public GetScriptExpressionValueResp() {
            this(null);
        }

        public GetScriptExpressionValueResp(StudioData.ObjectMember value) {
            this.value = value;
        }
    }    
    
    /**
     * members is null in the no-arg form.
     */
    public static class GetObjectMembersResp extends BasicResp {
        public StudioData.ObjectMember[] members;

        public GetObjectMembersResp() {
            this(null);
        }

        public GetObjectMembersResp(StudioData.ObjectMember[] members) {
            this.members = members;
        }
    }

    public static class GetScriptObjectMembersResp extends BasicResp {
        public StudioData.ObjectMember[] members;

        public GetScriptObjectMembersResp() {
            this(null);
        }

        public GetScriptObjectMembersResp(StudioData.ObjectMember[] members) {
            this.members = members;
        }
    }    
    
    /**
     * versions holds an array of StudioData.APIVersion and is null in the no-arg form.
     */
    public static class GetAPIVersionResp extends BasicResp {
        public StudioData.APIVersion[] versions;

        public GetAPIVersionResp() {
            this(null);
        }

        public GetAPIVersionResp(StudioData.APIVersion[] versions) {
            this.versions = versions;
        }    
    }

    /**
     * cartridges is null in the no-arg form.
     */
    public static class GetCartridgeListResp extends BasicResp {
        public String[] cartridges;

        public GetCartridgeListResp() {
            this(null);
        }

        public GetCartridgeListResp(String[] cartridges) {
            this.cartridges = cartridges;
        }
    }
    
    public static class EnableAllBreakpointsResp extends BasicResp {
        
    }

    public static class EnableAllScriptBreakpointsResp extends BasicResp {
        
    }

    
    public static class DisableAllBreakpointsResp extends BasicResp {
        
    }

    public static class DisableAllScriptBreakpointsResp extends BasicResp {
        
    }

    
    public static class ClearAllBreakpointsResp extends BasicResp {
        
    }    

    public static class ClearAllScriptBreakpointsResp extends BasicResp {
        
    }
    
    
    public static class SetBreakOnExceptionResp extends BasicResp {
        
    }

    
    /**
     * The no-arg form sets breakOnException to false.
     */
    public static class GetBreakOnExceptionResp extends BasicResp {
        public boolean breakOnException;

        public GetBreakOnExceptionResp() {
            this(false);
        }

        public GetBreakOnExceptionResp(boolean breakOnException) {
            this.breakOnException = breakOnException;
        }

    }
    
    public static class SetBreakOnTopLevelPipelineResp extends BasicResp {
        
    }
    
    
    /**
     * The no-arg form sets breakOnTopLevel to false.
     */
    public static class GetBreakOnTopLevelPipelineResp extends BasicResp {
        public boolean breakOnTopLevel;

        public GetBreakOnTopLevelPipelineResp() {
            this(false);
        }

        public GetBreakOnTopLevelPipelineResp(boolean breakOnTopLevel) {
            this.breakOnTopLevel = breakOnTopLevel;
        }

    }
    
    /**
     * items is null in the no-arg form.
     */
    public static class GetDictionaryContentsResp extends BasicResp {
        public StudioData.DictionaryItem[] items;

        public GetDictionaryContentsResp() {
            this(null);
        }

        public GetDictionaryContentsResp(StudioData.DictionaryItem[] items) {
            this.items = items;
        }

    }
    
    public static class SetScriptCurrentSiteResp extends BasicResp {
        
    }    
    
    /**
     * threads is null in the no-arg form.
     */
    public static class GetScriptThreadsResp extends BasicResp {
        public StudioData.ScriptThread[] threads;

        public GetScriptThreadsResp() {
            this(null);
        }

        public GetScriptThreadsResp(StudioData.ScriptThread[] threads) {
            this.threads = threads;
        }

    }
    
    public static class ResumeAllScriptsResp extends BasicResp {
        
    }    
    
    public static class SuspendScriptResp extends BasicResp {
        
    }    
    
    /**
     * Declares only the constructor that takes exceptionInfo, so every instance gets the value
     * passed in, null included. It has no no-arg form, unlike GetHaltedPipelineExceptionResp.
     */
    public static class GetHaltedScriptExceptionResp extends BasicResp {
        public StudioData.ExceptionInfo exceptionInfo;

        public GetHaltedScriptExceptionResp(StudioData.ExceptionInfo exceptionInfo) {
            this.exceptionInfo = exceptionInfo;
        }

    }

    public static class GetHaltedPipelineExceptionResp extends BasicResp {
        public StudioData.ExceptionInfo exceptionInfo;

        public GetHaltedPipelineExceptionResp() {
            this(null);
        }

        public GetHaltedPipelineExceptionResp(StudioData.ExceptionInfo exceptionInfo) {
            this.exceptionInfo = exceptionInfo;
        }
    }

    public static class ScriptPingResp extends BasicResp {

    }

    /**
     * CatchExceptionResp and IgnoreExceptionResp carry only status and message.
     */
    public static class CatchExceptionResp extends BasicResp {

    }

    public static class IgnoreExceptionResp extends BasicResp {

    }
}
