/*
 * Client for the remote studio service. Each public operation wraps its arguments in a request
 * object, and dispatch serializes it to JSON, posts it over HTTPS, parses the JSON reply into a
 * response object and checks that object's status. doCall performs the HTTP exchange against a URL
 * built from the host and org names in the config, and it maps non-success HTTP codes to
 * StudioServiceException. The last request body, response body and HTTP status are kept in
 * instance fields and exposed through the double-underscore getters. The response body is left
 * unchanged when a call fails.
 */
package com.dralelor.beehive.shared.studiosvc;

import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

public class StudioServiceClient {

	/**
	 * Its getters are called on every request rather than cached in this class.
	 */
	private final StudioServiceConfig config;
	/**
	 * Set before the HTTP call, so it holds the request even when the call fails.
	 */
	private String lastReqBody;
	/**
	 * Set only after doCall returns, so after a failure it still holds the previous exchange's
	 * body, or null.
	 */
	private String lastRespBody;
	/**
	 * Reset to 0 at the start of each doCall, and it stays 0 if the failure happens before the
	 * server answers.
	 */
	private int lastStatusCode;

	public StudioServiceClient(StudioServiceConfig config) {
		this.config = config;
	}

	/**
	 * Returns the parsed response only when its status equals BasicResp.OK. Any other status
	 * becomes a StudioServiceException carrying the server's message, and transport failures come
	 * from doCall. The return type is BasicResp, so the wrappers cast to the expected subtype, and
	 * a mismatch surfaces as ClassCastException rather than StudioServiceException.
	 */
	public StudioServiceResp.BasicResp dispatch(Object request)
			throws StudioServiceException {
		// A new XStream is built for each dispatch, so no state carries over between calls.
		// NO_REFERENCES writes repeated objects in full instead of as back-references.
		XStream xstream = new XStream(new JettisonMappedXmlDriver());
		xstream.setMode(XStream.NO_REFERENCES);
		// NONE first clears every permission. The next lines then allow only nulls, primitives,
		// arrays, String, the request's own class and every class in the response package or its
		// subpackages. StudioServiceResp is referenced without an import, so that wildcard also
		// admits this package's StudioData and StudioServiceReq types. Parsing any other type
		// throws an unchecked XStream exception that dispatch does not catch.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, request.getClass() });
		xstream.allowTypesByWildcard(new String[] {
				StudioServiceResp.class.getPackage().getName() + ".**" });
		
		XStreamUtils.aliasInnerClasses(xstream, StudioServiceReq.class,
				StudioServiceResp.class, StudioData.class);
		// Type names read from the JSON are resolved through the loader that defined the request
		// class.
		xstream.setClassLoader(request.getClass().getClassLoader());

		// With the Jettison driver, toXML produces JSON, which is then posted as the request body.
		String reqBody = xstream.toXML(request);
		lastReqBody = reqBody;
		
		String respBody = doCall(reqBody);
		lastRespBody = respBody;

		xstream.fromXML(reqBody);
		// The cast assumes every reply is a BasicResp or a subtype, and the status check below
		// then decides success.
		StudioServiceResp.BasicResp resp = (StudioServiceResp.BasicResp) xstream.fromXML(respBody);

		if (resp.status != StudioServiceResp.BasicResp.OK) {
			throw new StudioServiceException(resp.message);
		}

		return resp;
	}
	
	public String __getLastReqBody() {
	    return this.lastReqBody;
	}
	
	public String __getLastRespBody() {
	    return this.lastRespBody;
	}
	
	public int __getLastStatusCode() {
	    return this.lastStatusCode;
	}

