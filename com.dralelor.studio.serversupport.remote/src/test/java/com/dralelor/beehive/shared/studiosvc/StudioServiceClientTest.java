/*
 * Exercises StudioServiceClient against a StandIn server: site and cartridge lists, pipeline
 * breakpoints, error answers, and a script debugging session. One StandIn and one client are
 * shared by all the tests. Both are set up once, with a Hello.js controller in the app_svc
 * cartridge. The script test starts a request on another thread, which halts at a breakpoint. It
 * then polls for the halted thread, inspects it, steps, resumes and expects the request to finish.
 */
package com.dralelor.beehive.shared.studiosvc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.tests.StandIn;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The studio service protocol (requests and responses as JSON through XStreamUtils) between the
 * Studio's StudioServiceClient and the Beehive stand-in.
 */
class StudioServiceClientTest
{
	private static final String SITE = "Sites-Demo-Site"; //$NON-NLS-1$

	private static StandIn standIn;
	private static StudioServiceClient client;

	@BeforeAll
	static void setUp() throws Exception
	{
		// A fixed port rather than 0, because the client config below holds only a host name and
		// no port.
		standIn = StandIn.start(StandIn.PORT);
		File controller = new File(standIn.cartridges(), "app_svc/cartridge/controllers/Hello.js"); //$NON-NLS-1$
		controller.getParentFile().mkdirs();
		Files.write(controller.toPath(), ("var name = 'World';\n" //$NON-NLS-1$
			+ "function greet() {\n" //$NON-NLS-1$
			+ "    var text = 'Hello';\n" //$NON-NLS-1$
			+ "    return text + ' ' + name;\n" //$NON-NLS-1$
			+ "}\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$

		StudioServiceConfig config = new StudioServiceConfig();
		config.setHostName("localhost"); //$NON-NLS-1$
		config.setOrgName("Sites"); //$NON-NLS-1$
		config.setUsername("tester"); //$NON-NLS-1$
		config.setPassword("secret"); //$NON-NLS-1$
		client = new StudioServiceClient(config);
	}

	@AfterAll
	static void tearDown()
	{
		standIn.stop();
	}

	@Test
	void sitesAndTheirCartridges() throws Exception
	{
		assertTrue(Arrays.asList(client.getSites()).contains(SITE));
		assertTrue(Arrays.asList(client.getCartridgeList(SITE)).contains("app_svc")); //$NON-NLS-1$
	}

	@Test
	void breakpointsAreSetListedAndCleared() throws Exception
	{
		// Returns the id that every later pipeline breakpoint call needs.
		int id = client.registerClient("test", 60); //$NON-NLS-1$
		client.setBreakpoints(id, new StudioData.Breakpoint[] { new StudioData.Breakpoint("Demo", "n2", 0), //$NON-NLS-1$ //$NON-NLS-2$
			new StudioData.Breakpoint("Demo", "n3", 0) }); //$NON-NLS-1$ //$NON-NLS-2$
		// Clearing n2 of the two leaves only n3, so the listing must hold exactly one breakpoint.
		client.clearBreakpoints(id, new StudioData.Breakpoint[] { new StudioData.Breakpoint("Demo", "n2", 0) }); //$NON-NLS-1$ //$NON-NLS-2$

		StudioData.Breakpoint[] listed = client.getBreakpoints(id);
		assertEquals(1, listed.length);
		assertEquals("Demo", listed[0].pipelineName); //$NON-NLS-1$
		assertEquals("n3", listed[0].nodeId); //$NON-NLS-1$

		client.clearAllBreakpoints(id);
		listed = client.getBreakpoints(id);
		// An empty answer may come as null or as an empty array, and both are accepted.
		assertTrue(listed == null || listed.length == 0);
		client.unregisterClient(id);
	}

	@Test
	void anErrorAnswerBecomesAnException()
	{
		// -5 was never registered, so the client must throw with the server's error text as the
		// message.
		StudioServiceException e = assertThrows(StudioServiceException.class, () -> client.getBreakpoints(-5));
		assertEquals("Unknown client -5", e.getMessage()); //$NON-NLS-1$
	}

	@Test
	void scriptHaltsAtItsBreakpointAndSteps() throws Exception
	{
		client.registerScriptClient("test"); //$NON-NLS-1$
		client.setScriptBreakpoints(new StudioData.Breakpoint[] {
			new StudioData.Breakpoint("app_svc", "cartridge/controllers/Hello.js", 3, 1) }); //$NON-NLS-1$ //$NON-NLS-2$
		// The request does not answer while the script is halted, so it runs on another thread
		// while this thread drives the debugger.
		CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
			try
			{
				return standIn.request(SITE + "/default/Hello-Start"); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		try
		{
			StudioData.ScriptThread thread = halted();
			assertEquals(3, thread.position.lineNumber);
			assertEquals("greet", thread.position.functionName); //$NON-NLS-1$
			StudioData.Position[] stack = client.getHaltedScriptCallStack(thread.threadId);
			assertEquals(2, stack.length);
			assertEquals(2, stack[1].lineNumber);

			// With an empty expression, the first member reported is name with the value World.
			StudioData.ObjectMember[] variables = client.getScriptObjectMembers("", thread.threadId, 0); //$NON-NLS-1$
			assertArrayEquals(new String[] { "name", "World" }, new String[] { variables[0].key, variables[0].toStringValue }); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("World", client.getScriptExpressionValue("name", thread.threadId, 0).toStringValue); //$NON-NLS-1$ //$NON-NLS-2$
			// name.length is expected to give no string value.
			assertNull(client.getScriptExpressionValue("name.length", thread.threadId, 0).toStringValue); //$NON-NLS-1$

			client.scriptStepOver(thread.threadId);
			thread = halted();
			assertEquals(4, thread.position.lineNumber);
			assertEquals("Hello", client.getScriptExpressionValue("text", thread.threadId, 0).toStringValue); //$NON-NLS-1$ //$NON-NLS-2$

			// Resuming lets the request finish; its answer names the script that ended.
			client.runScript(thread.threadId);
			assertEquals("Script cartridge/controllers/Hello.js ended", request.get(30, TimeUnit.SECONDS)); //$NON-NLS-1$
		}
		finally
		{
			// Breakpoints are cleared and the script client is unregistered even on failure,
			// because the client and StandIn are shared with the other tests.
			client.clearAllScriptBreakpoints();
			client.unregisterScriptClient();
		}
	}

	/**
	 * The single script thread once it is halted at a new line.
	 */
	private StudioData.ScriptThread halted() throws Exception
	{
		// Tries up to 300 times at 100 ms, about 30 seconds; there must be exactly one thread, and
		// it must be halted.
		for (int i = 0; i < 300; i++)
		{
			StudioData.ScriptThread[] threads = client.getScriptThreads();
			if (threads != null && threads.length == 1 && threads[0].isHalted)
				return threads[0];
			Thread.sleep(100);
		}
		throw new AssertionError("no halted script thread"); //$NON-NLS-1$
	}
}
