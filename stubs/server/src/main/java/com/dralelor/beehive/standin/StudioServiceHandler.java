/*
 * Stand-in for the Beehive server (a host of the Studio, not a replacement of its code): the studio
 * service the Studio's debuggers talk to, and the storefront requests that run pipelines and
 * scripts. It is no pipeline or script engine: a request walks the uploaded pipeline's nodes (or the
 * uploaded script's lines) in the stand-in's WebDAV folder and halts where a breakpoint is set, so
 * that the Studio's own debugger code can run against this machine. Requests and responses are the
 * Studio's own protocol classes (com.dralelor.beehive.shared.studiosvc), as JSON via XStream.
 */
package com.dralelor.beehive.standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dralelor.beehive.core.pipeline.persist.secure.PipelineImporter_2_0;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;
import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionNode;
import com.dralelor.beehive.core.rapi.pipeline.DJumpNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStopNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.beehive.shared.studiosvc.StudioData;
import com.dralelor.beehive.shared.studiosvc.StudioServiceReq;
import com.dralelor.beehive.shared.studiosvc.StudioServiceResp;
import com.dralelor.beehive.shared.studiosvc.XStreamUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * The studio service under /on/dralelor.servlet/studiosvc/&lt;org&gt; and the storefront under
 * /on/dralelor.servlet/Sites-&lt;site&gt;-Site/&lt;locale&gt;/&lt;Pipeline&gt;-&lt;Start&gt;.
 * <p>
 * The sites are listed in the file {@code sites} of the stand-in's folder, one a line; every site
 * uses the cartridges of the active code version in the WebDAV folder. A storefront request runs the
 * pipeline {@code cartridge/pipelines/<Pipeline>.xml} from its start node, or, without such a
 * pipeline, the controller {@code cartridge/controllers/<Pipeline>.js}; a pipelet node with the
 * configuration property {@code ScriptFile} runs that script of {@code cartridge/scripts/}. The
 * pipeline dictionary holds the request parameters and the quoted constants of the executed
 * pipelet nodes' key bindings; a script's variables are its declarations with literal values.
 */
public class StudioServiceHandler implements HttpHandler
{
	public static final String STOREFRONT_PATH = "/on/dralelor.servlet/Sites-";

	private static final Pattern STOREFRONT = Pattern.compile("/on/dralelor\\.servlet/(Sites-[^/]+-Site)/[^/]+/([^/-]+)-([^/]+)");
	private static final Pattern FUNCTION = Pattern.compile("function\\s+(\\w+)\\s*\\(|(\\w+)\\s*[:=]\\s*function\\s*\\(");
	private static final Pattern DECLARATION = Pattern.compile("^\\s*(?:var|let|const)?\\s*(\\w+)\\s*=\\s*(.+?);?\\s*$");

	/** What a halted walk does when it goes on. */
	private enum Mode { RUN, STEP_INTO, STEP_OVER, STEP_OUT, STEP_NODE, STOP }

	private final File folder;
	private final File webdav;

	private int nextClientId = 1;
	private int nextThreadId = 1;
	private final Map<Integer, Client> clients = new LinkedHashMap<Integer, Client>();
	private boolean scriptClientRegistered = false;
	private final List<StudioData.Breakpoint> scriptBreakpoints = new ArrayList<StudioData.Breakpoint>();
	private final List<Run> runs = new ArrayList<Run>();

	/**
	 * Registers the studio service and the storefront on the stand-in server.
	 */
	public static void register(HttpServer server, File folder)
	{
		StudioServiceHandler handler = new StudioServiceHandler(folder);
		server.createContext(StandInServer.STUDIOSVC_PATH, handler);
		server.createContext(STOREFRONT_PATH, handler);
	}