	private String doCall(String postBody) throws StudioServiceException {
		// Cleared first, so a failure before any reply leaves 0 rather than the previous request's
		// code.
		lastStatusCode = 0;

		StringBuilder builder = new StringBuilder();
		builder.append("https://");
		builder.append(this.config.getHostName());
		builder.append("/on/dralelor.servlet/studiosvc/");
		builder.append(this.config.getOrgName());
		// The path is the fixed servlet prefix followed by the org name from the config, with no
		// URL-encoding applied.
		String uriString = builder.toString();

		HttpPost httpPost = new HttpPost(uriString);
		httpPost.setEntity(new StringEntity(postBody,
				ContentType.APPLICATION_JSON));
		CloseableHttpClient client = null;
		CloseableHttpResponse response = null;
		
		try {
			// A client is obtained for each request from the host, credentials and keystore
			// settings, and the finally block passes it to ConfigMgr.close.
			client = ConfigMgr.getDefault().getHttpClient(
			        this.config.getHostName(),
			        this.config.getUsername(),
			        this.config.getPassword(),
			        this.config.getKeystoreLocation(),
			        this.config.getKeystorePassword());
			
			// The target is given explicitly as port 443 with the https scheme, matching the URL
			// built above.
			HttpHost host = new HttpHost(this.config.getHostName(), 443, "https");
			response = client.execute(host, httpPost);
			lastStatusCode = response.getStatusLine().getStatusCode();

			// Only 2xx replies have their body read; any other code falls through to the mapping
			// after the try block.
			if (lastStatusCode >= 200 && lastStatusCode <= 299) {
				InputStream is = response.getEntity().getContent();
				// The JSON body is decoded as UTF-8, independent of the platform default charset.
				InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
				BufferedReader bufRdr = new BufferedReader(inputStreamReader);
				String curLine = null;

				StringBuffer buffer = new StringBuffer();
				// Lines are joined without separators, so line breaks in the body are dropped. A
				// JSON body still parses, because JSON line breaks can only sit between tokens.
				while ((curLine = bufRdr.readLine()) != null) {
					buffer.append(curLine);
				}

				// The finally block runs after this return, so the response is closed only once
				// the whole body is in the buffer.
				return buffer.toString();
			}
		} catch (Exception ex) {
		    // Every failure inside the try, including I/O while reading the body, is wrapped with
		    // this fixed message and the original as cause; the status code recorded so far is
		    // kept.
		    throw new StudioServiceException("Error during server communication.", ex);
		} finally {
			// Runs on success, on failure and on the non-2xx path alike.
			ConfigMgr.getDefault().close(client, response);
			httpPost.releaseConnection();
		}
		
		// Reached only for non-2xx codes: 403 gives "Request denied.", and any other code, such as
		// 404 or 500, gives "No response from server."
		if (lastStatusCode == 403) {
		    throw new StudioServiceException("Request denied.");
		} else {
		    throw new StudioServiceException("No response from server.");
		}
	}

	// getSites
	public String[] getSites() throws StudioServiceException {
		StudioServiceReq.GetSitesReq req = new StudioServiceReq.GetSitesReq();
		StudioServiceResp.GetSitesResp resp = (StudioServiceResp.GetSitesResp) dispatch(req);

		dispatch(req);

		return resp.siteNames;
	}
	
	// getCartridgeList
	public String[] getCartridgeList(String siteId) throws StudioServiceException {
	    StudioServiceReq.GetCartridgeListReq   req  = new StudioServiceReq.GetCartridgeListReq(siteId);
		// The wrappers below follow one pattern: build the matching request, dispatch it, and cast
		// the reply to the paired response type.
		StudioServiceResp.GetCartridgeListResp resp = (StudioServiceResp.GetCartridgeListResp) dispatch(req);
		return resp.cartridges;
	}
	
	// registerClient
	public int registerClient(String clientTag, int type) throws StudioServiceException {
		StudioServiceReq.RegisterClientReq  req  = new StudioServiceReq.RegisterClientReq(clientTag, type);
		StudioServiceResp.RegisterClientResp resp = (StudioServiceResp.RegisterClientResp) dispatch(req);
		// Returns the id the server puts in the response's cientId field.
		return resp.cientId;
	}
	
	// registerScriptClient
	public void registerScriptClient(String clientTag) throws StudioServiceException {
		StudioServiceReq.RegisterScriptClientReq req  = new StudioServiceReq.RegisterScriptClientReq(clientTag);
		// No response field is read, so success only means the status check in dispatch passed;
		// the other void wrappers work the same way.
		dispatch(req);
	}
	
	// unregisterClient
	public void unregisterClient(int clientId) throws StudioServiceException {
	    StudioServiceReq.UnregisterClientReq  req  = new StudioServiceReq.UnregisterClientReq(clientId);
		dispatch(req);
	}
	
	// unregisterScriptClient
	public void unregisterScriptClient() throws StudioServiceException {
	    StudioServiceReq.UnregisterScriptClientReq  req  = new StudioServiceReq.UnregisterScriptClientReq();
		dispatch(req);
	}
	
	// unregisterAllClients
    public void unregisterAllClients() throws StudioServiceException {
        StudioServiceReq.UnregisterAllClientsReq  req  = new StudioServiceReq.UnregisterAllClientsReq();
        dispatch(req);
    }
    
    //  unregisterAllScriptClients
    public void unregisterAllScriptClients() throws StudioServiceException {
        StudioServiceReq.UnregisterAllScriptClientsReq  req  = new StudioServiceReq.UnregisterAllScriptClientsReq();
        dispatch(req);
    }
	
	// getBreakpoints
	public StudioData.Breakpoint[] getBreakpoints(int clientId) throws StudioServiceException {
	    StudioServiceReq.GetBreakpointsReq   req  = new StudioServiceReq.GetBreakpointsReq(clientId);
	    StudioServiceResp.GetBreakpointsResp resp = (StudioServiceResp.GetBreakpointsResp) dispatch(req);
	    return resp.breakpoints;
	}
	
    // getScriptBreakpoints
    public StudioData.Breakpoint[] getScriptBreakpoints() throws StudioServiceException {
        StudioServiceReq.GetScriptBreakpointsReq   req  = new StudioServiceReq.GetScriptBreakpointsReq();
        StudioServiceResp.GetScriptBreakpointsResp resp = (StudioServiceResp.GetScriptBreakpointsResp) dispatch(req);
        return resp.breakpoints;
    }
	    
    // setBreakpoints
    public void setBreakpoints(int clientId, StudioData.Breakpoint[] breakpoints) throws StudioServiceException {
        // The breakpoint array is serialized as given, each entry with all its pipeline and script
        // fields.
        StudioServiceReq.SetBreakpointsReq   req  = new StudioServiceReq.SetBreakpointsReq(clientId, breakpoints);
        dispatch(req);
    }
    
    // setScriptBreakpoints
    public void setScriptBreakpoints(StudioData.Breakpoint[] breakpoints) throws StudioServiceException {
        StudioServiceReq.SetScriptBreakpointsReq   req  = new StudioServiceReq.SetScriptBreakpointsReq(breakpoints);
        dispatch(req);
    }
    
    // clearBreakpoints
    public void clearBreakpoints(int clientId, StudioData.Breakpoint[] breakpoints) throws StudioServiceException {
        StudioServiceReq.ClearBreakpointsReq   req  = new StudioServiceReq.ClearBreakpointsReq(clientId, breakpoints);
        dispatch(req);
    }
    
    //  clearScriptBreakpoints
    public void clearScriptBreakpoints(StudioData.Breakpoint[] breakpoints) throws StudioServiceException {
        StudioServiceReq.ClearScriptBreakpointsReq   req  = new StudioServiceReq.ClearScriptBreakpointsReq(breakpoints);
        dispatch(req);
    }
    
    // clearAllBreakpoints
    public void clearAllBreakpoints(int clientId) throws StudioServiceException {
        StudioServiceReq.ClearAllBreakpointsReq   req  = new StudioServiceReq.ClearAllBreakpointsReq(clientId);
        dispatch(req);
    }
    
    // clearAllScriptBreakpoints
    public void clearAllScriptBreakpoints() throws StudioServiceException {
        StudioServiceReq.ClearAllScriptBreakpointsReq   req  = new StudioServiceReq.ClearAllScriptBreakpointsReq();
        dispatch(req);
    }
    
    // enableAllBreakpoints
    public void enableAllBreakpoints(int clientId) throws StudioServiceException {
        StudioServiceReq.EnableAllBreakpointsReq   req  = new StudioServiceReq.EnableAllBreakpointsReq(clientId);
        dispatch(req);
    }
    
    // disableAllBreakpoints
    public void disableAllBreakpoints(int clientId) throws StudioServiceException {
        StudioServiceReq.DisableAllBreakpointsReq   req  = new StudioServiceReq.DisableAllBreakpointsReq(clientId);
        dispatch(req);
    }
    