	public StudioServiceHandler(File folder)
	{
		this.folder = folder;
		this.webdav = new File(folder, "webdav");
		File sites = new File(folder, "sites");
		if (!sites.exists())
		{
			try
			{
				Files.write(sites.toPath(), "# sites of the stand-in, one a line\nSites-Demo-Site\n".getBytes(StandardCharsets.UTF_8));
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			if (exchange.getRequestURI().getPath().startsWith(StandInServer.STUDIOSVC_PATH))
			{
				byte[] body = WebDavHandler.readAll(exchange.getRequestBody());
				send(exchange, 200, "application/json", service(new String(body, StandardCharsets.UTF_8)));
			}
			else
			{
				send(exchange, 200, "text/plain", storefront(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery()));
			}
		}
		catch (Exception e)
		{
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException
	{
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, content.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(content);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// studio service

	/**
	 * The XStream set up as the Studio's StudioServiceClient sets it up.
	 */
	static XStream createXStream()
	{
		XStream xstream = new XStream(new JettisonMappedXmlDriver());
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypesByWildcard(new String[] { StudioServiceReq.class.getPackage().getName() + ".**" });
		XStreamUtils.aliasInnerClasses(xstream, StudioServiceReq.class, StudioServiceResp.class, StudioData.class);
		xstream.setClassLoader(StudioServiceReq.class.getClassLoader());
		return xstream;
	}

	/**
	 * Answers one request body (a StudioServiceReq object) with a StudioServiceResp object.
	 */
	public String service(String body)
	{
		XStream xstream = createXStream();
		StudioServiceResp.BasicResp resp;
		try
		{
			synchronized (this)
			{
				resp = answer(xstream.fromXML(body));
			}
		}
		catch (RuntimeException e)
		{
			resp = new StudioServiceResp.ErrorResp(String.valueOf(e.getMessage()));
		}
		return xstream.toXML(resp);
	}

	private StudioServiceResp.BasicResp answer(Object req)
	{
		// sites, cartridges
		if (req instanceof StudioServiceReq.GetSitesReq)
			return new StudioServiceResp.GetSitesResp(sites().toArray(new String[0]));
		if (req instanceof StudioServiceReq.GetCartridgeListReq)
		{
			if (!sites().contains(((StudioServiceReq.GetCartridgeListReq) req).siteName))
				return new StudioServiceResp.ErrorResp("Unknown site " + ((StudioServiceReq.GetCartridgeListReq) req).siteName);
			return new StudioServiceResp.GetCartridgeListResp(cartridges().keySet().toArray(new String[0]));
		}

		if (req instanceof StudioServiceReq.GetAPIVersionReq)
			return new StudioServiceResp.GetAPIVersionResp(apiVersions());

		// pipeline debugging clients
		if (req instanceof StudioServiceReq.RegisterClientReq)
		{
			Client client = new Client(nextClientId++);
			clients.put(client.id, client);
			return new StudioServiceResp.RegisterClientResp(client.id);
		}
		if (req instanceof StudioServiceReq.UnregisterClientReq)
		{
			release(clients.remove(((StudioServiceReq.UnregisterClientReq) req).clientId));
			return new StudioServiceResp.UnregisterClientResp();
		}
		if (req instanceof StudioServiceReq.UnregisterAllClientsReq)
		{
			for (Iterator<Client> it = clients.values().iterator(); it.hasNext();)
			{
				Client client = it.next();
				it.remove();
				release(client);
			}
			return new StudioServiceResp.UnregisterAllClientsResp();
		}
		if (req instanceof StudioServiceReq.AbstractClientReq)
		{
			Client client = clients.get(((StudioServiceReq.AbstractClientReq) req).clientId);
			if (client == null)
				return new StudioServiceResp.ErrorResp("Unknown client " + ((StudioServiceReq.AbstractClientReq) req).clientId);
			return answer(client, req);
		}

		// script debugging
		if (req instanceof StudioServiceReq.RegisterScriptClientReq)
		{
			scriptClientRegistered = true;
			return new StudioServiceResp.RegisterScriptClientResp();
		}
		if (req instanceof StudioServiceReq.UnregisterScriptClientReq || req instanceof StudioServiceReq.UnregisterAllScriptClientsReq)
		{
			scriptClientRegistered = false;
			scriptBreakpoints.clear();
			for (Run run : runs)
				if (run.script != null)
					run.script.go(Mode.RUN);
			notifyAll();
			return req instanceof StudioServiceReq.UnregisterScriptClientReq ? new StudioServiceResp.UnregisterScriptClientResp()
				: new StudioServiceResp.UnregisterAllScriptClientsResp();
		}
		if (req instanceof StudioServiceReq.AbstractScriptClientReq)
			return answerScript((StudioServiceReq.AbstractScriptClientReq) req);

		return new StudioServiceResp.ErrorResp(req.getClass().getSimpleName() + " is not served by the stand-in");
	}

	private StudioServiceResp.BasicResp answer(Client client, Object req)
	{
		if (req instanceof StudioServiceReq.SetCurrentSiteReq)
		{
			client.site = ((StudioServiceReq.SetCurrentSiteReq) req).siteName;
			return new StudioServiceResp.SetCurrentSiteResp();
		}
		if (req instanceof StudioServiceReq.SetBreakpointsReq)
		{
			for (StudioData.Breakpoint bp : ((StudioServiceReq.SetBreakpointsReq) req).breakpoints)
				if (find(client.breakpoints, bp) == null)
					client.breakpoints.add(bp);
			return new StudioServiceResp.SetBreakpointsResp();
		}
		if (req instanceof StudioServiceReq.ClearBreakpointsReq)
		{
			for (StudioData.Breakpoint bp : ((StudioServiceReq.ClearBreakpointsReq) req).breakpoints)
				client.breakpoints.remove(find(client.breakpoints, bp));
			return new StudioServiceResp.ClearBreakpointsResp();
		}
		if (req instanceof StudioServiceReq.ClearAllBreakpointsReq)
		{
			client.breakpoints.clear();
			return new StudioServiceResp.ClearAllBreakpointsResp();
		}
		if (req instanceof StudioServiceReq.GetBreakpointsReq)
			return new StudioServiceResp.GetBreakpointsResp(client.breakpoints.toArray(new StudioData.Breakpoint[0]));
		if (req instanceof StudioServiceReq.EnableAllBreakpointsReq || req instanceof StudioServiceReq.DisableAllBreakpointsReq)
		{
			client.breakpointsEnabled = req instanceof StudioServiceReq.EnableAllBreakpointsReq;
			return client.breakpointsEnabled ? new StudioServiceResp.EnableAllBreakpointsResp() : new StudioServiceResp.DisableAllBreakpointsResp();
		}
		if (req instanceof StudioServiceReq.SetBreakOnExceptionReq)
		{
			client.breakOnException = ((StudioServiceReq.SetBreakOnExceptionReq) req).breakOnTopLevel;
			return new StudioServiceResp.SetBreakOnExceptionResp();
		}
		if (req instanceof StudioServiceReq.GetBreakOnExceptionReq)
			return new StudioServiceResp.GetBreakOnExceptionResp(client.breakOnException);
		if (req instanceof StudioServiceReq.SetBreakOnTopLevelPipelineReq)
		{
			client.breakOnTopLevel = ((StudioServiceReq.SetBreakOnTopLevelPipelineReq) req).breakOnTopLevel;
			return new StudioServiceResp.SetBreakOnTopLevelPipelineResp();
		}
		if (req instanceof StudioServiceReq.GetBreakOnTopLevelPipelineReq)
			return new StudioServiceResp.GetBreakOnTopLevelPipelineResp(client.breakOnTopLevel);

		// the request halted for this client
		Run run = haltedFor(client);
		if (req instanceof StudioServiceReq.GetHaltedPipelinePositionReq)
			return new StudioServiceResp.GetHaltedPipelinePositionResp(run != null ? run.stack.getFirst().position() : null);
		if (req instanceof StudioServiceReq.GetHaltedPipelineCallStackReq)
			return new StudioServiceResp.GetHaltedPipelineCallStackResp(run != null ? run.callStack() : null);
		if (req instanceof StudioServiceReq.GetHaltedPipelineExceptionReq)
			return new StudioServiceResp.GetHaltedPipelineExceptionResp(null);
		if (req instanceof StudioServiceReq.GetObjectMembersReq)
			return new StudioServiceResp.GetObjectMembersResp(run != null ? members(run.dictionary, ((StudioServiceReq.GetObjectMembersReq) req).expression) : null);
		if (req instanceof StudioServiceReq.GetExpressionValueReq)
			return new StudioServiceResp.GetExpressionValueResp(run != null ? value(run.dictionary, ((StudioServiceReq.GetExpressionValueReq) req).expression) : null);
		if (run == null)
			return new StudioServiceResp.ErrorResp("No pipeline is halted for client " + client.id);
		if (req instanceof StudioServiceReq.RunReq)
			run.go(Mode.RUN);
		else if (req instanceof StudioServiceReq.StepIntoReq)
			run.go(Mode.STEP_INTO);
		else if (req instanceof StudioServiceReq.StepOverReq || req instanceof StudioServiceReq.StepNextReq)
			run.go(Mode.STEP_OVER);
		else if (req instanceof StudioServiceReq.StepOutReq)
			run.go(Mode.STEP_OUT);
		else if (req instanceof StudioServiceReq.StopReq)
			run.go(Mode.STOP);
		else if (req instanceof StudioServiceReq.StepNodeReq)
		{
			run.target = ((StudioServiceReq.StepNodeReq) req).targetPipelineName + "/" + ((StudioServiceReq.StepNodeReq) req).targetNodeId;
			run.go(Mode.STEP_NODE);
		}
		else
			return new StudioServiceResp.ErrorResp(req.getClass().getSimpleName() + " is not served by the stand-in");
		notifyAll();
		return respFor(req);
	}

	private StudioServiceResp.BasicResp answerScript(StudioServiceReq.AbstractScriptClientReq req)
	{
		if (req instanceof StudioServiceReq.SetScriptBreakpointsReq)
		{
			for (StudioData.Breakpoint bp : ((StudioServiceReq.SetScriptBreakpointsReq) req).breakpoints)
				if (find(scriptBreakpoints, bp) == null)
					scriptBreakpoints.add(bp);
			return new StudioServiceResp.SetScriptBreakpointsResp();
		}
		if (req instanceof StudioServiceReq.ClearScriptBreakpointsReq)
		{
			for (StudioData.Breakpoint bp : ((StudioServiceReq.ClearScriptBreakpointsReq) req).breakpoints)
				scriptBreakpoints.remove(find(scriptBreakpoints, bp));
			return new StudioServiceResp.ClearScriptBreakpointsResp();
		}
		if (req instanceof StudioServiceReq.ClearAllScriptBreakpointsReq)
		{
			scriptBreakpoints.clear();
			return new StudioServiceResp.ClearAllScriptBreakpointsResp();
		}
		if (req instanceof StudioServiceReq.GetScriptBreakpointsReq)
			return new StudioServiceResp.GetScriptBreakpointsResp(scriptBreakpoints.toArray(new StudioData.Breakpoint[0]));
		if (req instanceof StudioServiceReq.ScriptPingReq)
			return new StudioServiceResp.ScriptPingResp();
		if (req instanceof StudioServiceReq.GetScriptThreadsReq)
		{
			List<StudioData.ScriptThread> threads = new ArrayList<StudioData.ScriptThread>();
			for (Run run : runs)
				if (run.script != null)
					threads.add(new StudioData.ScriptThread(run.script.id, run.script.halted, run.script.halted ? run.script.position(0) : null));
			return new StudioServiceResp.GetScriptThreadsResp(threads.toArray(new StudioData.ScriptThread[0]));
		}
		if (req instanceof StudioServiceReq.ResumeAllScriptsReq)
		{
			for (Run run : runs)
				if (run.script != null)
					run.script.go(Mode.RUN);
			notifyAll();
			return new StudioServiceResp.ResumeAllScriptsResp();
		}

		Script script = null;
		for (Run run : runs)
			if (run.script != null && run.script.id == req.threadId)
				script = run.script;
		if (script == null)
			return new StudioServiceResp.ErrorResp("Unknown script thread " + req.threadId);
		if (req instanceof StudioServiceReq.GetHaltedScriptPositionReq)
			return new StudioServiceResp.GetHaltedScriptPositionResp(script.halted ? script.position(0) : null, script.id);
		if (req instanceof StudioServiceReq.GetHaltedScriptCallStackReq)
			return new StudioServiceResp.GetHaltedScriptCallStackResp(script.halted ? script.callStack() : null, script.id);
		if (req instanceof StudioServiceReq.GetHaltedScriptExceptionReq)
			return new StudioServiceResp.GetHaltedScriptExceptionResp(null);
		if (req instanceof StudioServiceReq.GetScriptObjectMembersReq)
			return new StudioServiceResp.GetScriptObjectMembersResp(members(script.variables, ((StudioServiceReq.GetScriptObjectMembersReq) req).expression));
		if (req instanceof StudioServiceReq.GetScriptExpressionValueReq)
		{
			String expression = ((StudioServiceReq.GetScriptExpressionValueReq) req).expression;
			StudioData.ObjectMember value = value(script.variables, expression);
			return new StudioServiceResp.GetScriptExpressionValueResp(value != null ? value : new StudioData.ObjectMember(expression, null, null));
		}
		if (req instanceof StudioServiceReq.SuspendScriptReq)
			script.suspend = true;
		else if (req instanceof StudioServiceReq.RunScriptReq)
			script.go(Mode.RUN);
		else if (req instanceof StudioServiceReq.StepIntoScriptReq)
			script.go(Mode.STEP_INTO);
		else if (req instanceof StudioServiceReq.StepOverScriptReq || req instanceof StudioServiceReq.StepNextScriptReq)
			script.go(Mode.STEP_OVER);
		else if (req instanceof StudioServiceReq.StepOutScriptReq)
			script.go(Mode.STEP_OUT);
		else if (req instanceof StudioServiceReq.StopScriptReq)
			script.go(Mode.STOP);
		else
			return new StudioServiceResp.ErrorResp(req.getClass().getSimpleName() + " is not served by the stand-in");
		notifyAll();
		return respFor(req);
	}

	/**
	 * The response class named like the request (RunReq - RunResp).
	 */
	private static StudioServiceResp.BasicResp respFor(Object req)
	{
		String name = StudioServiceResp.class.getName() + "$" + req.getClass().getSimpleName().replaceAll("Req$", "Resp");
		try
		{
			return (StudioServiceResp.BasicResp) Class.forName(name).getConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static StudioData.Breakpoint find(List<StudioData.Breakpoint> list, StudioData.Breakpoint bp)
	{
		for (StudioData.Breakpoint each : list)
			if (each.equals(bp))
				return each;
		return null;
	}

	/**
	 * A client that goes away lets a pipeline halted for it run on.
	 */
	private void release(Client client)
	{
		if (client == null)
			return;
		Run run = haltedFor(client);
		if (run != null)
			run.go(Mode.RUN);
		notifyAll();
	}

	private Run haltedFor(Client client)
	{
		for (Run run : runs)
			if (run.haltedFor == client)
				return run;
		return null;
	}

	/**
	 * The members of an object path: "" lists the variables, a variable has no members (all
	 * values are strings).
	 */
	private static StudioData.ObjectMember[] members(Map<String, String> variables, String path)
	{
		List<StudioData.ObjectMember> members = new ArrayList<StudioData.ObjectMember>();
		if (path == null || path.length() == 0)
			for (Map.Entry<String, String> entry : variables.entrySet())
				members.add(member(entry.getKey(), entry.getValue()));
		return members.toArray(new StudioData.ObjectMember[0]);
	}

	/**
	 * A variable name gives its value, a quoted text or a number itself; anything else is unknown
	 * (null).
	 */
	private static StudioData.ObjectMember value(Map<String, String> variables, String expression)
	{
		String text = expression == null ? "" : expression.trim();
		if (variables.containsKey(text))
			return member(expression, variables.get(text));
		String literal = literal(text);
		return literal != null ? member(expression, literal) : null;
	}

	private static StudioData.ObjectMember member(String key, String value)
	{
		String type = value.matches("-?\\d+(\\.\\d+)?") ? "Number" : value.equals("true") || value.equals("false") ? "Boolean" : "String";
		return new StudioData.ObjectMember(key, value, type);
	}

	/**
	 * 'a' and "a" give a, numbers and true/false themselves, anything else null.
	 */
	private static String literal(String text)
	{
		if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'")))
			return text.substring(1, text.length() - 1);
		if (text.matches("-?\\d+(\\.\\d+)?|true|false"))
			return text;
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// sites and cartridges

	private List<String> sites()
	{
		List<String> sites = new ArrayList<String>();
		try
		{
			for (String line : Files.readAllLines(new File(folder, "sites").toPath(), StandardCharsets.UTF_8))
				if (line.trim().length() > 0 && !line.trim().startsWith("#"))
					sites.add(line.trim());
		}
		catch (IOException e)
		{
			// no sites
		}
		return sites;
	}

	/**
	 * The cartridge folders of the active code version (first line of cartridges/.version that is
	 * no comment, before the '/') of every organization, by cartridge name.
	 */
	private Map<String, File> cartridges()
	{
		Map<String, File> cartridges = new TreeMap<String, File>();
		File[] orgs = webdav.listFiles();
		for (int i = 0; orgs != null && i < orgs.length; i++)
		{
			File versions = new File(orgs[i], "cartridges");
			File[] folders = new File(versions, activeVersion(versions)).listFiles();
			for (int j = 0; folders != null && j < folders.length; j++)
				if (folders[j].isDirectory())
					cartridges.put(folders[j].getName(), folders[j]);
		}
		return cartridges;
	}

	private static String activeVersion(File versions)
	{
		try
		{
			for (String line : Files.readAllLines(new File(versions, ".version").toPath(), StandardCharsets.UTF_8))
				if (line.trim().length() > 0 && !line.startsWith("#"))
					return line.trim().split("/")[0];
		}
		catch (IOException e)
		{
			// no active version
		}
		return "";
	}

	/**
	 * One entry per code version (folder of cartridges/) of every organization, all with the
	 * server version the API downloads report (system property standin.version, as DownloadHandler
	 * reads it); the active version is marked.
	 */
	private StudioData.APIVersion[] apiVersions()
	{
		List<StudioData.APIVersion> versions = new ArrayList<StudioData.APIVersion>();
		File[] orgs = webdav.listFiles();
		for (int i = 0; orgs != null && i < orgs.length; i++)
		{
			File cartridges = new File(orgs[i], "cartridges");
			File[] folders = cartridges.listFiles();
			for (int j = 0; folders != null && j < folders.length; j++)
				if (folders[j].isDirectory())
					versions.add(new StudioData.APIVersion(folders[j].getName(), System.getProperty("standin.version", "23.1.0.1"),
						folders[j].getName().equals(activeVersion(cartridges))));
		}
		return versions.toArray(new StudioData.APIVersion[0]);
	}

	/**
	 * The first cartridge (by name) holding the file.
	 */
	private File[] lookup(String relativePath)
	{
		for (File cartridge : cartridges().values())
		{
			File file = new File(cartridge, relativePath);
			if (file.isFile())
				return new File[] { cartridge, file };
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// storefront requests

	/**
	 * Runs the pipeline (or controller) the request names and answers how it ended.
	 */
	public String storefront(String path, String query) throws Exception
	{
		Matcher m = STOREFRONT.matcher(path);
		if (!m.matches())
			throw new IllegalArgumentException("Not a storefront request: " + path);
		Run run;
		synchronized (this)
		{
			if (!sites().contains(m.group(1)))
				throw new IllegalArgumentException("Unknown site " + m.group(1));
			run = new Run(m.group(1));
			if (query != null)
				for (String param : query.split("&"))
				{
					String[] pair = param.split("=", 2);
					run.dictionary.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
				}
			runs.add(run);
		}
		try
		{
			File[] pipeline = lookup("cartridge/pipelines/" + m.group(2) + ".xml");
			if (pipeline != null)
				return run.pipeline(m.group(2), read(pipeline[1]), m.group(3));
			File[] controller = lookup("cartridge/controllers/" + m.group(2) + ".js");
			if (controller != null)
				return run.script(controller[0].getName(), "cartridge/controllers/" + m.group(2) + ".js", controller[1]);
			throw new IllegalArgumentException("No pipeline or controller " + m.group(2));
		}
		finally
		{
			synchronized (this)
			{
				runs.remove(run);
			}
		}
	}

	private static DPipeline read(File file) throws Exception
	{
		try (InputStream in = new FileInputStream(file))
		{
			return PipelineImporter_2_0.readPipeline(in, file.getPath());
		}
	}

	private static class Client
	{
		final int id;
		String site;
		boolean breakpointsEnabled = true;
		boolean breakOnException;
		boolean breakOnTopLevel;
		final List<StudioData.Breakpoint> breakpoints = new ArrayList<StudioData.Breakpoint>();

		Client(int id)
		{
			this.id = id;
		}
	}

	/**
	 * A pipeline of the call stack at one of its nodes.
	 */
	private static class Frame
	{
		final String name;
		final DPipeline pipeline;
		DNode node;

		Frame(String name, DPipeline pipeline, DNode node)
		{
			this.name = name;
			this.pipeline = pipeline;
			this.node = node;
		}

		DTransition out(String connector)
		{
			DTransition first = null;
			for (Enumeration<?> e = pipeline.getTransitions(); e.hasMoreElements();)
			{
				DTransition t = (DTransition) e.nextElement();
				if (node.getId().equals(t.getFromId()))
				{
					String from = t.getFromConnector() == null ? "next" : t.getFromConnector();
					if (connector == null || connector.equals(from))
						return t;
					if (first == null)
						first = t;
				}
			}
			return connector == null ? first : null;
		}

		StudioData.Position position()
		{
			DTransition next = out(null);
			return new StudioData.Position(name, node.getId(), next != null ? next.getToId() : null);
		}
	}

	/**
	 * One storefront request: the pipeline walk with its call stack and dictionary, and the script
	 * it runs, if any.
	 */
	private class Run
	{
		final String site;
		final Map<String, String> dictionary = new LinkedHashMap<String, String>();
		final LinkedList<Frame> stack = new LinkedList<Frame>();
		Client haltedFor;
		Mode mode = Mode.RUN;
		int modeDepth;
		String target;
		Client stepping;
		Script script;

		Run(String site)
		{
			this.site = site;
		}

		void go(Mode mode)
		{
			this.mode = mode;
			this.modeDepth = stack.size();
			this.stepping = haltedFor;
			this.haltedFor = null;
		}

		StudioData.Position[] callStack()
		{
			List<StudioData.Position> positions = new ArrayList<StudioData.Position>();
			for (Iterator<Frame> it = stack.iterator(); it.hasNext();)
			{
				Frame frame = it.next();
				// an outer pipeline is at the call node of the inner one, named after the call
				positions.add(positions.isEmpty() ? frame.position()
					: new StudioData.Position(frame.name, "Call (" + ((DCallNode) frame.node).getStartNameRef() + ")", null));
			}
			return positions.toArray(new StudioData.Position[0]);
		}

		String pipeline(String name, DPipeline pipeline, String start) throws Exception
		{
			stack.addFirst(new Frame(name, pipeline, startNode(pipeline, start)));
			while (true)
			{
				Frame frame = stack.getFirst();
				if (halt(frame))
					return "Stopped at " + frame.name + ":" + frame.node.getId();
				DNode node = frame.node;
				String connector = "next";
				if (node instanceof DEndNode)
				{
					stack.removeFirst();
					String endName = ((DEndNode) node).getName();
					if (stack.isEmpty())
						return "Pipeline " + name + "-" + start + " ended at end node " + endName;
					frame = stack.getFirst();
					connector = endName != null && endName.length() > 0 ? endName : "next";
				}
				else if (node instanceof DStopNode || node instanceof DInteractionNode)
				{
					return "Pipeline " + frame.name + " ended at " + node.getClass().getSimpleName().substring(1) + " " + node.getId();
				}
				else if (node instanceof DCallNode || node instanceof DJumpNode)
				{
					String ref = node instanceof DCallNode ? ((DCallNode) node).getStartNameRef() : ((DJumpNode) node).getStartNameRef();
					String[] parts = ref.split("-", 2);
					File[] called = lookup("cartridge/pipelines/" + parts[0] + ".xml");
					if (called == null)
						throw new IllegalArgumentException("No pipeline " + parts[0]);
					DPipeline calledPipeline = read(called[1]);
					if (node instanceof DJumpNode)
						stack.removeFirst();
					stack.addFirst(new Frame(parts[0], calledPipeline, startNode(calledPipeline, parts[1])));
					continue;
				}
				else if (node instanceof DDecisionNode)
				{
					// Only string comparisons are made here, against the dictionary value of the
					// condition key. Any operator not listed, including the default "expr", just
					// tests that the key is set, so no condition expression is evaluated as it is
					// on the real server.
					connector = decide((DDecisionNode) node) ? "yes" : "no";
				}
				else if (node instanceof DPipeletNode)
				{
					// The pipelet's own code is never run, unlike on the real server. Only key
					// bindings whose alias is a quoted or literal constant change the dictionary,
					// and a ScriptFile property starts the line walk below.
					execute((DPipeletNode) node);
					if (mode == Mode.STOP)
						return "Stopped in script";
				}
				DTransition t = frame.out(connector);
				if (t == null)
					t = frame.out(null);
				if (t == null)
					return "Pipeline " + frame.name + " ended at node " + frame.node.getId();
				frame.node = node(frame.pipeline, t.getToId());
			}
		}

		/**
		 * Halts at the frame's node when a client of the site has a breakpoint there, breaks at the
		 * top-level start node, or steps to it; waits till the client moves on. True when stopped.
		 */
		boolean halt(Frame frame) throws InterruptedException
		{
			synchronized (StudioServiceHandler.this)
			{
				Client client = null;
				if (mode == Mode.STEP_INTO || mode == Mode.STEP_OVER && stack.size() <= modeDepth
					|| mode == Mode.STEP_OUT && stack.size() < modeDepth
					|| mode == Mode.STEP_NODE && (frame.name + "/" + frame.node.getId()).equals(target))
					client = clients.containsValue(stepping) ? stepping : null;
				for (Iterator<Client> it = clients.values().iterator(); client == null && it.hasNext();)
				{
					Client each = it.next();
					if (!site.equals(each.site) || !each.breakpointsEnabled)
						continue;
					if (find(each.breakpoints, new StudioData.Breakpoint(frame.name, frame.node.getId(), 0)) != null
						|| each.breakOnTopLevel && stack.size() == 1 && frame.node instanceof DStartNode)
						client = each;
				}
				if (client != null)
				{
					haltedFor = client;
					while (haltedFor != null)
						StudioServiceHandler.this.wait();
				}
				return mode == Mode.STOP;
			}
		}

		boolean decide(DDecisionNode node)
		{
			String value = dictionary.get(node.getConditionKey());
			String operator = node.getConditionOperator() == null ? "expr" : node.getConditionOperator();
			String other = node.getConditionItem() != null ? dictionary.get(node.getConditionItem()) : node.getConditionValue();
			if (operator.equals("undef"))
				return value == null;
			if (operator.equals("str-empty"))
				return value == null || value.length() == 0;
			if (operator.equals("eq") || operator.equals("str-eq"))
				return value != null && value.equals(other);
			if (operator.equals("neq") || operator.equals("str-neq"))
				return value == null || !value.equals(other);
			return value != null;
		}

		/**
		 * Quoted constants bound to the pipelet's keys go into the dictionary; a ScriptFile
		 * configuration runs that script.
		 */
		void execute(DPipeletNode node) throws Exception
		{
			for (Enumeration<?> e = node.getKeyBindings(); e.hasMoreElements();)
			{
				DDictionaryKeyBinding binding = (DDictionaryKeyBinding) e.nextElement();
				String constant = binding.getAlias() != null ? literal(binding.getAlias().trim()) : null;
				if (constant != null)
					synchronized (StudioServiceHandler.this)
					{
						dictionary.put(binding.getKey(), constant);
					}
			}
			for (Enumeration<?> e = node.getConfigProperties(); e.hasMoreElements();)
			{
				DPipeletConfigProperty property = (DPipeletConfigProperty) e.nextElement();
				if ("ScriptFile".equals(property.getKey()) && property.getValue() != null)
				{
					String scriptPath = property.getValue().replaceFirst("^[^:/]+:", "");
					File[] file = lookup("cartridge/scripts/" + scriptPath);
					if (file == null)
						throw new IllegalArgumentException("No script " + scriptPath);
					script(file[0].getName(), scriptPath, file[1]);
				}
			}
		}

		/**
		 * Walks the script's lines as a script thread: halts before a line with a breakpoint, on
		 * suspend or when stepping; declarations with literal values become variables.
		 */
		String script(String cartridge, String scriptPath, File file) throws Exception
		{
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			synchronized (StudioServiceHandler.this)
			{
				script = new Script(nextThreadId++, cartridge, scriptPath);
			}
			try
			{
				int depth = 0;
				for (int i = 0; i < lines.size(); i++)
				{
					String line = lines.get(i).trim();
					boolean code = line.length() > 0 && !line.startsWith("//") && !line.startsWith("/*") && !line.startsWith("*")
						&& !line.matches("[{}();]*");
					if (code && script.halt(i + 1))
						return "Stopped at " + scriptPath + ":" + (i + 1);
					Matcher function = FUNCTION.matcher(line);
					boolean declaresFunction = function.find();
					if (declaresFunction)
						script.functions.addFirst(new Object[] { function.group(1) != null ? function.group(1) : function.group(2), depth, i + 1 });
					Matcher declaration = DECLARATION.matcher(line);
					if (code && !declaresFunction && declaration.matches() && literal(declaration.group(2).trim()) != null)
						synchronized (StudioServiceHandler.this)
						{
							script.variables.put(declaration.group(1), literal(declaration.group(2).trim()));
						}
					depth += line.replaceAll("[^{]", "").length() - line.replaceAll("[^}]", "").length();
					while (!script.functions.isEmpty() && depth <= (Integer) script.functions.getFirst()[1])
						script.functions.removeFirst();
				}
				return "Script " + scriptPath + " ended";
			}
			finally
			{
				synchronized (StudioServiceHandler.this)
				{
					script = null;
				}
			}
		}
	}

	/**
	 * A script thread: its position, the functions it is in (innermost first: name, brace depth,
	 * line) and its variables.
	 */
	private class Script
	{
		final int id;
		final String cartridge;
		final String path;
		int line;
		boolean halted;
		boolean suspend;
		Mode mode = Mode.RUN;
		int modeDepth;
		final LinkedList<Object[]> functions = new LinkedList<Object[]>();
		final Map<String, String> variables = new LinkedHashMap<String, String>();

		Script(int id, String cartridge, String path)
		{
			this.id = id;
			this.cartridge = cartridge;
			this.path = path;
		}

		void go(Mode mode)
		{
			this.mode = mode;
			this.modeDepth = functions.size();
			this.halted = false;
		}

		StudioData.Position position(int frame)
		{
			String function = frame < functions.size() ? (String) functions.get(frame)[0] : "-global-";
			int at = frame == 0 ? line : (Integer) functions.get(frame - 1)[2];
			return new StudioData.Position(cartridge, path, function, at);
		}

		StudioData.Position[] callStack()
		{
			StudioData.Position[] stack = new StudioData.Position[functions.size() + 1];
			for (int i = 0; i < stack.length; i++)
				stack[i] = position(i);
			return stack;
		}

		boolean halt(int line) throws InterruptedException
		{
			synchronized (StudioServiceHandler.this)
			{
				this.line = line;
				boolean stop = mode == Mode.STEP_INTO || mode == Mode.STEP_OVER && functions.size() <= modeDepth
					|| mode == Mode.STEP_OUT && functions.size() < modeDepth || suspend;
				if (scriptClientRegistered && (stop || find(scriptBreakpoints, new StudioData.Breakpoint(cartridge, path, line, 1)) != null))
				{
					suspend = false;
					halted = true;
					while (halted)
						StudioServiceHandler.this.wait();
				}
				return mode == Mode.STOP;
			}
		}
	}

	private static DNode startNode(DPipeline pipeline, String start)
	{
		for (Enumeration<?> e = pipeline.getNodes(); e.hasMoreElements();)
		{
			Object node = e.nextElement();
			if (node instanceof DStartNode && start.equals(((DStartNode) node).getName()))
				return (DNode) node;
		}
		throw new IllegalArgumentException("No start node " + start + " in pipeline " + pipeline.getName());
	}

	private static DNode node(DPipeline pipeline, String id)
	{
		for (Enumeration<?> e = pipeline.getNodes(); e.hasMoreElements();)
		{
			DNode node = (DNode) e.nextElement();
			if (id.equals(node.getId()))
				return node;
		}
		throw new IllegalArgumentException("No node " + id + " in pipeline " + pipeline.getName());
	}
}