    // catchException
    public void catchException(int clientId, String exCls, String exMsg) throws StudioServiceException {
        StudioServiceReq.CatchExceptionReq   req  = new StudioServiceReq.CatchExceptionReq(clientId, exCls, exMsg);
        dispatch(req);
    }
    
    // ignoreException
    public void ignoreException(int clientId, String exCls, String exMsg) throws StudioServiceException {
        StudioServiceReq.IgnoreExceptionReq   req  = new StudioServiceReq.IgnoreExceptionReq(clientId, exCls, exMsg);
        dispatch(req);
    }

    // stepNext
    public void stepNext(int threadId) throws StudioServiceException {
        StudioServiceReq.StepNextReq   req  = new StudioServiceReq.StepNextReq(threadId);
        dispatch(req);
    }
    
    // scriptStepNext
    public void scriptStepNext(int threadId) throws StudioServiceException {
        StudioServiceReq.StepNextScriptReq   req  = new StudioServiceReq.StepNextScriptReq(threadId);
        dispatch(req);
    }
    
    // stepInto
    public void stepInto(int threadId) throws StudioServiceException {
        StudioServiceReq.StepIntoReq   req  = new StudioServiceReq.StepIntoReq(threadId);
        dispatch(req);
    }
    
    // scriptStepInto
    public void scriptStepInto(int threadId) throws StudioServiceException {
        StudioServiceReq.StepIntoScriptReq   req  = new StudioServiceReq.StepIntoScriptReq(threadId);
        dispatch(req);
    }
    
    // stepOver
    public void stepOver(int threadId) throws StudioServiceException {
        StudioServiceReq.StepOverReq   req  = new StudioServiceReq.StepOverReq(threadId);
        dispatch(req);
    }
    
    // scriptStepOver
    public void scriptStepOver(int threadId) throws StudioServiceException {
        StudioServiceReq.StepOverScriptReq   req  = new StudioServiceReq.StepOverScriptReq(threadId);
        dispatch(req);
    }
    
    // stepNode
    public void stepNode(int threadId, String pipeline, String startNodeId) throws StudioServiceException {
        // Unlike the other step operations, this one also sends a pipeline name and a start node
        // id with the thread id.
        StudioServiceReq.StepNodeReq   req  = new StudioServiceReq.StepNodeReq(threadId, pipeline, startNodeId);
        dispatch(req);
    }
    
    // stepOut
    public void stepOut(int threadId) throws StudioServiceException {
        StudioServiceReq.StepOutReq   req  = new StudioServiceReq.StepOutReq(threadId);
        dispatch(req);
    }
    
    // scriptStepOut
    public void scriptStepOut(int threadId) throws StudioServiceException {
        StudioServiceReq.StepOutScriptReq   req  = new StudioServiceReq.StepOutScriptReq(threadId);
        dispatch(req);
    }
    
    // run
    public void run(int threadId) throws StudioServiceException {
        StudioServiceReq.RunReq   req  = new StudioServiceReq.RunReq(threadId);
        dispatch(req);
    }
    
    // runScript
    public void runScript(int threadId) throws StudioServiceException {
        StudioServiceReq.RunScriptReq   req  = new StudioServiceReq.RunScriptReq(threadId);
        dispatch(req);
    }
    
    // resumeAllScripts
    public void resumeAllScripts() throws StudioServiceException {
        StudioServiceReq.ResumeAllScriptsReq   req  = new StudioServiceReq.ResumeAllScriptsReq();
        dispatch(req);
    }
    
    // pingScriptEngine
    public void pingScriptEngine() throws StudioServiceException {
        StudioServiceReq.ScriptPingReq   req  = new StudioServiceReq.ScriptPingReq();
        dispatch(req);
    }

    // stop
    public void stop(int threadId) throws StudioServiceException {
        StudioServiceReq.StopReq   req  = new StudioServiceReq.StopReq(threadId);
        dispatch(req);
    }
    
    // stopScript
    public void stopScript(int threadId) throws StudioServiceException {
        StudioServiceReq.StopScriptReq   req  = new StudioServiceReq.StopScriptReq(threadId);
        dispatch(req);
    }
    
    // suspendScript
    public void suspendScript(int threadId) throws StudioServiceException {
        StudioServiceReq.SuspendScriptReq   req  = new StudioServiceReq.SuspendScriptReq(threadId);
        dispatch(req);
    }
    
    // getHaltedPipelinePosition
    public StudioData.Position getHaltedPipelinePosition(int threadId) throws StudioServiceException {
        StudioServiceReq.GetHaltedPipelinePositionReq   req  = new StudioServiceReq.GetHaltedPipelinePositionReq(threadId);
        StudioServiceResp.GetHaltedPipelinePositionResp resp = (StudioServiceResp.GetHaltedPipelinePositionResp) dispatch(req);
        return resp.position;
    }

    // getHaltedPipelineCallStack
    public StudioData.Position[] getHaltedPipelineCallStack(int threadId) throws StudioServiceException {
        StudioServiceReq.GetHaltedPipelineCallStackReq   req  = new StudioServiceReq.GetHaltedPipelineCallStackReq(threadId);
        StudioServiceResp.GetHaltedPipelineCallStackResp resp = (StudioServiceResp.GetHaltedPipelineCallStackResp) dispatch(req);
        return resp.stack;
    }

    // getHaltedPipelineException
    public StudioData.ExceptionInfo getHaltedPipelineException(int threadId) throws StudioServiceException {
        StudioServiceReq.GetHaltedPipelineExceptionReq   req  = new StudioServiceReq.GetHaltedPipelineExceptionReq(threadId);
        StudioServiceResp.GetHaltedPipelineExceptionResp resp = (StudioServiceResp.GetHaltedPipelineExceptionResp) dispatch(req);
        return resp.exceptionInfo;
    }
    
    // getHaltedScriptPosition
    public StudioData.Position getHaltedScriptPosition(int threadId) throws StudioServiceException {
        StudioServiceReq.GetHaltedScriptPositionReq   req  = new StudioServiceReq.GetHaltedScriptPositionReq(threadId);
        StudioServiceResp.GetHaltedScriptPositionResp resp = (StudioServiceResp.GetHaltedScriptPositionResp) dispatch(req);
        return resp.position;
    }
    
    // getScriptThreads
    public StudioData.ScriptThread[] getScriptThreads() throws StudioServiceException {
        StudioServiceReq.GetScriptThreadsReq   req  = new StudioServiceReq.GetScriptThreadsReq();
        StudioServiceResp.GetScriptThreadsResp resp = (StudioServiceResp.GetScriptThreadsResp) dispatch(req);
        return resp.threads;
    }

    // getHaltedScriptCallStack
    public StudioData.Position[] getHaltedScriptCallStack(int threadId) throws StudioServiceException {
        StudioServiceReq.GetHaltedScriptCallStackReq   req  = new StudioServiceReq.GetHaltedScriptCallStackReq(threadId);
        StudioServiceResp.GetHaltedScriptCallStackResp resp = (StudioServiceResp.GetHaltedScriptCallStackResp) dispatch(req);
        return resp.stack;
    }

    // getHaltedScriptException
    public StudioData.ExceptionInfo getHaltedScriptException(int threadId) throws StudioServiceException {
        StudioServiceReq.GetHaltedScriptExceptionReq   req  = new StudioServiceReq.GetHaltedScriptExceptionReq(threadId);
        StudioServiceResp.GetHaltedScriptExceptionResp resp = (StudioServiceResp.GetHaltedScriptExceptionResp) dispatch(req);
        return resp.exceptionInfo;
    }
    
    // getDictionaryContents
    public StudioData.DictionaryItem[] getDictionaryContents(int threadId) throws StudioServiceException {
        StudioServiceReq.GetDictionaryContentsReq   req  = new StudioServiceReq.GetDictionaryContentsReq(threadId);
        StudioServiceResp.GetDictionaryContentsResp resp = (StudioServiceResp.GetDictionaryContentsResp) dispatch(req);
        return resp.items;
    }
    
    // getObjectMembers
    public StudioData.ObjectMember[] getObjectMembers(int threadId, String expression, int depth) throws StudioServiceException {
        // Takes the thread id first, while getScriptObjectMembers takes the expression first.
        StudioServiceReq.GetObjectMembersReq   req  = new StudioServiceReq.GetObjectMembersReq(threadId, expression, depth);
        StudioServiceResp.GetObjectMembersResp resp = (StudioServiceResp.GetObjectMembersResp) dispatch(req);
        return resp.members;
    }

    // getScriptObjectMembers
    public StudioData.ObjectMember[] getScriptObjectMembers(String expression, int threadId, int depth) throws StudioServiceException {
        // The argument order here is expression, thread id, depth, and it is passed to the request
        // constructor in that same order.
        StudioServiceReq.GetScriptObjectMembersReq   req  = new StudioServiceReq.GetScriptObjectMembersReq(expression, threadId, depth);
        StudioServiceResp.GetScriptObjectMembersResp resp = (StudioServiceResp.GetScriptObjectMembersResp) dispatch(req);
        return resp.members;
    }

    // setBreakOnException
    public void setBreakOnException(int clientId, boolean breakOnException) throws StudioServiceException {
        StudioServiceReq.SetBreakOnExceptionReq   req  = new StudioServiceReq.SetBreakOnExceptionReq(clientId, breakOnException);
        dispatch(req);
    }

    // getBreakOnException
    public boolean getBreakOnException(int clientId) throws StudioServiceException {
        StudioServiceReq.GetBreakOnExceptionReq   req  = new StudioServiceReq.GetBreakOnExceptionReq(clientId);
        StudioServiceResp.GetBreakOnExceptionResp resp = (StudioServiceResp.GetBreakOnExceptionResp) dispatch(req);
        return resp.breakOnException;
    }

    // setBreakOnToplevelPipeline
    public void setBreakOnToplevelPipeline(int clientId, boolean breakOnTopLevel) throws StudioServiceException {
        StudioServiceReq.SetBreakOnTopLevelPipelineReq   req  = new StudioServiceReq.SetBreakOnTopLevelPipelineReq(clientId, breakOnTopLevel);
        dispatch(req);
    }
    
    // getBreakOnToplevelPipeline
    public boolean getBreakOnToplevelPipeline(int clientId) throws StudioServiceException {
        StudioServiceReq.GetBreakOnTopLevelPipelineReq   req  = new StudioServiceReq.GetBreakOnTopLevelPipelineReq(clientId);
        StudioServiceResp.GetBreakOnTopLevelPipelineResp resp = (StudioServiceResp.GetBreakOnTopLevelPipelineResp) dispatch(req);
        return resp.breakOnTopLevel;
    }
    
    // getExpressionValue
    public StudioData.ObjectMember getExpressionValue(int threadId, String expression) throws StudioServiceException {
        // Unlike the script variant below, this one sends no depth.
        StudioServiceReq.GetExpressionValueReq   req  = new StudioServiceReq.GetExpressionValueReq(threadId, expression);
        StudioServiceResp.GetExpressionValueResp resp = (StudioServiceResp.GetExpressionValueResp) dispatch(req);
        return resp.value;
    }
    
    // getScriptExpressionValue
    public StudioData.ObjectMember getScriptExpressionValue(String expression, int threadId, int depth) throws StudioServiceException {
        StudioServiceReq.GetScriptExpressionValueReq   req  = new StudioServiceReq.GetScriptExpressionValueReq(expression, threadId, depth);
        StudioServiceResp.GetScriptExpressionValueResp resp = (StudioServiceResp.GetScriptExpressionValueResp) dispatch(req);
        return resp.value;
    }
    
    // setCurrentSite
    public void setCurrentSite(int clientId, String site) throws StudioServiceException {
        StudioServiceReq.SetCurrentSiteReq   req  = new StudioServiceReq.SetCurrentSiteReq(clientId, site);
        dispatch(req);
    }
    
    // getAPIVersion
    public StudioData.APIVersion[] getAPIVersion() throws StudioServiceException {
        StudioServiceReq.GetAPIVersionReq   req  = new StudioServiceReq.GetAPIVersionReq();
        // Returns the version entries exactly as the server lists them, as an array of APIVersion.
        StudioServiceResp.GetAPIVersionResp resp = (StudioServiceResp.GetAPIVersionResp) dispatch(req);
        return resp.versions;
    }
    
}
